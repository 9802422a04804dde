package com.rr;

import org.lwjgl.Sys;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;

/**
 * Application Run Configuration class.
 *
 */
public class RunConfiguration {

	/**
	 * Defaults request an OpenGL 3.3 forward-compatible core profile.
	 */
	public static class Context {

		public int versionMajor = 3;
		public int versionMinor = 3;

		public boolean forwardCompat = true;
		public boolean coreProfile = true;

		public boolean esProfile = false;

		/** Returns GL draw version. */
		public static String getGLVersion() {
			// glGetString needs a current GL context, so call these only after the window exists.
			return GL11.glGetString(GL11.GL_VERSION);
		}

		/** Returns GLSL (OpenGL Shading Language) version. */
		public static String getGLSLVersion() {
			return GL11.glGetString(GL20.GL_SHADING_LANGUAGE_VERSION);
		}

		/** Returns LWJGL version. */
		public static String getLWJGLVersion() {
			return Sys.getVersion();
		}
	}

	/** Default width of window. */
	public int screenWidth = 800;

	/** Default height of window. */
	public int screenHeight = 600;

	/** Title at the top of screen window. */
	public String windowTitle = null;

	/** Screen resizable? */
	public boolean windowResizable = false;

	/** Frames per second cap to limit possible fps count. */
	public int fpsCap = 0;

	/** Anti-aliasing sample count. Default 0. */
	public int samples = 0;

	/** Whether to use a Swing window. */
	public boolean swing = false;

	/** App mode. */
	public Debug.AppMode mode = Debug.AppMode.DEBUG;

	/** OpenGL version context. */
	public Context context = new Context();

}
