package com.rr.core;

import com.rr.Debug;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.opengl.GL15;

/**
 * {@link VBO} is a buffer which will be used to upload data to the GPU. Usually used to pass
 * vertices and texture coordinates to the vertex shader.
 */
public final class VBO extends NativeW {

	public static final int STATIC_DRAW = GL15.GL_STATIC_DRAW;
	public static final int DYNAMIC_DRAW = GL15.GL_DYNAMIC_DRAW;
	
	public static final int WRITE_ONLY = GL15.GL_WRITE_ONLY;
	public static final int READ_ONLY = GL15.GL_READ_ONLY;
	public static final int READ_WRITE = GL15.GL_READ_WRITE;
	
	/**
	 * Only bind() and unbind() update this, so it reflects the GL_ARRAY_BUFFER binding only while
	 * all binds go through this class.
	 */
	public static VBO bound = null;
	
	/**
	 * Creates a new {@link VBO}.
	 */
	public VBO() {
		super(GL15.glGenBuffers());
		registerInstance(0);
	}
	
	/**
	 * Executes glBufferData on the currently bound array buffer.
	 * @see GL15#glBufferData(int, long, int) 
	 */
	public void data(long size, int usage) {
		// Acts on whatever is bound to GL_ARRAY_BUFFER, which need not be this VBO; call bind()
		// first.
		GL15.glBufferData(GL15.GL_ARRAY_BUFFER, size, usage);
	}
	
	/**
	 * Executes glBufferData on the currently bound array buffer.
	 * @see GL15#glBufferData(int, ByteBuffer, int)
	 */
	public void data(Object data, int usage) {
		// A null argument uploads an empty float array, which gives the buffer a zero-size store.
		if (data == null)
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, BufferManager.get(new float[0]), usage);
		else if (data instanceof float[]) {
			float[] array = (float[]) data;
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, BufferManager.get(array), usage);
		}
		else if (data instanceof FloatBuffer) {
			FloatBuffer buffer = (FloatBuffer) data;
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, usage);
		}
		else if (data instanceof int[]) {
			int[] array = (int[]) data;
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, BufferManager.get(array), usage);
		}
		else if (data instanceof IntBuffer) {
			IntBuffer buffer = (IntBuffer) data;
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, usage);
		}
		else if (data instanceof double[]) {
			double[] array = (double[]) data;
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, BufferManager.get(array), usage);
		}
		else if (data instanceof DoubleBuffer) {
			DoubleBuffer buffer = (DoubleBuffer) data;
			GL15.glBufferData(GL15.GL_ARRAY_BUFFER, buffer, usage);
		}
		else {
			// Other types only log a warning, and the buffer store is left as it was.
			Debug.warning("Unknown data type for array buffer: " + data.getClass().getName());
		}
	}
	
	/**
	 * Binds this VBO.
	 * @see org.lwjgl.opengl.GL15#glBindBuffer(int, int)
	 */
	public void bind() {
		bind(this);
	}
	
	/**
	 * Unbinds this VBO.
	 * @see org.lwjgl.opengl.GL15#glBindBuffer(int, int)
	 */
	public void unbind() {
		bind(null);
	}
	
	@Override
	public boolean isBound() {
		if (bound == this)
			return true;
		return false;
	}
	
	/**
	 * Disposes of this buffer using glDeleteBuffers.
	 */
	@Override
	public void dispose() {
		GL15.glDeleteBuffers(m_id);
		removeFromList();
	}
	
	/**
	 * @return {@code true} if object o is a {@link VBO} and its VBO id matches this one.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof VBO) {
			VBO vbo = (VBO) o;
			// Equality rests on the GL buffer name alone.
			if (vbo.m_id == this.m_id)
				return true;
			return false;
		}
		return false;
	}
	
	private static void bind(VBO vbo) {
		// Skips the GL call when the requested buffer is already current. A null argument binds 0.
		if (VBO.bound != vbo) {
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, (vbo != null) ? vbo.m_id : 0);
			bound = vbo;
		}
	}
	
	/**
	 * Static because it maps whatever is bound to GL_ARRAY_BUFFER; pair each call with unmap()
	 * before drawing from that buffer.
	 */
	public static ByteBuffer map(int access, ByteBuffer oldBuffer) {
		return GL15.glMapBuffer(GL15.GL_ARRAY_BUFFER, access, oldBuffer);
	}
	
	public static void unmap() {
		GL15.glUnmapBuffer(GL15.GL_ARRAY_BUFFER);
	}
	
}
