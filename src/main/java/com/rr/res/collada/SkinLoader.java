/*
 * Reads a Collada skin controller into SkinData. read first loads the raw joint name, weight and
 * inverse bind matrix sources, then readSkin walks vcount and v to build up to three joint and
 * weight pairs per vertex. The raw loads must come first because v indexes into the weight list. A
 * vertex with more than MAX_WEIGHTS influences has its joints and weights sorted by descending
 * weight, and only the first three are kept. Weight sums above 1 are scaled down to 1.
 */
package com.rr.res.collada;

import com.rr.math.Matrix4;
import com.rr.math.Vector3;
import com.rr.math.Vector3i;
import com.rr.res.XMLNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SkinLoader {

	private XMLNode skinNode;
	private XMLNode vertexWeights;
	private XMLNode jointsNode;
	
	private List<String> joints;
	private List<Float> weights;
	private List<Matrix4> invBindMatrices;
	private List<VertexWeights> data; 

	SkinLoader(XMLNode skinNode, XMLNode vertexWeights, XMLNode jointsNode){
		this.skinNode = skinNode;
		this.vertexWeights = vertexWeights;
		this.jointsNode = jointsNode;
		
		joints = new ArrayList<String>();
		weights = new ArrayList<Float>();
		invBindMatrices = new ArrayList<Matrix4>();
		data = new ArrayList<VertexWeights>();
	}
	
	SkinData read() {
		XMLNode jointInput = vertexWeights.getChildByAttribute("semantic", "JOINT");
		XMLNode weightInput = vertexWeights.getChildByAttribute("semantic", "WEIGHT");
		XMLNode invBindInput = jointsNode.getChildByAttribute("semantic", "INV_BIND_MATRIX");
		
		readJointsRaw(jointInput.getAttribute("source").getString());
		readWeightsRaw(weightInput.getAttribute("source").getString());
		readMatricesRaw(invBindInput.getAttribute("source").getString());
		readSkin();
		
		return new SkinData(data, joints, invBindMatrices);
	}
	
	private void readSkin() {
		XMLNode vCount = vertexWeights.getChild("vcount");
		XMLNode v = vertexWeights.getChild("v");
		
		String[] vCountData = vCount.getValue().split(" ");
		String[] vData =  v.getValue().split(" ");
		
		// Number of vertices; vcount needs at least this many entries.
		int vertexCount = vertexWeights.getAttribute("count").getInt();
		int weightPointer = 0;
		
		for(int i=0;i<vertexCount;i++) {
			// Number of joint and weight index pairs that v holds for vertex i.
			int weightStride = Integer.parseInt(vCountData[i]);
			
			List<Integer> jointList = new ArrayList<Integer>();
			List<Float> weightList = new ArrayList<Float>();
			
			for(int j=0;j<weightStride;j++) {
				// Each pair is a joint index followed by an index into weights, so the pair 2 7
				// means joint 2 with weights[7].
				int jointIndex = Integer.parseInt(vData[weightPointer++]);
				int weightIndex = Integer.parseInt(vData[weightPointer++]);
				jointList.add(jointIndex);
				weightList.add(weights.get(weightIndex));
			}
			
			VertexWeights weightData = new VertexWeights();
			
			// Only the strongest weights are kept, so order them descending
			if(weightStride > ColladaLoader.MAX_WEIGHTS) {
				// Keeps the original joint order so the comparator can find each joint's weight by
				// its original slot; indexOf finds the first occurrence, so a joint listed twice
				// uses its first weight.
				List<Integer> tmpJoints = new ArrayList<Integer>();
				tmpJoints.addAll(jointList);
				
				// Joints are sorted before weightList is, because this comparator reads weightList
				// in its original order.
				Collections.sort(jointList, new Comparator<Integer>() {
					public int compare(Integer o1, Integer o2) {
						float f1 = weightList.get(tmpJoints.indexOf(o1));
						float f2 = weightList.get(tmpJoints.indexOf(o2));
						
						if(f1 > f2) {
							return -1;
						} else if(f1 < f2) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				
				// Weights are sorted into the same descending order, so slot k of both lists still
				// pairs up.
				Collections.sort(weightList, new Comparator<Float>() {
					public int compare(Float o1, Float o2) {
						if(o1 > o2) {
							return -1;
						} else if(o1 < o2) {
							return 1;
						} else {
							return 0;
						}
					}
				});
			}
			
			// Slots past the vertex's influence count get joint 0 and weight 0.
			weightData.joints = new Vector3i();
			weightData.joints.x = jointList.size() > 0 ? jointList.get(0) : 0;
			weightData.joints.y = jointList.size() > 1 ? jointList.get(1) : 0;
			weightData.joints.z = jointList.size() > 2 ? jointList.get(2) : 0;
			
			weightData.weights = new Vector3();
			weightData.weights.x = weightList.size() > 0 ? weightList.get(0) : 0;
			weightData.weights.y = weightList.size() > 1 ? weightList.get(1) : 0;
			weightData.weights.z = weightList.size() > 2 ? weightList.get(2) : 0;
			
			// Only sums above 1 are rescaled: 0.6, 0.5 and 0.3 sum to 1.4 and become about 0.43,
			// 0.36 and 0.21. A sum below 1, for example after dropping a fourth weight, is left as
			// it is.
			if((weightData.weights.x + weightData.weights.y + weightData.weights.z) > 1) {
				float sum = (weightData.weights.x + weightData.weights.y + weightData.weights.z);
				weightData.weights.x /= sum;
				weightData.weights.y /= sum;
				weightData.weights.z /= sum;
			}
			
			data.add(weightData);
		}
	}
	
	private void readMatricesRaw(String name) {
		String sourceName = name.substring(1);
		XMLNode source = skinNode.getChildByAttribute("id", sourceName);
		XMLNode accessor = source.getChild("technique_common").getFirstChild();
		int matrixCount = accessor.getAttribute("count").getInt();
		
		XMLNode floatArray = source.getChild("float_array");
		String[] floatArrayData = floatArray.getValue().split(" ");
		
		// Matrix i is the 16 floats starting at i*16, transposed like the other loaders' matrices.
		for(int i=0;i<matrixCount;i++) {
			String[] matrixStrings = new String[16];
			System.arraycopy(floatArrayData, i*16, matrixStrings, 0, 16);
			
			Matrix4 matrix = Matrix4.parse(matrixStrings).transpose();
			invBindMatrices.add(matrix);
		}
	}
	
	private void readJointsRaw(String name){
		String sourceName = name.substring(1);
		XMLNode source = skinNode.getChildByAttribute("id", sourceName);
		XMLNode accessor = source.getChild("technique_common").getFirstChild();
		int jointCount = accessor.getAttribute("count").getInt();
		
		XMLNode nameArray = source.getChild("Name_array");
		String[] nameArrayData = nameArray.getValue().split(" ");
		
		// Names are split on single spaces, and only the accessor's count of them is kept.
		for(int i=0;i<jointCount;i++) {
			joints.add(nameArrayData[i]);
		}
	}
	
	private void readWeightsRaw(String name) {
		String sourceName = name.substring(1);
		XMLNode source = skinNode.getChildByAttribute("id", sourceName);
		XMLNode accessor = source.getChild("technique_common").getFirstChild();
		int weightCount = accessor.getAttribute("count").getInt();
		
		XMLNode floatArray = source.getChild("float_array");
		String[] floatArrayData = floatArray.getValue().split(" ");
		
		for(int i=0;i<weightCount;i++) {
			weights.add(Float.parseFloat(floatArrayData[i]));
		}
	}
}
