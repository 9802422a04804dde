/*
 * Holds the skin results: weights for each position, joint names in controller order, and inverse
 * bind matrices indexed the same way as the names.
 */
package com.rr.res.collada;

import com.rr.math.Matrix4;

import java.util.List;

public class SkinData {

	List<VertexWeights> weights;
	List<String> joints;
	List<Matrix4> invBindMatrices;
	
	SkinData(List<VertexWeights> weights, List<String> joints, List<Matrix4> invBindMatrices){
		this.weights = weights;
		this.joints = joints;
		this.invBindMatrices = invBindMatrices;
	}
	
	int getJointID(String sid) {
		// A joint's id is its position in the controller's name list, or -1 if the name is absent.
		return joints.indexOf(sid);
	}
	
	Matrix4 getInvBindMatrix(int id) {
		return invBindMatrices.get(id);
	}
}
