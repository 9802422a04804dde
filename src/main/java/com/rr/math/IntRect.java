/*
 * An integer rectangle stored as corner position plus size, where y grows downward, so top is
 * position.y. It can be copied or reset in place.
 */
package com.rr.math;

public final class IntRect
{
	public Vector2i position, size;
	
	public IntRect()
	{
		position = new Vector2i();
		size = new Vector2i();
	}
	
	public IntRect(int width, int height)
	{ this(0, 0, width, height); }
	
	public IntRect(int x, int y, int width, int height)
	{
		this.position = new Vector2i(x, y);
		this.size = new Vector2i(width, height);
	}
	
	public IntRect(IntRect rect)
	{
		this(rect.position.x, rect.position.y, rect.size.x, rect.size.y);
	}
	
	public void set(IntRect rect)
	{
		set(rect.position.x, rect.position.y, rect.size.x, rect.size.y);
	}
	
	public void set(int x, int y, int width, int height)
	{
		this.position.set(x, y);
		this.size.set(width, height);
	}
	
	/**
	 * The test is half-open: the left and top edges belong to the rectangle, the right and bottom
	 * edges do not. A 4x4 rectangle at 0,0 holds x from 0 to 3.
	 */
	public boolean containsPoint(int x, int y)
	{
		// top() is the smaller y here, bottom() the larger one
		if(x >= left()
		&& x < right()
		&& y >= top()
		&& y < bottom())
			return true;

		return false;
	}
	
	public int left() { return position.x; }
	public int right() { return position.x + size.x; }
	public int bottom() { return position.y + size.y; }
	public int top() { return position.y; }

	@Override public String toString()
	{
		return "IntRect { "+position.x+" , "+position.y+" ,\n"+size.x+" , "+size.y+" }";
	}
}
