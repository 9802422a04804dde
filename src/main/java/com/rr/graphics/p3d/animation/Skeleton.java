/*
 * Owns the root of a joint tree and the joint count. It can deep-copy the tree and gather each
 * joint's animated transform into one array.
 */
package com.rr.graphics.p3d.animation;

import com.rr.math.Matrix4;

public class Skeleton
{
	private Joint root;
	private int numJoints;
	
	public Skeleton(Skeleton skel)
	{
		numJoints = skel.numJoints;
		root = copyRecursively(skel.root);
	}

	private Joint copyRecursively(Joint joint)
	{
		Joint newJoint = new Joint(joint);
		for(Joint child : joint.getChildren())
		{
			newJoint.addChild(copyRecursively(child));
		}
		
		return newJoint;
	}

	public Skeleton(Joint root, int numJoints)
	{
		this.root = root;
		this.numJoints = numJoints;
	}

	public Matrix4[] getJointTransforms()
	{
		// Each joint's transform lands at the index of its id, so ids must lie in 0..numJoints-1.
		// Any slot no joint reaches stays null.
		Matrix4[] matrices = new Matrix4[numJoints];
		createMatricesRecursively(root, matrices);
		
		return matrices;
	}

	private void createMatricesRecursively(Joint parent, Matrix4[] matrices)
	{
		matrices[parent.getId()] = parent.getTransform();
		
		for(Joint joint : parent.getChildren())
			createMatricesRecursively(joint, matrices);
	}

	public Joint getRootJoint()
	{
		return root;
	}
}
