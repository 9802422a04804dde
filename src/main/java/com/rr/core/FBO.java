/*
 * Wraps a GL framebuffer object whose width and height are fixed at construction and shared by
 * every texture and renderbuffer attached to it. A static bound field tracks which framebuffer is
 * on the GL_FRAMEBUFFER target, so bind and unbind skip redundant calls and also switch the
 * viewport between the framebuffer's size and the screen's. The attachment helpers attach to
 * whatever framebuffer GL has bound, so the framebuffer must be bound before they are called.
 * bindDraw and bindRead go straight to GL for blits without touching the tracked state.
 */
package com.rr.core;

import com.rr.Screen;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class FBO extends NativeW {
    /**
     * Used for every attachment's storage, for the viewport in bind and for both rectangles in
     * blit.
     */
    private final int m_width;
    private final int m_height;
    /**
     * Kept in the order added; getColorAttachment indexes by that order, not by the attachment
     * number, so adding attachment 2 first makes it index 0.
     */
    private final List<Texture> m_colorAttachments = new ArrayList<>();
    private Texture m_depthAttachment;

    /**
     * Shared by all framebuffers; null stands for the window's default framebuffer.
     */
    private static FBO bound = null;

    public FBO(int width, int height) {
        super(GL30.glGenFramebuffers());
        m_depthAttachment = null;
        m_width = width;
        m_height = height;
        registerInstance(0);
    }

    public Texture addColorAttachmentTexture(int attachment) {
        Texture texture = new Texture(m_width, m_height);
        texture.setColorAttachment(attachment);
        m_colorAttachments.add(texture);
        return texture;
    }

    public Texture setDepthAttachmentTexture() {
        Texture texture = new Texture(m_width, m_height);
        texture.setDepthAttachment();
        m_depthAttachment = texture;
        return texture;
    }

    /**
     * Always attaches as colour attachment 0; the renderbuffer is bound only while its storage is
     * allocated, with 8 samples when multisampled.
     */
    public RenderBuffer setColorBuffer(boolean multisampled) {
        RenderBuffer buffer = new RenderBuffer();
        buffer.bind();
        if (multisampled)
            GL30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, 8, GL11.GL_RGBA8, m_width, m_height);
        else
            GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL11.GL_RGBA8, m_width, m_height);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_RENDERBUFFER, buffer.getId());
        buffer.unbind();
        return buffer;
    }

    /**
     * Multisampled storage asks for 24-bit depth, while the single-sample case passes the unsized
     * depth format and lets the driver pick the precision.
     */
    public RenderBuffer setDepthBuffer(boolean multisampled) {
        RenderBuffer buffer = new RenderBuffer();
        buffer.bind();
        if (multisampled)
            GL30.glRenderbufferStorageMultisample(GL30.GL_RENDERBUFFER, 8, GL14.GL_DEPTH_COMPONENT24, m_width, m_height);
        else
            GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL11.GL_DEPTH_COMPONENT, m_width, m_height);
        GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL30.GL_RENDERBUFFER, buffer.getId());
        buffer.unbind();
        return buffer;
    }

    /**
     * Example: (0, 2) makes fragment outputs 0 and 1 write to colour attachments 0 and 2; an empty
     * call leaves the draw buffers unchanged.
     */
    public void specifyColorAttachments(int... attachments) {
        if (attachments.length == 0)
            return;
        // All listed attachments are drawn to at once
        IntBuffer buffers = BufferUtils.createIntBuffer(attachments.length);
        for (int attachment : attachments)
            buffers.put(GL30.GL_COLOR_ATTACHMENT0 + attachment);
        // Flipping sets the limit to the count written so glDrawBuffers reads exactly those
        // entries.
        buffers.flip();
        GL20.glDrawBuffers(buffers);
    }

    public void bind() {
        bind(-1);
    }

    /**
     * The value -1 keeps the current draw buffer setting; any other value selects that single
     * colour attachment after the framebuffer is bound.
     */
    public void bind(int colorAttachment) {
        bind(this);
        if (colorAttachment != -1)
            GL11.glDrawBuffer(GL30.GL_COLOR_ATTACHMENT0 + colorAttachment);
    }

    /**
     * Binds only the draw target, leaving the tracked bound field and the viewport as they were.
     */
    public void bindDraw() {
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, m_id);
    }

    public void unbindDraw() {
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, 0);
    }

    public void bindRead() {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, m_id);
    }

    public void unbindRead() {
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, 0);
    }

    /**
     * Returns to the window's framebuffer and a screen-sized viewport.
     */
    public static void unbind() {
        bind(null);
    }

    public void draw() {
        // Selects the back buffer as draw target, which applies to whichever framebuffer is bound
        // at the time.
        GL11.glDrawBuffer(GL11.GL_BACK);
    }

    /**
     * Depth can only be blitted with GL_NEAREST; the sizes are equal, so nothing is filtered.
     */
    public void blit(boolean depth) {
        // Copies from the current read framebuffer to the current draw framebuffer, so bindRead
        // and bindDraw must be set first; both rectangles use this framebuffer's size.
        GL30.glBlitFramebuffer(0, 0, m_width, m_height, 0, 0, m_width, m_height, GL11.GL_COLOR_BUFFER_BIT | (depth ? GL11.GL_DEPTH_BUFFER_BIT : 0), GL11.GL_NEAREST);
    }

    @Override
    public boolean isBound() {
        return bound == this;
    }

    @Override
    public void dispose() {
        GL30.glDeleteFramebuffers(m_id);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof FBO) {
            FBO fbo = (FBO) obj;
            return fbo.m_id == m_id;
        }
        return false;
    }

    public Texture getColorAttachment(int attachment) {
        return m_colorAttachments.get(attachment);
    }

    public Texture getDepthAttachment() {
        return m_depthAttachment;
    }

    private static void bind(FBO fbo) {
        if (bound != fbo) {
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo == null ? 0 : fbo.m_id);
            // Example: binding a 512 by 256 framebuffer sets the viewport to 0, 0, 512, 256;
            // unbinding restores the screen's width and height.
            GL11.glViewport(0, 0, fbo == null ? Screen.getWidth() : fbo.m_width, fbo == null ? Screen.getHeight() : fbo.m_height);
            bound = fbo;
        }
    }
}
