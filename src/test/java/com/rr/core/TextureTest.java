/*
 * Checks that Texture keeps a CPU copy of its pixels as ARGB ints that match the GPU copy, and
 * that filter, wrap and mipmap settings reach the GL texture. parameter() reads from whatever
 * texture is bound to GL_TEXTURE_2D, so every check binds the texture under test first. The same
 * binding rule lets the test show that setTextureWrapping changes its own texture even while
 * another one is bound.
 */
package com.rr.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.lwjgl.opengl.GL11.*;

import java.awt.image.BufferedImage;
import java.nio.IntBuffer;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL12;

import com.rr.GLGame;
import com.rr.res.ResourceLoader;

public class TextureTest {

	static int parameter(int name) {
		return glGetTexParameteri(GL_TEXTURE_2D, name);
	}

	@Test
	public void texturesComeFromImagesAndResourcesWithTheirPixelsKept() {
		GLGame.run(() -> {
			Texture loaded = new Texture(new ResourceLoader(TextureTest.class), "pixels.png");
			assertEquals(2, loaded.getSize().x);
			// getPixel returns ARGB, so opaque red reads as 0xffff0000 and opaque blue as
			// 0xff0000ff.
			assertEquals(0xffff0000, loaded.getPixel(0, 0));
			assertEquals(0xff0000ff, loaded.getPixel(1, 0));

			BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_ARGB);
			image.setRGB(1, 1, 0x80123456);
			Texture texture = new Texture(image);
			assertEquals(0x80123456, texture.getPixel(1, 1));
			texture.bind(0);
			IntBuffer gpu = BufferUtils.createIntBuffer(4);
			// BufferUtils buffers use native byte order. On a little-endian machine, BGRA bytes
			// read as ints have the ARGB int layout, so the GPU copy compares directly with
			// getPixels.
			glGetTexImage(GL_TEXTURE_2D, 0, GL12.GL_BGRA, GL_UNSIGNED_BYTE, gpu);
			int[] uploaded = new int[4];
			gpu.get(uploaded);
			assertArrayEquals(texture.getPixels(), uploaded);
		});
	}

	@Test
	public void filteringWrappingAndMipmapsReachTheTexture() {
		GLGame.run(() -> {
			Texture texture = new Texture(4, 4);
			texture.setTextureFilter(true, true);
			texture.bind(0);
			assertEquals(GL_LINEAR_MIPMAP_LINEAR, parameter(GL_TEXTURE_MIN_FILTER));
			assertEquals(GL_LINEAR, parameter(GL_TEXTURE_MAG_FILTER));
			// A 4 by 4 texture with mipmaps has levels 4, 2 and 1 wide, so level 2 is 1 pixel
			// wide.
			assertEquals(1, glGetTexLevelParameteri(GL_TEXTURE_2D, 2, GL_TEXTURE_WIDTH));
			assertEquals(GL12.GL_CLAMP_TO_EDGE, parameter(GL_TEXTURE_WRAP_S));
			texture.setTextureWrapping(true);
			assertEquals(GL_REPEAT, parameter(GL_TEXTURE_WRAP_T));
			// Replacing the size and pixels leaves the min filter at GL_NEAREST, as the checks
			// after the rebind show.
			texture.set(1, 1, new int[] { 0xff00ff00 });
			texture.bind(0);
			assertEquals(GL_NEAREST, parameter(GL_TEXTURE_MIN_FILTER));
			assertEquals(1, texture.getSize().x);
			assertEquals(0xff00ff00, texture.getPixel(0, 0));

			// Wrapping reaches its own texture, whichever is bound.
			Texture other = new Texture(2, 2);
			other.bind(0);
			texture.setTextureWrapping(false);
			texture.bind(0);
			assertEquals(GL12.GL_CLAMP_TO_EDGE, parameter(GL_TEXTURE_WRAP_S));

			// New pixels get new mipmaps.
			texture.set(2, 2, new int[] { -1, -1, -1, -1 });
			texture.setTextureFilter(false, true);
			texture.set(2, 2, new int[] { 0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000 });
			texture.setTextureFilter(false, true);
			texture.bind(0);
			IntBuffer level = BufferUtils.createIntBuffer(1);
			// Level 1 of a 2 by 2 texture is a single texel built from four opaque reds, so it
			// reads opaque red.
			glGetTexImage(GL_TEXTURE_2D, 1, GL12.GL_BGRA, GL_UNSIGNED_BYTE, level);
			assertEquals(0xffff0000, level.get(0));
		});
	}
}
