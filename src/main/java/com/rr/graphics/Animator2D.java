package com.rr.graphics;

import com.rr.math.Vector2i;

import java.util.HashMap;
import java.util.Map;

/**
 * Steps a sprite's texture rect through frames laid out in a row or a column of one sheet, timed
 * by a per-animator clock.
 */
public final class Animator2D
	{
	public static final class Animation
		{
		// name
		String   m_name;
		// animation start position
		Vector2i m_origin;
		// animation spritesheet stride
		int      m_stride;
		// animation length in frames
		int      m_length;
		// playback framerate
		int      m_fps;
		// loop the animation
		boolean  m_loop;
		// animate to the right, otherwise downwards
		boolean  m_right;
		}

	private final Map<String, Animation> m_animations;
	private String                       m_current;

	private float                        m_timer;
	private final Vector2i               m_texPosition;

	/** Animator constructor. */
	public Animator2D()
		{
		m_animations = new HashMap<String, Animation>();
		m_current = null;

		m_texPosition = new Vector2i();
		}

	/**
	 * Set an animation.
	 * @param name - name of the animation to play.
	 */
	public void setAnimation(final String name)
		{
		// Re-selecting the current animation is a no-op, so a running animation is not restarted.
		// A null name throws here.
		if (!name.equals(m_current))
			{
			m_current = name;
			// Only non-looping animations restart from zero. Looping ones keep the old timer. An
			// unknown name still becomes current, and update then leaves the position alone.
			if (m_animations.get(name) != null && !m_animations.get(name).m_loop)
				{
				m_timer = 0;
				}
			}
		}

	/**
	 * Add an animation to the animator.
	 * @param name - name of the animation.
	 * @param originX - horizontal position of the first sprite in the animation.
	 * @param originY - vertical position of the first sprite in the animation.
	 * @param stride - stride between consequetive sprites in the animation.
	 * @param length - animation length in sprites.
	 * @param fps - framerate of the animation.
	 * @param loop - enable or disable looping.
	 * @param right - animate to the right or below the initial position.
	 */
	public void addAnimation(final String name, final int originX, final int originY, final int stride, final int length, final int fps, final boolean loop, final boolean right)
		{
		Animation anim = new Animation();
		anim.m_name = name;
		anim.m_origin = new Vector2i(originX, originY);
		anim.m_stride = stride;
		anim.m_length = length;
		anim.m_fps = fps;
		anim.m_loop = loop;
		anim.m_right = right;

		// A second animation with the same name replaces the first.
		m_animations.put(name, anim);

		// The first animation added becomes current, so update has something to play without a
		// setAnimation call.
		if (m_current == null)
			{
			m_current = name;
			}
		}

	/** Updates the animator and prepares it for drawing. */
	public void update(float dt)
		{
		if (m_animations.isEmpty())
			{
			return;
			}

		// The timer advances even when the current name has no animation.
		m_timer += dt;

		Animation anim = m_animations.get(m_current);
		if (anim == null)
			{
			return;
			}

		// Duration in seconds, e.g. 8 frames at 16 fps gives 0.5.
		float animLength = (float) anim.m_length / anim.m_fps;
		if (m_timer >= animLength)
			{
			if (anim.m_loop)
				{
				// Wrapping instead of zeroing keeps the overshoot, so frame timing stays even
				// across wraps, however many clip lengths the step covers.
				m_timer %= animLength;
				}
			else
				{
				// Holds on the start of the last frame, e.g. 0.5 - 0.5/8 = 0.4375, which maps to
				// frame 7 of 8.
				m_timer = animLength - (animLength / anim.m_length);
				}
			}

		// find the frame the animator is currently playing; the held time can come out a hair
		// short of the last frame (1.9999 for 3 frames at 6 fps), so a held clip takes it outright
		int frameIndex = (int) (m_timer / animLength * anim.m_length);
		if (!anim.m_loop && m_timer >= animLength - (animLength / anim.m_length))
			{
			frameIndex = anim.m_length - 1;
			}

		int textureX = anim.m_origin.x;
		int textureY = anim.m_origin.y;

		if (anim.m_right)
			{
			// Stride is the pixel step between frames, e.g. origin x 32, stride 16, frame 3 gives
			// x 80.
			textureX += frameIndex * anim.m_stride;
			}
		else
			{
			textureY += frameIndex * anim.m_stride;
			}

		m_texPosition.set(textureX, textureY);
		}

	/**
	 * Applies the animator to a Sprite object.
	 * @param sprite - a Sprite to animate.
	 */
	public void apply(Sprite sprite)
		{
		// Only the position changes; the sprite keeps its own size, so every frame must match it.
		sprite.rect.set(m_texPosition.x, m_texPosition.y, sprite.rect.size.x, sprite.rect.size.y);
		}
	}
