/*
 * Drives an Animator over the skinned model from strip.dae and reads joint 1's z rotation after
 * each step as animations play, loop, blend and stop at their end. The model has to be created
 * inside GLGame.run. Each update advances the animator's clock, so every asserted angle depends on
 * the order and size of the update calls before it.
 */
package com.rr.graphics.p3d.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.rr.GLGame;
import com.rr.math.Matrix4;
import com.rr.res.ResourceLoader;
import com.rr.res.collada.ColladaLoader;

public class AnimatorTest {

	static AnimatedModel model;

	/**
	 * Reads joint 1's z Euler angle in degrees as getRotation returns it. Taking the absolute
	 * value keeps the check independent of which way the arm turns.
	 */
	static float armAngle() {
		return Math.abs(model.getSkeleton().getJointTransforms()[1].getRotation().z);
	}

	@Test
	public void animatorPlaysLoopsHoldsAndBlendsOnASkeleton() {
		ResourceLoader loader = new ResourceLoader(ColladaLoader.class);
		// The lambda hands the created model back through the static field, which armAngle also
		// reads.
		GLGame.run(() -> model = (AnimatedModel) ColladaLoader.loadModel(loader, "strip.dae").createModel());
		Animation loop = ColladaLoader.loadAnimation(loader, "strip.dae");
		// Loaded a second time so that turning looping off for hold leaves the loop animation
		// looping.
		Animation hold = ColladaLoader.loadAnimation(loader, "strip.dae");
		hold.setLooping(false);

		Animator animator = new Animator(model);
		animator.addAnimation("loop", loop);
		animator.addAnimation("hold", hold);
		animator.setAnimation("loop");

		// At the bind pose every joint's transform cancels its inverse bind matrix.
		animator.update(0);
		for (Matrix4 transform : model.getSkeleton().getJointTransforms())
			for (int i = 0; i < 16; i++)
				assertEquals(Matrix4.IDENTITY.elements[i], transform.elements[i], 1e-5);

		// The one-second loop wraps, so 1.5 s lands at 0.5 s, halfway along the arm's 0 to 90
		// degree turn, which gives 45.
		animator.update(1.5f);
		assertEquals(45, armAngle(), 1e-2);

		animator.setAnimation("hold");
		assertEquals("hold", animator.getCurrentAnimation());
		animator.update(0.1f);
		// Halfway through the 0.2 s blend from loop (54 degrees) to hold (9 degrees).
		assertEquals(31.5f, armAngle(), 1e-2);
		// Blending two rotations leaves the joint's scale at 1.
		assertEquals(1, model.getSkeleton().getJointTransforms()[1].getScale().x, 1e-3);
		animator.update(0.2f);
		// The blend has ended and hold now sits at 0.1 + 0.2 = 0.3 s, so the arm is at 0.3 × 90 =
		// 27 degrees.
		assertEquals(27, armAngle(), 1e-2);
		animator.update(1);
		// Hold reaches 1.3 s, but because it does not loop it stays on its last keyframe at 90
		// degrees.
		assertEquals(90, armAngle(), 1e-2);
	}
}
