package com.rr.core;

import com.rr.math.Vector2i;
import com.rr.res.ResourceLoader;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.lwjgl.opengl.GL32;
import org.lwjgl.opengl.GLContext;

import static java.lang.Math.min;
import static java.lang.System.arraycopy;
import static org.lwjgl.BufferUtils.createByteBuffer;
import static org.lwjgl.opengl.EXTTextureFilterAnisotropic.*;
import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL12.*;
import static org.lwjgl.opengl.GL13.*;
import static org.lwjgl.opengl.GL14.*;
import static org.lwjgl.opengl.GL30.*;

/**
 * A GL 2D texture with a CPU-side copy of its pixels as packed ints, one per pixel, stored row by
 * row.
 */
public final class Texture extends NativeW
{
   /**
    * Last texture bound on each texture unit; bind accepts units 0 to 31 only.
    */
   private static final Texture[] bound = new Texture[32];
   
   private final Vector2i m_size = new Vector2i();
   private int[] m_pixels;
   private boolean mipmapGenerated = false;
   private String m_filepath;
   private int unit = -1;
   
   /**
    * Creates a new empty texture
    * @param width The width of the texture
    * @param height The height of the texture
    */
   public Texture( final int width, final int height )
   {
      super( glGenTextures() );
      
      bind( 0 );
      // Storage is 4 bytes per pixel, e.g. 256x128 gives 131072 bytes.
      glTexImage2D( GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_BGRA, GL_UNSIGNED_BYTE, createByteBuffer( width * height * 4 ) );
      setTextureFilter( false, false );
      setTextureWrapping( false );
      unbind();
      
      m_size.set( width, height );
      // Starts as all zeros and is not read back from the GPU.
      m_pixels = new int[width * height];
      
      this.registerInstance( 0 );
   }
   
   /**
    * Loads a texture using a resource loader
    * @param loader The loader instance
    * @param filepath The filepath of the texture to load
    */
   public Texture( final ResourceLoader loader, final String filepath )
   {
      this( loader.readImage( filepath ) );
      m_filepath = filepath;
   }
   
   public Texture( final BufferedImage image )
   {
      super( glGenTextures() );
      // With a null image no storage is allocated and the size stays 0x0.
      if ( image != null )
      {
         final int[] pixels = new int[image.getWidth() * image.getHeight()];
         image.getRGB( 0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth() );
         set( image.getWidth(), image.getHeight(), pixels );
      }
      registerInstance( 0 );
   }
   
   /**
    * Sets the texture to the given pixels
    */
   public void set( final int width, final int height, final int[] pixels )
   {
      // The array is reallocated only when the pixel count changes, e.g. 4x8 to 8x4 reuses it.
      // pixels needs at least width*height entries.
      if ( m_size.x * m_size.y != width * height )
         m_pixels = new int[width * height];
      
      m_size.set( width, height );
      arraycopy( pixels, 0, m_pixels, 0, width * height );
      
      bind( 0 );
      
      glTexImage2D( GL_TEXTURE_2D, 0, GL_RGBA8, width, height, 0, GL_BGRA, GL_UNSIGNED_BYTE, BufferManager.get( m_pixels ) );
      // New pixels need new mipmaps, built at the next mipmap request.
      mipmapGenerated = false;
      setTextureFilter( false, false );
      // Every set resets filtering to nearest and wrapping to repeat, replacing earlier settings.
      // The width-and-height constructor clamps instead.
      setTextureWrapping( true );
      // unbind clears only the active unit but marks every tracked texture as unbound.
      unbind();
   }
   
   public void setMipmapBias( final float bias )
   {
      final boolean bound = isBound();
      bind( 0 );
      glTexParameterf( GL_TEXTURE_2D, GL_TEXTURE_LOD_BIAS, bias );
      if ( !bound )
         unbind();
   }
   
   /**
    * Sets the filter for the texture
    * @param linear Whether or not to use linear filtering
    * @param useMipmap Whether or not to use mipmap filtering
    */
   public void setTextureFilter( final boolean linear, final boolean useMipmap )
   {
      boolean bound = isBound();
      bind( 0 );
      
      if ( useMipmap )
      {
         glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, linear ? GL_LINEAR_MIPMAP_LINEAR : GL_NEAREST_MIPMAP_NEAREST );
         glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, linear ? GL_LINEAR : GL_NEAREST );
         // Mipmaps are generated once per upload; set clears the flag.
         if ( !mipmapGenerated )
         {
            glGenerateMipmap( GL_TEXTURE_2D );
            mipmapGenerated = true;
         }
      }
      else
      {
         glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, linear ? GL_LINEAR : GL_NEAREST );
         glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, linear ? GL_LINEAR : GL_NEAREST );
      }
      
      if ( !bound )
         unbind();
   }
   
   /**
    * Sets the wrapping for the texture
    * @param repeat Whether or not to repeat the texture or clamp to the edge
    */
   public void setTextureWrapping( final boolean repeat )
   {
      final boolean bound = isBound();
      bind( 0 );
      glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, repeat ? GL_REPEAT : GL_CLAMP_TO_EDGE );
      glTexParameteri( GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, repeat ? GL_REPEAT : GL_CLAMP_TO_EDGE );
      if ( !bound )
         unbind();
   }
   
   public Texture setAnisotropicFiltering( float bias )
   {
      final boolean bound = isBound();
      bind( 0 );
      if ( GLContext.getCapabilities().GL_EXT_texture_filter_anisotropic )
      {
         // The bias is clamped to the hardware maximum. Without the extension the call changes
         // nothing.
         bias = min( bias, glGetFloat( GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT ) );
         glTexParameterf( GL_TEXTURE_2D, GL_TEXTURE_MAX_ANISOTROPY_EXT, bias );
      }
      if ( !bound )
         unbind();
      return this;
   }
   
   public void setColorAttachment( final int attachment )
   {
      // Needs the target framebuffer bound to GL_FRAMEBUFFER. attachment 0 is
      // GL_COLOR_ATTACHMENT0.
      GL32.glFramebufferTexture( GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0 + attachment, m_id, 0 );
   }
   
   public void setDepthAttachment()
   {
      // Replaces this texture's storage with 32-bit depth at the current size. The null data
      // leaves the contents undefined.
      final boolean bound = isBound();
      bind( 0 );
      glTexImage2D( GL_TEXTURE_2D, 0, GL_DEPTH_COMPONENT32, m_size.x, m_size.y, 0, GL_DEPTH_COMPONENT, GL_FLOAT, (ByteBuffer) null );
      if ( !bound )
         unbind();
      GL32.glFramebufferTexture( GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, m_id, 0 );
   }
   
   public void bind( final int unit )
   {
      glActiveTexture( GL_TEXTURE0 + unit );
      glBindTexture( GL_TEXTURE_2D, m_id );
      // The texture this one replaces on the unit is no longer bound.
      if ( bound[unit] != null )
         bound[unit].unit = -1;
      bound[unit] = this;
      this.unit = unit;
   }
   
   public static void unbind()
   {
      glBindTexture( GL_TEXTURE_2D, 0 );
      for ( final Texture t : bound )
         if ( t != null )
            t.unit = -1;
      Arrays.fill( bound, null );
   }
   
   public Vector2i getSize()
   {
      return m_size;
   }
   
   public int[] getPixels()
   {
      return m_pixels;
   }
   
   public int getPixel( final int x, final int y )
   {
      // Row-major index: (3, 2) in a texture 10 wide reads element 23.
      return m_pixels[x + y * m_size.x];
   }
   
   public String getPath()
   {
      return m_filepath;
   }
   
   @Override
   public boolean isBound()
   {
      return unit != -1;
   }
   
   @Override
   public void dispose()
   {
      glDeleteTextures( m_id );
      removeFromList();
   }
   
   @Override
   public boolean equals( final Object obj )
   {
      if ( obj instanceof Texture )
      {
         Texture tex = (Texture) obj;
         return tex.m_id == m_id;
      }
      return false;
   }
   
   @Override
   public String toString()
   {
      return m_filepath != null ? ( "Texture " + m_filepath ) : super.toString();
   }
}
