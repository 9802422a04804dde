/*
 * Exercises FBO on the shared game thread: drawing into a colour texture attachment, blitting
 * colour and depth from a read-bound framebuffer to a draw-bound one, and GLState's capability
 * switches. Each check reads results back with glReadPixels from whichever framebuffer is bound
 * for reading. Every test puts back the clear colour and depth it changed, so later tests on the
 * same context start from black and depth 1.
 */
package com.rr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lwjgl.opengl.GL11.*;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL30;

import com.rr.GLGame;
import com.rr.graphics.GLState;

public class FBOTest {

	@Test
	public void framebuffersRenderOffScreenAndBlit() {
		GLGame.run(() -> {
			FBO fbo = new FBO(16, 16);
			fbo.bind();
			Texture colour = fbo.addColorAttachmentTexture(0);
			// Left without depth, so only the colour attachment is cleared and then read at (8,
			// 8).
			fbo.setDepthBuffer(false);
			assertTrue(fbo.isBound());
			glClearColor(1, 0, 0, 1);
			glClear(GL_COLOR_BUFFER_BIT);
			assertEquals(0xff0000, GLGame.pixel(8, 8));
			assertEquals(colour, fbo.getColorAttachment(0));

			FBO target = new FBO(16, 16);
			target.bind();
			target.setColorBuffer(false);
			glClearColor(0, 0, 0, 1);
			glClear(GL_COLOR_BUFFER_BIT);
			fbo.bindRead();
			target.bindDraw();
			// blit copies from the read binding into the draw binding; false leaves depth out of
			// the copy.
			fbo.blit(false);
			target.unbindDraw();
			target.bindRead();
			assertEquals(0xff0000, GLGame.pixel(8, 8));
			target.unbindRead();

			// Once FBOs are unbound, reads come from the default framebuffer. The game cleared it
			// to black before this body ran, so seeing black shows the red clears never reached
			// the screen.
			FBO.unbind();
			assertFalse(target.isBound());
			assertEquals(0x000000, GLGame.pixel(8, 8));
			glClearColor(0, 0, 0, 1);
		});
	}

	@Test
	public void depthTexturesCompleteAFramebufferAndBlitWithDepth() {
		GLGame.run(() -> {
			FBO fbo = new FBO(16, 16);
			fbo.bind();
			fbo.addColorAttachmentTexture(0);
			fbo.setDepthAttachmentTexture();
			assertEquals(GL30.GL_FRAMEBUFFER_COMPLETE, GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER));
			glClearColor(0, 0, 1, 1);
			// 0.25 differs from the default of 1, so reading 0.25 back from the target after the
			// blit proves that depth was copied.
			glClearDepth(0.25);
			glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

			FBO target = new FBO(16, 16);
			target.bind();
			target.setColorBuffer(false);
			target.setDepthAttachmentTexture();
			FBO.unbind();
			fbo.bindRead();
			target.bindDraw();
			// true copies depth as well. glGetError straight afterwards shows the blit with both
			// colour and depth raised no error.
			fbo.blit(true);
			assertEquals(GL_NO_ERROR, glGetError());
			target.unbindDraw();
			target.bindRead();
			assertEquals(0x0000ff, GLGame.pixel(8, 8));
			FloatBuffer depth = BufferUtils.createFloatBuffer(1);
			glReadPixels(8, 8, 1, 1, GL_DEPTH_COMPONENT, GL_FLOAT, depth);
			assertEquals(0.25f, depth.get(0), 0.001f);
			target.unbindRead();
			glClearColor(0, 0, 0, 1);
			glClearDepth(1);
		});
	}

	@Test
	public void glStateSwitchesCapabilities() {
		GLGame.run(() -> {
			GLState.setDepth(true);
			GLState.setAlpha(true);
			GLState.setCulling(true);
			assertTrue(glIsEnabled(GL_DEPTH_TEST) && glIsEnabled(GL_BLEND) && glIsEnabled(GL_CULL_FACE));
			GLState.setDepth(false);
			GLState.setAlpha(false);
			GLState.setCulling(false);
			assertFalse(glIsEnabled(GL_DEPTH_TEST) || glIsEnabled(GL_BLEND) || glIsEnabled(GL_CULL_FACE));
			GLState.setWireframe(true);
			assertEquals(GL_LINE, glGetInteger(GL_POLYGON_MODE));
			GLState.setWireframe(false);
		});
	}
}
