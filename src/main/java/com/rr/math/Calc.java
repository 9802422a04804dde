/*
 * Static float helpers over java.lang.Math: trigonometry, powers, min and max, rounding, clamping,
 * a positive modulus, and several interpolation schemes, including weighting a value across a
 * triangle.
 */
package com.rr.math;

public abstract class Calc
{
	public static final float PI = (float)Math.PI;
	
	public static float sin(float f) { return (float)Math.sin(f); }
	
	public static float asin(float f) { return (float)Math.asin(f); }
	
	public static float cos(float f) { return (float)Math.cos(f); }

	public static float acos(float f) { return (float)Math.acos(f); }
	
	public static float tan(float f) { return (float)Math.tan(f); }
	
	public static float atan(float f) { return (float)Math.atan(f); }

	public static float atan2(float y, float x) { return (float)Math.atan2(y, x); }

	public static float cot(float f) { return (float)(1D / Math.tan(f)); }
	
	public static float pow(float b, float e) { return (float)Math.pow(b, e); }
	
	public static float sqrt(float f) { return (float)Math.sqrt(f); }
	
	public static int max(int f0, int f1)
	{ return (f0>f1) ? f0 : f1; }
	
	public static int min(int f0, int f1)
	{ return (f0<f1) ? f0 : f1; }
	
	public static float max(float f0, float f1)
	{ return (f0>f1) ? f0 : f1; }
	
	public static float min(float f0, float f1)
	{ return (f0<f1) ? f0 : f1; }
	
	/**
	 * Needs at least one value, because fs[0] is read before the loop.
	 */
	public static float max(float... fs)
	{
		float result = fs[0];
		for(int i=1;i<fs.length;i++)
		{
			if(fs[i] > result)
				result = fs[i];
		}
		return result;
	}
	
	public static float min(float... fs)
	{
		float result = fs[0];
		for(int i=1;i<fs.length;i++)
		{
			if(fs[i] < result)
				result = fs[i];
		}
		return result;
	}
	
	public static float radians(float deg) {return deg / 180.f * PI;}
	public static float degrees(float rad) {return rad / PI * 180.f;}
	public static float abs(float f) {return Math.abs(f);}
	
	public static float sign(float f)
	{
		// Zero has no direction, so it gives 0 rather than 0 / 0.
		return (f == 0) ? 0 : f / abs(f);
	}
	
	public static float cap(float f, float min, float max)
	{
		return (f<min) ? min : (f>max) ? max : f;
	}
	
	public static int floor(float f)
	{
		return (int) Math.floor(f);
	}
	
	public static int ceil(float f)
	{
		return (int) Math.ceil(f);
	}
	
	/** returns the positive modulus */
	public static int modabs(int i, int range)
	{
		// Java's % keeps the sign of the dividend, so a negative remainder is shifted up by range:
		// modabs(-7, 5) gives -2 + 5 = 3, and modabs(-10, 5) gives 0.
		return (i>=0) ? i%range : (i%range==0) ? 0 : i%range+range;
	}
	
	public static float interpolateLinear(float left, float right, float blend)
	{
		// Blend is clamped to 0..1 first, so the result never leaves the span between left and
		// right.
		blend = cap(blend, 0.f, 1.f);
		return left * (1 - blend) + right * blend;
	}
	
	public static float interpolateCos(float left, float right, float blend)
	{
		// The weight follows half a cosine wave, easing in near both ends: blend 0.5 gives angle
		// PI/2 and weight 0.5. Blend is not clamped here.
		final float angle = blend * PI;	
		final float weight = 0.5f * (1.f - cos(angle));
		
		return left * (1 - weight) + right * weight;	
	}
	
	/**
	 * Projects triangle a, b, c and point (x, y) onto the xy plane, solves the barycentric weights
	 * u, v, w, and returns the z values weighted by them. For a=(0,0), b=(1,0), c=(0,1) and point
	 * (0.25, 0.5), this gives v 0.25, w 0.5 and u 0.25. If the three corners lie on one line,
	 * denom is zero.
	 */
	public static float barycentric(float ax, float ay, float az, float bx, float by, float bz, float cx, float cy, float cz, float x, float y)
	{
		float x0 = bx - ax;
		float y0 = by - ay;
		float x1 = cx - ax;
		float y1 = cy - ay;
		float x2 = x - ax;
		float y2 = y - ay;
		
		float d00 = x0 * x0 + y0 * y0;
		float d01 = x0 * x1 + y0 * y1;
		float d11 = x1 * x1 + y1 * y1;
		float d20 = x2 * x0 + y2 * y0;
		float d21 = x2 * x1 + y2 * y1;
		float denom = d00 * d11 - d01 * d01;
		
		float v = (d11 * d20 - d01 * d21) / denom;
		float w = (d00 * d21 - d01 * d20) / denom;
		float u = 1f - v - w;
		
		return u * az + v * bz + w * cz;
	}
	
	public static float triangleInterpolation(float x1, float y1, float value1,
								float x2, float y2, float value2,
								float x3, float y3, float value3,
								float x, float y)
	{
		float distance1 = sqrt((x1 - x) * (x1 - x) + (y1 - y) * (y1 - y));
		float distance2 = sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y));
		float distance3 = sqrt((x3 - x) * (x3 - x) + (y3 - y) * (y3 - y));
		
		float distanceSum = distance1 + distance2 + distance3;
		float biggest = max(distance1, distance2, distance3);
		
		// Each weight is the largest distance minus that corner's distance, divided by the sum of
		// the distances. Distances 1, 2, 3 give 2/6, 1/6 and 0, so the farthest corner never
		// counts.
		distance1 = biggest - distance1;
		distance2 = biggest - distance2;
		distance3 = biggest - distance3;
		
		distance1 /= distanceSum;
		distance2 /= distanceSum;
		distance3 /= distanceSum;

		return distance1 * value1 + distance2 * value2 + distance3 * value3;
	}
}
