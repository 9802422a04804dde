package com.rr.graphics;

import com.rr.Debug;
import com.rr.math.Color4;
import com.rr.math.Vector4;

import static org.lwjgl.opengl.GL11.*;
import static org.lwjgl.opengl.GL13.GL_MULTISAMPLE;

/** This class is a helper class for OpenGL state. */
public final class GLState
	{
	/** Prints any current OpenGL error. */
	public static void printError()
		{
		// glGetError returns one error flag per call, so further pending errors stay queued for
		// later calls.
		final int error = glGetError();
		if (error != GL_NO_ERROR)
			{
			Debug.warning("GL Error occured with error code " + error);
			}
		}

	/** Performs a glFinish(). */
	public static void finish()
		{
		// Blocks until every OpenGL command issued so far has completed.
		glFinish();
		}

	/** Sets the current viewport. */
	public static void setViewport(int x, int y, int width, int height)
		{
		glViewport(x, y, width, height);
		}

	/**
	 * Sets glClearColour.
	 * @param color - Rayrun Color4
	 */
	public static void setClearColor(Color4 color)
		{
		final Vector4 v = color.toVector();
		glClearColor(v.x, v.y, v.z, v.w);
		}

	/**
	 * Sets glClearColour.
	 * @param r - red clear color
	 * @param g - green clear color
	 * @param b - blue clear color
	 * @param a - alpha clear color
	 */
	public static void setClearColor(float r, float g, float b, float a)
		{
		glClearColor(r, g, b, a);
		}

	/**
	 * Enables or disables GL_DEPTH_TEST.
	 * @param depth - test and write to the depth buffer.
	 */
	public static void setDepth(final boolean depth)
		{
		setTarget(depth, GL_DEPTH_TEST);
		}

	/**
	 * Enables or disables GL_BLEND.
	 * @param alpha - enable alpha blending.
	 */
	public static void setAlpha(final boolean alpha)
		{
		// The blend function is set even when disabling. It is ordinary straight-alpha blending:
		// source times alpha plus destination times one minus alpha.
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		setTarget(alpha, GL_BLEND);
		}

	/**
	 * Enables or disabled GL_CULL_FACE and glCullFace.
	 * @param cull - cull back faces.
	 */
	public static void setCulling(final boolean cull)
		{
		// Always culls back faces. Winding order decides which faces survive.
		glCullFace(GL_BACK);
		setTarget(cull, GL_CULL_FACE);
		}

	/**
	 * Enables or disabled GL_MULTISAMPLE.
	 * @param multi - enable multisample anti-aliasing.
	 */
	public static void setMultisample(final boolean multi)
		{
		setTarget(multi, GL_MULTISAMPLE);
		}

	/**
	 * Enables or disables wireframe drawing mode.
	 * @param wire - draw only wireframe.
	 */
	public static void setWireframe(final boolean wire)
		{
		// Applies to both faces; GL_FILL restores normal drawing.
		glPolygonMode(GL_FRONT_AND_BACK, wire ? GL_LINE : GL_FILL);
		}

	/** Sets the state of a particular OpenGL state parameter. */
	private static void setTarget(boolean enable, final int target)
		{
		if (enable)
			{
			glEnable(target);
			}
		else
			{
			glDisable(target);
			}
		}
	}
