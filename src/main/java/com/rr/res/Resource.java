/*
 * Turns an AWT image into a direct RGBA byte buffer in the byte order LWJGL's texture calls read.
 */
package com.rr.res;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;

/**
 * Conversions of loaded resources into the forms LWJGL takes.
 */
public final class Resource {

	/**
	 * Returns the pixels row by row as R, G, B, A bytes in a direct buffer, ready to read.
	 */
	public static ByteBuffer toByteBuffer(BufferedImage image) {
		int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
		ByteBuffer buffer = BufferUtils.createByteBuffer(pixels.length * 4);
		for (int argb : pixels)
			buffer.put((byte) (argb >> 16)).put((byte) (argb >> 8)).put((byte) argb).put((byte) (argb >> 24));
		buffer.flip();
		return buffer;
	}
}
