/*
 * Wraps a packed ARGB int with alpha in the top byte. It converts to and from float components, a
 * Vector4 in r, g, b, a order, and an AWT Color.
 */
package com.rr.math;

import java.awt.Color;

public final class Color4
{
	public static final Color4 BLACK = new Color4(0xff000000);
	public static final Color4 WHITE = new Color4(0xffffffff);
	public static final Color4 PINK = new Color4(0xffff00ff);
	public static final Color4 RED = new Color4(0xffff0000);
	
	/** ARGB [0..255] */
	public int hex;

	public Color4() { hex = 0; }
	public Color4(int hex) { this.hex = hex; }
	/**
	 * Each float is scaled by 255 and truncated, so 0.5 gives 127.
	 */
	public Color4(float r, float g, float b, float a) { this((int)(r * 255), (int)(g * 255), (int)(b * 255), (int)(a * 255)); }
	
	/**
	 * Channels are shifted without masking, so each must be within 0..255 or it spills into the
	 * next channel.
	 */
	public Color4(int r, int g, int b, int a)
	{ hex = (a<<24) | (r<<16) |( g<<8) |(b<<0); }
	
	public Color4(Vector4 v)
	{
		this(v.x, v.y, v.z, v.w);
	}

	public Color4(Color4 color)
	{
		this(color.hex);
	}

	public Vector4 toVector()
	{
		int a = (hex>>24)&0xff;
		int r = (hex>>16)&0xff;
		int g = (hex>>8)&0xff;
		int b = (hex>>0)&0xff;

		return new Vector4(r / 255f, g / 255f, b / 255f, a / 255f);
	}

	public Color getColor()
	{
		int a = (hex>>24)&0xff;
		int r = (hex>>16)&0xff;
		int g = (hex>>8)&0xff;
		int b = (hex>>0)&0xff;
		
		return new Color(r, g, b, a);
	}
	
	public static int toHex(float r, float g, float b, float a)
	{
		return ((int)(a * 255)<<24) | ((int)(r * 255)<<16) | ((int)(g * 255)<<8) | ((int)(b * 255) << 0);
	}
	
	public static int brightness(int hex, float brightness)
	{
		int a = (hex>>24)&0xff;
		int r = (hex>>16)&0xff;
		int g = (hex>>8)&0xff;
		int b = (hex>>0)&0xff;
		
		// Alpha is kept while r, g and b are scaled and truncated. The factor must keep each
		// channel at or below 255.
		return (a<<24) | ((int)(brightness * r)<<16) | ((int)(brightness * g)<<8) | ((int)(brightness * b) << 0);
	}
}
