/*
 * Pairs a model's vertex and triangle counts and vertex array with the skeleton whose joints drive
 * its animation.
 */
package com.rr.graphics.p3d.animation;

import com.rr.core.VAO;
import com.rr.graphics.p3d.Model;

public class AnimatedModel extends Model
{
	private final Skeleton skeleton;
	
	public AnimatedModel(int numVertices, int numTris, VAO vao, Skeleton skeleton)
	{
		super(numVertices, numTris, vao);
		this.skeleton = skeleton;
	}

	public Skeleton getSkeleton()
	{
		return skeleton;
	}
}
