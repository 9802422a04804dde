/*
 * Keeps a fixed-size array of keyframes for one joint and finds the pair around a given time.
 * Every slot must be set, in rising time order.
 */
package com.rr.graphics.p3d.animation;

public class JointAnimation
{
	private final Keyframe[] keyframes;
	
	public JointAnimation(int length)
	{
		keyframes = new Keyframe[length];
	}

	public void setFrame(int index, Keyframe keyframe)
	{
		keyframes[index] = keyframe;
	}

	/**
	 * With keyframe times 0, 1 and 2, time 1.5 gives keyframes 1 and 2. Any time past 2 gives the
	 * last keyframe for both, and below 0 the first.
	 */
	public Keyframe getPreviousKeyframe(float time)
	{
		for(int i=0;i<keyframes.length;i++)
		{
			if(keyframes[i].getTime() > time)
			{
				if(i == 0)
					return keyframes[i];
				else
					return keyframes[i-1];
			}
		}

		return keyframes[keyframes.length - 1];
	}

	public Keyframe getNextKeyframe(float time)
	{
		for(int i=0;i<keyframes.length;i++)
		{
			if(keyframes[i].getTime() > time)
				return keyframes[i];
		}

		return keyframes[keyframes.length - 1];
	}
}
