/*
 * A node of a skeleton tree. It holds a numeric id, the sid that pose maps are keyed by, child
 * joints, bind matrices, and the latest animated transform set by the animator.
 */
package com.rr.graphics.p3d.animation;

import com.rr.math.Matrix4;

import java.util.ArrayList;
import java.util.List;

public class Joint
{
	private final String sid;
	private final int id;
	
	private final List<Joint> children;
	private final Matrix4 localBindMatrix;
	private final Matrix4 invBindMatrix;
	private Matrix4 animatedTransform;
	
	/**
	 * Copies the id, the sid and both bind matrices into new Matrix4 objects, but starts with no
	 * children and a new animated transform; Skeleton's copy adds the children.
	 */
	public Joint(Joint joint)
	{
		id = joint.id;
		sid = joint.sid;
		children = new ArrayList<>();
		
		localBindMatrix = new Matrix4(joint.localBindMatrix);
		invBindMatrix = new Matrix4(joint.invBindMatrix);
		animatedTransform = new Matrix4();
	}
	
	public Joint(int id, String sid, Matrix4 localBindMatrix, Matrix4 invBindMatrix)
	{
		this.id 				= id;
		this.sid 				= sid;
		this.localBindMatrix 	= localBindMatrix;
		this.invBindMatrix 		= invBindMatrix;
		children 				= new ArrayList<>();
		animatedTransform		= new Matrix4();
	}

	public void addChild(Joint joint)
	{
		children.add(joint);
	}

	/**
	 * Stores the given matrix object itself, so later changes to it show through getTransform.
	 */
	public void updateTransform(Matrix4 transform)
	{
		this.animatedTransform = transform;
	}

	public int getId()
	{
		return id;
	}

	public String getSid()
	{
		return sid;
	}

	public List<Joint> getChildren()
	{
		return children;
	}

	public Matrix4 getLocalBindMatrix()
	{
		return localBindMatrix;
	}

	public Matrix4 getInvBindMatrix()
	{
		return invBindMatrix;
	}

	public Matrix4 getTransform()
	{
		return animatedTransform;
	}
}
