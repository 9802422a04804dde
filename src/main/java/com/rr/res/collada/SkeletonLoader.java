/*
 * Builds a joint tree by recursing depth-first from the root node and counting every node it
 * visits. Each joint takes its local bind matrix from the node's matrix element, and takes an id
 * and inverse bind matrix looked up by sid in SkinData. The root joint and the count are then
 * handed to Skeleton.
 */
package com.rr.res.collada;

import com.rr.graphics.p3d.animation.Joint;
import com.rr.graphics.p3d.animation.Skeleton;
import com.rr.math.Matrix4;
import com.rr.res.XMLNode;

import java.util.List;

public class SkeletonLoader {

	private XMLNode rootNode;
	private SkinData skin;
	private Joint rootJoint;
	/**
	 * Incremented once per visited node, so it ends as the number of joints in the tree.
	 */
	private int jointCounter;
	
	SkeletonLoader(XMLNode armature, XMLNode rootNode, SkinData skin) {
		this.rootNode = rootNode;
		this.skin = skin;
		
		jointCounter = 0;
	}
	
	Skeleton read() {
		processJoint(rootNode, null);
		
		return new Skeleton(rootJoint, jointCounter);
	}
	
	private void processJoint(XMLNode node, Joint parentJoint){
		jointCounter++;
		
		String sid = node.getAttribute("sid").getString();
		XMLNode matrix = node.getChild("matrix");
		String[] matrixData = matrix.getValue().split(" ");
		
		Matrix4 bindMatrix = Matrix4.parse(matrixData).transpose();
		// A sid missing from the skin's joint list gives -1, and the lookup on the next line then
		// fails with an IndexOutOfBoundsException.
		int jointId = skin.getJointID(sid);
		Matrix4 invBindMatrix = skin.getInvBindMatrix(jointId);
		
		Joint joint = new Joint(jointId, sid, bindMatrix, invBindMatrix);
		
		if(parentJoint != null) {
			parentJoint.addChild(joint);
		} else {
			this.rootJoint = joint;
		}
		
		List<XMLNode> children = node.getChildren("node");
		
		for(XMLNode child : children) {
			processJoint(child, joint);
		}
	}
}
