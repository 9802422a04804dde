/*
 * Plays named clips on an animated model and writes each joint's resulting transform back into its
 * skeleton. setAnimation picks the clip and update advances its clock. update then samples every
 * joint track between the keyframes around that time and, for a short while after a switch, blends
 * from the clip that was playing before. The sampled local poses are kept in a map by joint sid.
 * calculateAnimationTransforms then walks the joint tree from the root, chaining parent and local
 * transforms. update does nothing until setAnimation has named a registered clip.
 */
package com.rr.graphics.p3d.animation;

import com.rr.Debug;
import com.rr.math.Matrix4;
import com.rr.math.Quaternion;
import com.rr.math.Vector3;

import java.util.HashMap;
import java.util.Map;

public class Animator
{
	private AnimatedModel model;
	/**
	 * Length of a cross-fade between two clips, in the same units as the dt passed to update.
	 */
	private final float lerpDuration = 0.2f;
	
	private String currentAnim, lastAnim;
	/**
	 * animTimer is the current clip's clock, lastTimer the clock of the clip being faded out, and
	 * lerpTimer how far the fade has run.
	 */
	private float animTimer, lastTimer, lerpTimer;
	private Map<String, Animation> animations;
	/**
	 * Last sampled local pose of each joint sid. Entries are removed only by restart, so a joint
	 * the current clip has no track for keeps its earlier pose.
	 */
	private Map<String, Matrix4> poseTransforms;
	
	public Animator(AnimatedModel model)
	{
		this.model = model;
		this.animations = new HashMap<>();
		this.poseTransforms = new HashMap<>();
	}

	public void addAnimation(String name, Animation anim)
	{
		this.animations.put(name, anim);
	}

	public void setAnimation(String name)
	{
		if(name == null)
		{
			currentAnim = null;
			return;
		}
		
		if(!animations.containsKey(name))
		{
			Debug.log("Animation undefined: " + name);
			currentAnim = null;
			return;
		}
		
		// Selecting the clip that is already playing changes nothing, so its clock keeps running.
		if(currentAnim != name && !name.equals(currentAnim))
		{
			lastAnim = currentAnim;
			currentAnim = name;
			
			lastTimer = animTimer;
			animTimer = 0.f;
			
			// A fade still in progress is mirrored: 0.15 of 0.2 elapsed becomes 0.05. The clip
			// that was blended in at 75% then still weighs 75% as the new fade begins.
			if(lerpTimer > 0.f)
				lerpTimer = lerpDuration - lerpTimer;
		}
	}

	public void restart() 
	{ 
		// Keeps the selected clip but plays it from zero, with no fade and no cached poses.
		animTimer = lerpTimer = 0.f; 
		lastAnim = null;
		poseTransforms.clear();
	}

	public void update(float dt)
	{
		if(currentAnim == null || !animations.containsKey(currentAnim))
			return;
		
		animTimer += dt;
		Animation lastAnimation = (lastAnim == null) ? null : animations.get(lastAnim);
		Animation animation = animations.get(currentAnim);
		
		if(animation == null)
			return;
		
		// A zero-length clip is held at time zero. Otherwise a clip past its end wraps if looping
		// (length 2, time 2.3 gives 0.3) or stays on its last frame.
		if(animation.getLength() == 0.f)
			animTimer = 0.f;
		else if(animTimer > animation.getLength())
		{
			if(animation.isLooping())
				animTimer %= animation.getLength();
			else
				animTimer = animation.getLength();
		}
		
		if(lastAnim != null)
		{
			lastTimer += dt;
			if(lastTimer > lastAnimation.getLength())
			{
				if(lastAnimation.isLooping())
					lastTimer %= lastAnimation.getLength();
				else
					lastTimer = lastAnimation.getLength();
			}
			
			lerpTimer += dt;
			// When the fade has run its full length, the old clip is dropped and lerpTimer reset,
			// so later calls sample only the current clip.
			if(lerpTimer >= lerpDuration)
			{
				lerpTimer = 0.f;
				lastAnim = null;
			}
		}
		
		for(String jointName : animation.listJointNames())
		{
			JointAnimation jointAnim = animation.getJointAnimation(jointName);
			Keyframe previous = jointAnim.getPreviousKeyframe(animTimer),
					 next = jointAnim.getNextKeyframe(animTimer);
			
			float progress = 0.f;
			
			// progress is the fraction of the way between the two keyframes: keyframes at 1.0 and
			// 1.5 with the clock at 1.2 give 0.4. It stays 0 when both keyframe times match, which
			// avoids dividing by zero.
			if(animation.getLength() != 0.f && previous.getTime() != next.getTime())
				progress = (animTimer - previous.getTime()) / (next.getTime() - previous.getTime());
			
			Vector3 interpolatedPosition = Vector3.lerp(previous.getPosition(), next.getPosition(), progress);
			Quaternion interpolatedRotation = Quaternion.slerp(previous.getRotation(), next.getRotation(), progress).normalize();
			Vector3 interpolatedScale = Vector3.lerp(previous.getScale(), next.getScale(), progress);
			
			if(lastAnim != null)
			{
				// The faded-out clip needs a track for every joint the current clip animates,
				// because its track is used without a null check.
				JointAnimation lastJointAnim = lastAnimation.getJointAnimation(jointName);
				Keyframe lastPrevious = lastJointAnim.getPreviousKeyframe(lastTimer),
						 lastNext = lastJointAnim.getNextKeyframe(lastTimer);
				
				float lastProgress = 0.f;
				
				if(lastAnimation.getLength() != 0.f && lastPrevious.getTime() != lastNext.getTime())
					lastProgress = (lastTimer - lastPrevious.getTime()) / (lastNext.getTime() - lastPrevious.getTime());
				
				Vector3 lastInterpPosition = Vector3.lerp(lastPrevious.getPosition(), lastNext.getPosition(), lastProgress);
				Quaternion lastInterpRotation = Quaternion.slerp(lastPrevious.getRotation(), lastNext.getRotation(), lastProgress).normalize();
				Vector3 lastInterpScale = Vector3.lerp(lastPrevious.getScale(), lastNext.getScale(), lastProgress);
				
				// The blend weight rises from 0 (pure old pose) to 1 (pure new pose) over
				// lerpDuration.
				float lerpProgress = lerpTimer / lerpDuration;
				interpolatedPosition = Vector3.lerp(lastInterpPosition, interpolatedPosition, lerpProgress);
				interpolatedRotation = Quaternion.slerp(lastInterpRotation, interpolatedRotation, lerpProgress).normalize();
				interpolatedScale = Vector3.lerp(lastInterpScale, interpolatedScale, lerpProgress);
			}
			
			Matrix4 interpolatedTransform = new Matrix4();
			
			interpolatedTransform.scale(interpolatedScale);
			interpolatedTransform.rotate(interpolatedRotation);
			interpolatedTransform.translate(interpolatedPosition);
			
			poseTransforms.put(jointName, interpolatedTransform);
		}
		
		// Starts the depth-first walk at the root, with a freshly built Matrix4 as its parent
		// transform.
		calculateAnimationTransforms(model.getSkeleton().getRootJoint(), new Matrix4());
	}

	/**
	 * Each joint's model-space transform is its parent's multiplied by its own sampled pose.
	 * Children receive that product before the inverse bind matrix is applied, so the bind
	 * correction is not passed down the chain.
	 */
	private void calculateAnimationTransforms(Joint joint, Matrix4 parentTransform)
	{
		Matrix4 currentLocal = poseTransforms.get(joint.getSid());
		Matrix4 modelTransform = Matrix4.multiplied(parentTransform, currentLocal);

		for(Joint child : joint.getChildren())
			calculateAnimationTransforms(child, modelTransform);
		
		Matrix4.multiply(modelTransform, joint.getInvBindMatrix(), modelTransform);

		if(modelTransform.getScale().x < 0.9f)
			System.out.println(modelTransform);
		joint.updateTransform(modelTransform);
	}

	public String getCurrentAnimation()
	{
		return currentAnim;
	}
}
