package com.rr.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.lwjgl.opengl.GL11.*;

import org.junit.Test;

import com.rr.GLGame;
import com.rr.graphics.GLState;

public class FBOTest {

	@Test
	public void framebuffersRenderOffScreenAndBlit() {
		GLGame.run(() -> {
			FBO fbo = new FBO(16, 16);
			fbo.bind();
			Texture colour = fbo.addColorAttachmentTexture(0);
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
			fbo.blit(false);
			target.unbindDraw();
			target.bindRead();
			assertEquals(0xff0000, GLGame.pixel(8, 8));
			target.unbindRead();

			FBO.unbind();
			assertFalse(target.isBound());
			assertEquals(0x000000, GLGame.pixel(8, 8));
			glClearColor(0, 0, 0, 1);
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
