package com.rr.core;

import org.lwjgl.opengl.GL30;

/**
 * Represents a native OpenGL framebuffer renderbuffer. <code>RenderBuffer</code>s provide a write-only storage location,
 * which are usually attached to framebuffers when the results do not need to be read directly, such as in a depth buffer.
 */
public final class RenderBuffer extends NativeW {
    /**
     * Last renderbuffer bound through this class. bind() skips the GL call when it matches, so
     * binds made elsewhere are not tracked.
     */
    private static RenderBuffer bound = null;

    public RenderBuffer() {
        super(GL30.glGenRenderbuffers());
        registerInstance(0);
    }

    /**
     * Binds this renderbuffer, unless it is already bound.
     */
    public void bind() {
        bind(this);
    }

    /**
     * Unbinds the current renderbuffer, binding the renderbuffer 0 instead.
     */
    public void unbind() {
        bind(null);
    }

    @Override
    public void dispose() {
        GL30.glDeleteRenderbuffers(m_id);
    }

    @Override
    public boolean isBound() {
        return bound == this;
    }

    /**
     * Binds the renderbuffer to the current OpenGL context.
     *
     * @param rb the renderbuffer, or <code>null</code>, if you wish to unbind.
     */
    private static void bind(RenderBuffer rb) {
        if (bound != rb) {
            // null binds renderbuffer 0, i.e. none.
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, rb == null ? 0 : rb.m_id);
            bound = rb;
        }
    }
}
