/*
 * Creates the display alone, outside GLGame, with only esProfile set, and checks that the context
 * reports an OpenGL ES version; finally always destroys the display.
 */
package com.rr;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.lwjgl.opengl.Display;

public class ScreenTest {

	@Test
	public void anEsContextIsCreatedWithTheDefaultContextSettings() {
		RunConfiguration config = new RunConfiguration();
		config.context.esProfile = true;
		Debug.config = Debug.AppMode.IGNORE;
		Screen.init(config);
		Screen.create();
		try {
			assertTrue(Display.isCreated());
			assertTrue(RunConfiguration.Context.getGLVersion().startsWith("OpenGL ES"));
		} finally {
			Screen.destroy();
		}
	}
}
