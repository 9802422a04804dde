/*
 * Holds one animation clip. It stores per-joint keyframe tracks keyed by joint sid, a length in
 * the same units as the keyframe times, and a looping flag that starts true.
 */
package com.rr.graphics.p3d.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Animation
{
	private boolean looping = true;
	private final Map<String, JointAnimation> jointAnims = new HashMap<>();
	private float length;
	
	public Animation() {}

	public void addJointAnimation(String jointSid, JointAnimation anim)
	{
		jointAnims.put(jointSid, anim);
	}

	public void setLength(float length)
	{
		this.length = length;
	}

	public float getLength()
	{
		return length;
	}

	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}

	public boolean isLooping()
	{
		return looping;
	}

	/**
	 * Returns the map's live key view, so tracks added later still show up in it.
	 */
	public Set<String> listJointNames()
	{
		return jointAnims.keySet();
	}

	public JointAnimation getJointAnimation(String name)
	{
		return jointAnims.get(name);
	}
}
