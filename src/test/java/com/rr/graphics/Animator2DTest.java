/*
 * Steps an Animator2D through a looping clip and a held one, then checks the rect it writes into a
 * sprite.
 */
package com.rr.graphics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.rr.math.Color4;
import com.rr.math.IntRect;

public class Animator2DTest {

	@Test
	public void animatorStepsTheSpriteRectThroughItsFramesLoopingOrHolding() {
		Sprite sprite = new Sprite(null, new IntRect(0, 0, 16, 16), Color4.WHITE);
		Animator2D animator = new Animator2D();
		animator.addAnimation("walk", 32, 0, 16, 4, 4, true, true);
		animator.addAnimation("fall", 0, 16, 16, 3, 6, false, false);

		animator.update(0.6f);
		animator.apply(sprite);
		// At 4 frames a second over 4 frames, 0.6 s is 2.4 frames, so frame 2 and x = 32 + 2 × 16.
		assertEquals(32 + 2 * 16, sprite.rect.position.x);
		assertEquals(16, sprite.rect.size.x);

		animator.update(0.5f);
		animator.apply(sprite);
		// 1.1 s passes the 1 s clip and wraps to 0.1 s, which is frame 0.
		assertEquals(32, sprite.rect.position.x);
		// A step of more than a whole clip wraps as often as it needs: 0.1 + 2.5 s is 0.6 s in.
		animator.update(2.5f);
		animator.apply(sprite);
		assertEquals(32 + 2 * 16, sprite.rect.position.x);

		animator.setAnimation("fall");
		// At 6 frames a second, 0.2 s is frame 1, and fall steps downward in y starting from 16.
		animator.update(0.2f);
		animator.apply(sprite);
		assertEquals(16 + 16, sprite.rect.position.y);
		animator.update(5);
		animator.apply(sprite);
		// Without looping, 5 s holds the last of the 3 frames, frame 2; x is fall's starting x of
		// 0.
		assertEquals(16 + 2 * 16, sprite.rect.position.y);
		assertEquals(0, sprite.rect.position.x);
	}
}
