package com.rr.graphics;

import com.rr.core.Texture;
import com.rr.math.Color4;
import com.rr.math.IntRect;

/** Represents a rectangular sprite for a SpriteBatch. */
public final class Sprite
	{
	public Texture texture;
	public IntRect rect;
	public Color4  color;

	public boolean flipX = false;
	public boolean flipY = false;

	/** Sprite constructor. */
	public Sprite()
		{
		// With no texture, getPixel returns the colour and SpriteBatch writes texture index -1.
		this(null, null, Color4.WHITE);
		}

	/** Sprite constructor. */
	public Sprite(Color4 color)
		{
		this(null, null, color);
		}

	/** Sprite constructor. */
	public Sprite(Texture texture)
		{
		this(texture, Color4.WHITE);
		}

	/** Sprite constructor. */
	public Sprite(Texture texture, Color4 color)
		{
		// This overload reads the texture size, so the texture must not be null.
		this(texture, new IntRect(0, 0, texture.getSize().x, texture.getSize().y), color);
		}

	/** Sprite constructor. */
	public Sprite(Texture texture, IntRect rect)
		{
		this(texture, rect, Color4.WHITE);
		}

	/** Sprite constructor. */
	public Sprite(Texture texture, IntRect rect, Color4 color)
		{
		this.texture = texture;
		// A null rect becomes an empty one that the check below may size.
		this.rect = rect == null ? new IntRect() : rect;
		this.color = color;

		// The size is filled from the texture only when both width and height are zero.
		if (texture != null && this.rect.size.x == 0 && this.rect.size.y == 0)
			{
			this.rect.size.set(texture.getSize().x, texture.getSize().y);
			}
		}

	/**
	 * Returns the pixel at x, y.
	 * @param x - x coordinate of the pixel.
	 * @param y - y coordinate of the pixel.
	 *
	 * @return 32-bit integer colour.
	 */
	public int getPixel(final int x, final int y)
		{
		// x and y are relative to the rect's position in the texture.
		return texture == null ? color.hex : texture.getPixel(rect.position.x + x, rect.position.y + y);
		}

	/** @return A copy of this Sprite*/
	public Sprite copy()
		{
		// The texture is shared; the rect and colour are new instances.
		return new Sprite(texture, new IntRect(rect), new Color4(color));
		}
	}
