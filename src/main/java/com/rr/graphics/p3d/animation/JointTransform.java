/*
 * Holds a keyframe pose's position, rotation and scale as given; the references are stored as
 * passed, so later changes to those objects show through.
 */
package com.rr.graphics.p3d.animation;

import com.rr.math.Quaternion;
import com.rr.math.Vector3;

/**
 * A joint's pose in its parent's space at one keyframe.
 */
public class JointTransform
{
	final Vector3 position;
	final Quaternion rotation;
	final Vector3 scale;
	
	public JointTransform(Vector3 position, Quaternion rotation, Vector3 scale)
	{
		this.position = position;
		this.rotation = rotation;
		this.scale = scale;
	}
}
