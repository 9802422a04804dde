/*
 * A float rectangle stored as corner position plus size, with y growing upward: bottom is
 * position.y and top is position.y plus the height.
 */
package com.rr.math;

public final class FloatRect
{	
	public Vector2 position, size;
	
	public FloatRect()
	{
		position = new Vector2();
		size = new Vector2();
	}
	
	public FloatRect(float width, float height)
	{ this(0, 0, width, height); }
	
	public FloatRect(float x, float y, float width, float height)
	{
		position = new Vector2(x, y);
		size = new Vector2(width, height);
	}
	
	public void set(float x, float y, float width, float height)
	{
		position.set(x, y);
		size.set(width, height);
	}
	
	public float left() { return position.x; }
	public float right() { return position.x + size.x; }
	public float bottom() { return position.y; }
	public float top() { return position.y + size.y; }
	public float centerX() { return position.x + 0.5f * size.x; }
	public float centerY() { return position.y + 0.5f * size.y; }
	
	/**
	 * Tests overlap with a rectangle given by its left, right, bottom and top edges. The
	 * comparisons are strict, so rectangles that only share an edge do not intersect.
	 */
	public boolean intersects(float left, float right, float bottom, float top)
	{
		if(left() < right 
		&& right() > left
		&& bottom() < top 
		&& top() > bottom)
			return true;

		return false;
	}

	/**
	 * Packs x, y, width and height in that order.
	 */
	public Vector4 toVector4()
	{
		return new Vector4(position.x, position.y, size.x, size.y);
	}

	@Override public String toString()
	{
		return "FloatRect { "+position.x+" , "+position.y+" ,\n"+size.x+" , "+size.y+" }";
	}
}
