/*
 * Turns every animation element of a Collada animation library into one joint track of keyframes
 * and collects the tracks in a single Animation. For each element, the channel target yields a
 * node id, which a depth-first search of the visual scenes resolves to the sid that tracks are
 * keyed by. The sampler's INPUT and OUTPUT sources supply the key times and one 4x4 matrix per
 * time. Each matrix is parsed, transposed and split into translation, rotation and scale. The
 * largest time across all tracks becomes the animation's length.
 */
package com.rr.res.collada;

import com.rr.graphics.p3d.animation.Animation;
import com.rr.graphics.p3d.animation.JointAnimation;
import com.rr.graphics.p3d.animation.JointTransform;
import com.rr.graphics.p3d.animation.Keyframe;
import com.rr.math.Matrix4;
import com.rr.math.Quaternion;
import com.rr.math.Vector3;
import com.rr.res.XMLNode;

import java.util.List;

public class AnimationLoader {
	
	private XMLNode animationLibrary;
	private XMLNode visualScenes;
	
	AnimationLoader(XMLNode animationLibrary, XMLNode visualScenes){
		this.animationLibrary = animationLibrary;
		this.visualScenes = visualScenes;
	}
	
	Animation read(){
		List<XMLNode> animations = animationLibrary.getChildren("animation");
		Animation animation = new Animation();
		
		// Starts at 0 and only ever grows, so a library with no keys, or with only negative times,
		// gives length 0.
		float lastFrametime = 0;
		
		for(XMLNode animationNode : animations) {
			XMLNode channel = animationNode.getChild("channel");
			String animationTarget = channel.getAttribute("target").getString();
			// The part of the channel target before the first slash is the id of the joint's node.
			// The track is stored under that node's sid, the name the skeleton's joints carry; a
			// file without the node keeps the id.
			String nodeId = animationTarget.split("/")[0];
			XMLNode jointNode = visualScenes == null ? null : findNode(visualScenes, nodeId);
			String boneSid = jointNode == null ? nodeId : jointNode.getAttribute("sid").getString();
			
			XMLNode sampler = animationNode.getChild("sampler");
			
			XMLNode input = sampler.getChildByAttribute("semantic", "INPUT");
			XMLNode output = sampler.getChildByAttribute("semantic", "OUTPUT");
			
			// Sampler sources are URI fragments such as #name, so dropping the first character
			// leaves the id of a sibling source element.
			String inputName = input.getAttribute("source").getString().substring(1);
			String outputName = output.getAttribute("source").getString().substring(1);
			
			XMLNode inputSource = animationNode.getChildByAttribute("id", inputName);
			XMLNode outputSource = animationNode.getChildByAttribute("id", outputName);
			
			XMLNode inputArray = inputSource.getChild("float_array");
			XMLNode outputArray = outputSource.getChild("float_array");
			
			String[] inputData = inputArray.getValue().split(" ");
			String[] outputData = outputArray.getValue().split(" ");
			
			// One keyframe slot for each key time; the loop below fills slot i from time i.
			JointAnimation jointAnimation = new JointAnimation(inputData.length);
			
			for(int i=0;i<inputData.length;i++) {
				float time = Float.parseFloat(inputData[i]);
				
				// The length is the maximum time over all tracks, not the last time of the last
				// track read.
				if(time > lastFrametime) {
					lastFrametime = time;
				}
				
				String[] matrixStrings = new String[16];
				// The OUTPUT array holds 16 floats per key, so key 2 reads entries 32 to 47.
				System.arraycopy(outputData, i*16, matrixStrings, 0, 16);
				
				// Transposed after parsing, as the skin and skeleton matrices are, so that all
				// matrices share one layout.
				Matrix4 matrix = Matrix4.parse(matrixStrings).transpose();
				
				Vector3 position = matrix.getTranslation();
				Quaternion rotation = matrix.getQuaternion();
				Vector3 scale = matrix.getScale();
				
				JointTransform transform = new JointTransform(position, rotation, scale);
				Keyframe keyframe = new Keyframe(time, transform);
				jointAnimation.setFrame(i, keyframe);
			}
			
			animation.addJointAnimation(boneSid, jointAnimation);
		}
		
		animation.setLength(lastFrametime);
		
		return animation;
	}
	
	/**
	 * Depth-first search in document order that tests each child's id before descending into that
	 * child; it returns the first match, or null when no node in the subtree has the id.
	 */
	private static XMLNode findNode(XMLNode parent, String id) {
		for(XMLNode child : parent.getChildren()) {
			XMLNode found = id.equals(child.getAttribute("id").getString()) ? child : findNode(child, id);
			if(found != null) {
				return found;
			}
		}
		return null;
	}
}
