/*
 * Wraps one uniform variable of a linked GL program and sends it values only when they change. The
 * constructor looks up the uniform's location by name. setValue takes a loosely typed Object array
 * and picks a typed setter from the array's length and element types. Each setter compares against
 * m_value, the boxed copy of the last values it sent, before calling the matching glUniform
 * function. Because glUniform calls act on the program currently in use, that program must be
 * bound under a current GL context whenever setValue runs.
 */
package com.rr.core;

import com.rr.Debug;
import com.rr.math.Matrix4;
import com.rr.math.Vector2;
import com.rr.math.Vector3;
import com.rr.math.Vector4;

import java.nio.FloatBuffer;
import java.util.Arrays;

import org.lwjgl.BufferUtils;

import static org.lwjgl.opengl.GL20.*;

public final class ShaderUniform
{
   /**
    * Shared by every instance and sized for exactly one 4x4 matrix; setMatrix4 refills it on each
    * upload, so its contents only mean something during that call.
    */
   private static final FloatBuffer buffer = BufferUtils.createFloatBuffer(16);
   
   /**
    * Stays -1 when the program has no active uniform of that name, e.g. one the GLSL compiler
    * removed as unused; setValue then warns and sends nothing.
    */
   private int m_location;
   private String m_name;
   /**
    * Null until the first upload; afterwards holds one boxed entry per component sent, so its
    * length (1, 2, 3, 4 or 16) shows which kind of setter last wrote it.
    */
   private Object[] m_value;
   
   ShaderUniform( final int program, final String name )
   {
      m_name = name;
      // Resolved once at construction, so the program must already be linked when this object is
      // created.
      m_location = glGetUniformLocation( program, name );
   }
   
   boolean isValid()
   {
      return m_location != -1;
   }
   
   /**
    * Sets the value of a shader uniform
    * @param params The uniform value
    */
   void setValue( final Object[] params )
   {
      // Each of the three guards below only warns and returns, leaving both the GL uniform and the
      // cache untouched.
      if ( m_location == -1 )
      {
         Debug.warning( "Invalid uniform location of uniform " + m_name );
         return;
      }
      if ( params == null )
      {
         Debug.warning( "Uniform parameter is null in uniform " + m_name );
         return;
      }
      if ( params.length == 0 )
      {
         Debug.warning( "Empty uniform parameter in uniform " + m_name );
         return;
      }
      
      // Catches repeats sent in the same form as the cache, such as three Floats again after three
      // Floats. A single Vector3 never matches here, because the cache then holds three entries,
      // so that case falls through to setFloat3's own comparison.
      if ( Arrays.equals( m_value, params ) )
         return;
      
      boolean successful = true;
      // The array length picks the group: one element may be a scalar, vector, matrix or float
      // array; two elements are either two numbers or a transpose flag plus a matrix; three or
      // four elements are numbers.
      switch ( params.length )
      {
         case 1:
            if ( params[0] instanceof Integer )
               setInteger( (Integer) params[0] );
            else if ( params[0] instanceof Float )
               setFloat( (Float) params[0] );
            else if ( params[0] instanceof Boolean )
               setBoolean( (Boolean) params[0] );
            else if ( params[0] instanceof Vector2 )
            {
               final Vector2 param = (Vector2) params[0];
               setFloat2( param.x, param.y );
            }
            else if ( params[0] instanceof Vector3 )
            {
               final Vector3 param = (Vector3) params[0];
               setFloat3( param.x, param.y, param.z );
            }
            else if ( params[0] instanceof Vector4 )
            {
               final Vector4 param = (Vector4) params[0];
               setFloat4( param.x, param.y, param.z, param.w );
            }
            else if ( params[0] instanceof Matrix4 )
            {
               // Sent with transpose false, so GL reads the sixteen elements in column-major
               // order.
               setMatrix4( false, ( (Matrix4) params[0] ).elements );
            }
            else if ( params[0] instanceof float[] )
            {
               final float[] param = (float[]) params[0];
               // The float array's length picks the GL type: 1 to 4 floats become a float, vec2,
               // vec3 or vec4, and 16 floats become a mat4.
               switch ( param.length )
               {
                  case 1:
                     setFloat( param[0] );
                     break;
                     
                  case 2:
                     setFloat2( param[0], param[1] );
                     break;
                     
                  case 3:
                     setFloat3( param[0], param[1], param[2] );
                     break;
                     
                  case 4:
                     setFloat4( param[0], param[1], param[2], param[3] );
                     break;
                     
                  case 16:
                     setMatrix4( false, param );
                     break;
                     
                  // Any other length, such as 9 for a 3x3 matrix, is reported by the warning at
                  // the end of setValue.
                  default:
                     successful = false;
                     break;
               }
            }
            else
               successful = false;
            break;
            
         case 2:
            // Integer and Float elements may be mixed and are both widened to float; e.g. (1,
            // 2.5f) sends vec2(1.0, 2.5). A second element of any other type stays 0.
            if ( params[0] instanceof Float || params[0] instanceof Integer )
            {
               float param0 = 0, param1 = 0;
               if ( params[0] instanceof Float )
                  param0 = (Float) params[0];
               if ( params[1] instanceof Float )
                  param1 = (Float) params[1];
               if ( params[0] instanceof Integer )
                  param0 = (Integer) params[0];
               if ( params[1] instanceof Integer )
                  param1 = (Integer) params[1];
               setFloat2( param0, param1 );
            }
            else if ( params[0] instanceof Boolean )
            {
               // The Boolean is the transpose flag for the matrix that follows it.
               if ( params[1] instanceof Matrix4 )
                  setMatrix4( (Boolean) params[0], ( (Matrix4) params[1] ).elements );
               else if ( params[1] instanceof float[] )
                  setMatrix4( (Boolean) params[0], (float[]) params[1] );
            }
            else
               successful = false;
            break;
            
         case 3:
         {
            // Every element is widened to float, so all-Integer input still goes out through
            // glUniform3f; elements that are neither Float nor Integer are sent as 0.
            float param0 = 0, param1 = 0, param2 = 0;
            if ( params[0] instanceof Float )
               param0 = (Float) params[0];
            if ( params[1] instanceof Float )
               param1 = (Float) params[1];
            if ( params[2] instanceof Float )
               param2 = (Float) params[2];
            if ( params[0] instanceof Integer )
               param0 = (Integer) params[0];
            if ( params[1] instanceof Integer )
               param1 = (Integer) params[1];
            if ( params[2] instanceof Integer )
               param2 = (Integer) params[2];
            setFloat3( param0, param1, param2 );
            break;
         }
         case 4:
         {
            // Uses the same conversion as the three-element case, sent with glUniform4f.
            float param0 = 0, param1 = 0, param2 = 0, param3 = 0;
            if ( params[0] instanceof Float )
               param0 = (Float) params[0];
            if ( params[1] instanceof Float )
               param1 = (Float) params[1];
            if ( params[2] instanceof Float )
               param2 = (Float) params[2];
            if ( params[3] instanceof Float )
               param3 = (Float) params[3];
            if ( params[0] instanceof Integer )
               param0 = (Integer) params[0];
            if ( params[1] instanceof Integer )
               param1 = (Integer) params[1];
            if ( params[2] instanceof Integer )
               param2 = (Integer) params[2];
            if ( params[3] instanceof Integer )
               param3 = (Integer) params[3];
            setFloat4( param0, param1, param2, param3 );
            break;
         }
         default:
            successful = false;
            break;
      }
      
      // Only reached with at least one element, since null and empty arrays returned earlier.
      if ( !successful )
         Debug.warning( "Unknown data type for shader uniform " + m_name + ": " + params[0].getClass().getName() + " of length " + params.length );
   }
   
   /**
    * glUniform1i also serves sampler uniforms, where the integer is a texture unit index.
    */
   private void setInteger( final int param )
   {
      if ( m_value != null && m_value[0].equals( (float) param ) )
         return;
      
      glUniform1i( m_location, param );
      if ( m_value == null || m_value.length != 1 )
         m_value = new Object[1];
      m_value[0] = param;
   }
   
   private void setFloat( final float param )
   {
      if ( m_value != null && m_value[0].equals( param ) )
         return;
      
      if ( m_value == null || m_value.length != 1 )
         m_value = new Object[1];
      m_value[0] = param;
      
      glUniform1f( m_location, param );
   }
   
   private void setBoolean( final boolean param )
   {
      if ( m_value != null && m_value[0].equals( param ) )
         return;
      
      if ( m_value == null || m_value.length != 1 )
         m_value = new Object[1];
      m_value[0] = param;
      
      glUniform1i( m_location, param ? 1 : 0 );
   }
   
   private void setFloat2( final float v0, final float v1 )
   {
      // The cache is reallocated whenever its width is not two, so a fresh array has null entries
      // and the null check on the next line forces the first upload.
      if ( m_value == null || m_value.length != 2 )
         m_value = new Object[2];
      
      // Float.equals compares bit patterns: a repeated NaN counts as unchanged, while 0.0 sent
      // after -0.0 is uploaded again.
      if ( m_value[0] != null && m_value[0].equals( v0 ) && m_value[1].equals( v1 ) )
         return;
      
      m_value[0] = v0;
      m_value[1] = v1;
      
      glUniform2f( m_location, v0, v1 );
   }
   
   /**
    * Follows the same compare-then-send pattern as setFloat2, with three components.
    */
   private void setFloat3( final float v0, final float v1, final float v2 )
   {
      if ( m_value == null || m_value.length != 3 )
         m_value = new Object[3];
      
      if ( m_value[0] != null && m_value[0].equals( v0 ) && m_value[1].equals( v1 ) && m_value[2].equals( v2 ) )
         return;
      
      m_value[0] = v0;
      m_value[1] = v1;
      m_value[2] = v2;
      
      glUniform3f( m_location, v0, v1, v2 );
   }
   
   private void setFloat4( final float v0, final float v1, final float v2, final float v3 )
   {
      if ( m_value == null || m_value.length != 4 )
         m_value = new Object[4];
      
      if ( m_value[0] != null && m_value[0].equals( v0 ) && m_value[1].equals( v1 ) && m_value[2].equals( v2 ) && m_value[3].equals( v3 ) )
         return;
      
      m_value[0] = v0;
      m_value[1] = v1;
      m_value[2] = v2;
      m_value[3] = v3;
      
      glUniform4f( m_location, v0, v1, v2, v3 );
   }
   
   /**
    * elements must hold at least 16 floats: the comparison reads indices 0 to 15, and buffer.put
    * copies the whole array into the 16-float buffer.
    */
   private void setMatrix4( final boolean transpose, final float[] elements )
   {
      if ( m_value == null || m_value.length != 16 )
         m_value = new Object[16];
      
      // The upload is skipped only when all sixteen entries match; changing any one, e.g. a
      // translation component, resends the whole matrix.
      if ( m_value[0] != null && m_value[0].equals( elements[0] ) && m_value[1].equals( elements[1] ) && m_value[2].equals( elements[2] ) && m_value[3].equals( elements[3] ) && m_value[4].equals( elements[4] ) && m_value[5].equals( elements[5] ) && m_value[6].equals( elements[6] ) && m_value[7].equals( elements[7] ) && m_value[8].equals( elements[8] ) && m_value[9].equals( elements[9] ) && m_value[10].equals( elements[10] ) && m_value[11].equals( elements[11] ) && m_value[12].equals( elements[12] ) && m_value[13].equals( elements[13] ) && m_value[14].equals( elements[14] ) && m_value[15].equals( elements[15] ) )
         return;
      
      m_value[0] = elements[0];
      m_value[1] = elements[1];
      m_value[2] = elements[2];
      m_value[3] = elements[3];
      m_value[4] = elements[4];
      m_value[5] = elements[5];
      m_value[6] = elements[6];
      m_value[7] = elements[7];
      m_value[8] = elements[8];
      m_value[9] = elements[9];
      m_value[10] = elements[10];
      m_value[11] = elements[11];
      m_value[12] = elements[12];
      m_value[13] = elements[13];
      m_value[14] = elements[14];
      m_value[15] = elements[15];
      
      // clear resets position to 0 and limit to 16, put writes the floats, and flip sets the limit
      // to what was written so GL reads from index 0; without flip the position would sit at the
      // end and nothing would be readable.
      buffer.clear();
      buffer.put( elements );
      buffer.flip();
      // LWJGL derives the matrix count from the buffer's remaining floats, here 16, so exactly one
      // mat4 is sent.
      glUniformMatrix4( m_location, transpose, buffer );
   }
}
