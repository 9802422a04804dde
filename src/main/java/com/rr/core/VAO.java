package com.rr.core;

import com.rr.Debug;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL30;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL15.GL_STATIC_DRAW;
import static org.lwjgl.opengl.GL20.*;
import static org.lwjgl.opengl.GL30.*;

/**
 * Wrapper for OpenGL Vertex Array Object
 */
public final class VAO extends NativeW
{
   /**
    * The VAO last bound through this class, which lets bind skip repeated glBindVertexArray calls.
    * It is accurate only if every VAO bind goes through here.
    */
   static VAO bound = null;
   
   /**
    * Float
    */
   public static final int FLOAT = GL_FLOAT;
   /**
    * Double
    */
   public static final int DOUBLE = GL_DOUBLE;
   /**
    * Signed Integer
    */
   public static final int INT = GL_INT;
   /**
    * Unsigned Integer
    */
   public static final int UINT = GL_UNSIGNED_INT;
   /**
    * Signed Short
    */
   public static final int SHORT = GL_SHORT;
   /**
    * Unsigned Short
    */
   public static final int USHORT = GL_UNSIGNED_SHORT;
   /**
    * Signed Byte
    */
   public static final int BYTE = GL_BYTE;
   /**
    * Unsigned Byte
    */
   public static final int UBYTE = GL_UNSIGNED_BYTE;
   
   /**
    * Draws with GL_POINTS mode
    */
   public static final int POINTS = GL_POINTS;
   /**
    * Draws with GL_LINES mode
    */
   public static final int LINES = GL_LINES;
   /**
    * Draws with GL_TRIANGLES mode
    */
   public static final int TRIANGLES = GL_TRIANGLES;
   /**
    * Draws with GL_QUADS mode
    */
   public static final int QUADS = GL_QUADS;
   
   /**
    * Pairs a GL primitive with its vertex count, which draw uses to turn a primitive count into an
    * index count.
    */
   public static enum DrawMode
   {
      POINTS( VAO.POINTS, 1 ), 
      LINES( VAO.LINES, 2 ), 
      TRIANGLES( VAO.TRIANGLES, 3 ), 
      QUADS( VAO.QUADS, 4 );
      
      private final int m_mode;
      private final int m_vertexCount;
      
      private DrawMode( final int mode, final int vertexCount )
      {
         m_mode = mode;
         m_vertexCount = vertexCount;
      }
      
      public int getVertexCount()
      {
         return m_vertexCount;
      }
   }
   
   /**
    * One VBO per attribute index, so createVAO takes at most 16 attribute arrays. attribs flags
    * the indices that have a pointer set.
    */
   final VBO[] vbos = new VBO[16];
   final boolean[] attribs = new boolean[16];
   IBO m_ibo;
   
   public VAO()
   {
      super( glGenVertexArrays() );
      registerInstance( 0 );
   }
   
   public void bind()
   {
      bind( this );
   }
   
   public void unbind()
   {
      bind( null );
   }
   
   /**
    * Touches only the listed indices and leaves the recorded attribs flags unchanged.
    */
   public void enableAttribs( final int... attribs )
   {
      for ( final int index : attribs )
         glEnableVertexAttribArray( index );
   }
   
   public void disableAttribs( final int... attribs )
   {
      for ( final int index : attribs )
         glDisableVertexAttribArray( index );
   }
   
   /**
    * Enables the attributes that have been set to use in the VAO
    */
   public void enableAttribs()
   {
      for ( int i = 0; i < attribs.length; i++ )
         if ( attribs[i] )
            glEnableVertexAttribArray( i );
   }
   
   /**
    * Disables the attributes that have been enabled in the VAO
    */
   public void disableAttribs()
   {
      for ( int i = 0; i < attribs.length; i++ )
         if ( attribs[i] )
            glDisableVertexAttribArray( i );
   }
   
   /**
    * Needs this VAO bound. It captures the buffer currently bound to GL_ARRAY_BUFFER, and pointer
    * is a byte offset into it.
    */
   public void pointer( final int index, final int size, final int type, final boolean normalized, final int stride, final int pointer )
   {
      glVertexAttribPointer( index, size, type, normalized, stride, pointer );
      attribs[index] = true;
   }
   
   /**
    * Integer attributes are passed to the shader as integers, not converted to float.
    */
   public void pointeri( final int index, final int size, final int type, final int stride, final int pointer )
   {
      GL30.glVertexAttribIPointer( index, size, type, stride, pointer );
      attribs[index] = true;
   }
   
   /**
    * Draws the VAO
    * @param mode The mode to draw with
    * @param numPolys The number of primitives to draw
    * @param pointer the Offset into the IBO
    */
   public void draw( final DrawMode mode, final int numPolys, final int pointer )
   {
      // Draws numPolys primitives, e.g. 10 TRIANGLES read 30 indices. pointer is a byte offset
      // into the IBO, and the VAO must be bound with its IBO set.
      glDrawElements( mode.m_mode, numPolys * mode.m_vertexCount, m_ibo.m_format, pointer );
   }
   
   @Override
   public boolean isBound()
   {
      return bound == this;
   }
   
   @Override
   public void dispose()
   {
      glDeleteVertexArrays( m_id );
      removeFromList();
   }
   
   @Override
   public boolean equals( final Object obj )
   {
      if ( obj instanceof VAO )
      {
         final VAO vao = (VAO) obj;
         return vao.m_id == m_id;
      }
      return false;
   }
   
   /**
    * Binds the given vertex array object
    * @param vao The vertex array object to bind
    */
   public static void bind( final VAO vao )
   {
      if ( bound != vao )
      {
         glBindVertexArray( vao != null ? vao.m_id : 0 );
         bound = vao;
      }
   }
   
   /**
    * Creates and sets the appropriate data in a VAO
    * @param numVertices The number of vertices that will be drawn
    * @param indices An array or buffer of indices
    * @param attribs An array or buffer of attributes
    * @return A loaded {@link VAO}
    */
   public static VAO createVAO( VAO vao, final int numVertices, final Object indices, final Object... attribs )
   {
      // A VAO passed in is reused: its existing IBO and VBOs are refilled rather than recreated.
      if ( vao == null )
         vao = new VAO();
      vao.bind();
      
      /*
       * Create and load the IBO
       */
      IBO ibo = vao.m_ibo;
      if ( ibo == null )
      {
         ibo = new IBO();
         vao.m_ibo = ibo;
      }
      
      // The index buffer is not unbound before the VAO, since an element array binding made while
      // a VAO is bound becomes part of that VAO's state.
      ibo.bind();
      // Index data of any other type is ignored without a warning, leaving the IBO's previous
      // contents.
      if ( indices instanceof int[] || indices instanceof IntBuffer )
         ibo.data( indices );
      
      /*
       * Loads each VBO's data
       */
      for ( int i = 0; i < attribs.length; i++ )
      {
         VBO vbo = vao.vbos[i];
         if ( vbo == null )
         {
            vbo = new VBO();
            vao.vbos[i] = vbo;
         }
         vbo.bind();
         
         /*
          * Attribute i is bound to the i-th VBO; its component count is the
          * data length divided by numVertices
          */
         if ( attribs[i] instanceof float[] )
         {
            final float[] floats = (float[]) attribs[i];
            vbo.data( floats, GL_STATIC_DRAW );
            // e.g. 12 floats over 4 vertices gives 3 components. The division truncates, and
            // numVertices of 0 gives size 0.
            vao.pointer( i, numVertices == 0 ? 0 : floats.length / numVertices, FLOAT, false, 0, 0 );
         }
         else if ( attribs[i] instanceof FloatBuffer )
         {
            final FloatBuffer buffer = (FloatBuffer) attribs[i];
            vbo.data( buffer, GL_STATIC_DRAW );
            vao.pointer( i, numVertices == 0 ? 0 : buffer.limit() / numVertices, FLOAT, false, 0, 0 );
         }
         else if ( attribs[i] instanceof double[] )
         {
            final double[] doubles = (double[]) attribs[i];
            vbo.data( doubles, GL_STATIC_DRAW );
            vao.pointer( i, numVertices == 0 ? 0 : doubles.length / numVertices, DOUBLE, false, 0, 0 );
         }
         else if ( attribs[i] instanceof DoubleBuffer )
         {
            final DoubleBuffer buffer = (DoubleBuffer) attribs[i];
            vbo.data( buffer, GL_STATIC_DRAW );
            vao.pointer( i, numVertices == 0 ? 0 : buffer.limit() / numVertices, DOUBLE, false, 0, 0 );
         }
         else if ( attribs[i] instanceof int[] )
         {
            final int[] ints = (int[]) attribs[i];
            vbo.data( ints, GL_STATIC_DRAW );
            vao.pointeri( i, numVertices == 0 ? 0 : ints.length / numVertices, INT, 0, 0 );
         }
         else if ( attribs[i] instanceof IntBuffer )
         {
            final IntBuffer buffer = (IntBuffer) attribs[i];
            vbo.data( buffer, GL_STATIC_DRAW );
            vao.pointeri( i, numVertices == 0 ? 0 : buffer.limit() / numVertices, INT, 0, 0 );
         }
         else
            Debug.warning( "Unknown data type for buffer: " + attribs[i].getClass().getName() );
         
         // The attribute pointer has already captured this buffer, so unbinding it does not detach
         // it.
         vbo.unbind();
      }
      // Attribute arrays are not enabled here; call enableAttribs() before drawing.
      vao.unbind();
      return vao;
   }
}
