/*
 * Wraps a GL element array buffer that holds index data for indexed drawing. Binding goes through
 * a static record of the bound buffer to skip repeated binds. It also stores the buffer on the VAO
 * currently recorded as bound, since GL keeps the element buffer binding in vertex array state.
 * data uploads to whatever element buffer is bound and remembers the index type for later draw
 * calls.
 */
package com.rr.core;

import com.rr.Debug;

import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;

public final class IBO extends NativeW {
    /**
     * GL_UNSIGNED_INT or GL_UNSIGNED_SHORT after a successful data call; 0 before any upload.
     */
    int m_format;

    private static IBO bound = null;

    public IBO() {
        super(GL15.glGenBuffers());
        registerInstance(0);
    }

    public void bind() {
        bind(this);
        if (VAO.bound != null)
            VAO.bound.m_ibo = this;
    }

    public void unbind() {
        bind(null);
    }

    /**
     * Uploads to the bound element buffer, so bind must come first; an unsupported type only logs
     * a warning and leaves m_format unchanged, and null data throws when its class is read.
     */
    public void data(Object data) {
        if (data instanceof int[]) {
            int[] array = (int[]) data;
            m_format = GL11.GL_UNSIGNED_INT;
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, BufferManager.get(array), GL15.GL_STATIC_DRAW);
        } else if (data instanceof IntBuffer) {
            IntBuffer buffer = (IntBuffer) data;
            m_format = GL11.GL_UNSIGNED_INT;
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
        } else if (data instanceof short[]) {
            short[] array = (short[]) data;
            m_format = GL11.GL_UNSIGNED_SHORT;
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, BufferManager.get(array), GL15.GL_STATIC_DRAW);
        } else if (data instanceof ShortBuffer) {
            ShortBuffer buffer = (ShortBuffer) data;
            m_format = GL11.GL_UNSIGNED_SHORT;
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, buffer, GL15.GL_STATIC_DRAW);
        } else
            Debug.warning("Unknown data type for element array buffer: " + data.getClass().getName());
    }

    @Override
    public boolean isBound() {
        return bound == this;
    }

    @Override
    public void dispose() {
        GL15.glDeleteBuffers(m_id);
        removeFromList();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IBO) {
            IBO ibo = (IBO) obj;
            return ibo.m_id == m_id;
        }
        return false;
    }

    private static void bind(IBO ibo) {
        if (bound != ibo) {
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ibo != null ? ibo.m_id : 0);
            bound = ibo;
        }
    }
}
