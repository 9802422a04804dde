/*
 * Pairs a time with a joint transform. The getters return the transform's own position, rotation
 * and scale objects, not copies.
 */
package com.rr.graphics.p3d.animation;

import com.rr.math.Quaternion;
import com.rr.math.Vector3;

public class Keyframe
{
	private final JointTransform transform;
	private final float time;
	
	public Keyframe(float time, JointTransform transform)
	{
		this.time = time;
		this.transform = transform;
	}

	public Vector3 getPosition()
	{
		return transform.position;
	}

	public Quaternion getRotation()
	{
		return transform.rotation;
	}

	public Vector3 getScale()
	{
		return transform.scale;
	}

	public float getTime()
	{
		return time;
	}
}
