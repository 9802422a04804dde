/*
 * Each get copies an array into a new direct buffer of exactly its length and flips it, so
 * position is 0 and limit is the length, ready to hand to LWJGL. Every call allocates a new
 * buffer; nothing is pooled or reused.
 */
package com.rr.core;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.BufferUtils;

/**
 * Copies arrays into new direct buffers, flipped so GL reads them from the start.
 */
public final class BufferManager {

	public static IntBuffer get(int[] data) {
		IntBuffer buffer = BufferUtils.createIntBuffer(data.length);
		buffer.put(data).flip();
		return buffer;
	}

	public static ShortBuffer get(short[] data) {
		ShortBuffer buffer = BufferUtils.createShortBuffer(data.length);
		buffer.put(data).flip();
		return buffer;
	}

	public static FloatBuffer get(float[] data) {
		FloatBuffer buffer = BufferUtils.createFloatBuffer(data.length);
		buffer.put(data).flip();
		return buffer;
	}

	public static DoubleBuffer get(double[] data) {
		DoubleBuffer buffer = BufferUtils.createDoubleBuffer(data.length);
		buffer.put(data).flip();
		return buffer;
	}
}
