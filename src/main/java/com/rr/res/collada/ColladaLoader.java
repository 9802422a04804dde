/*
 * Reads a Collada document and builds either an Animation or a skinned Mesh. loadAnimation passes
 * the animation library and the visual scenes to AnimationLoader. loadModel has to run the skin
 * loader first, because its SkinData gives GeometryLoader the weights for each position and gives
 * SkeletonLoader joint ids and inverse bind matrices. It then reads the geometry, then looks for
 * the armature in the visual scene, and finally assembles the mesh.
 */
package com.rr.res.collada;

import com.rr.Debug;
import com.rr.graphics.p3d.Mesh;
import com.rr.graphics.p3d.animation.Animation;
import com.rr.graphics.p3d.animation.Skeleton;
import com.rr.res.ResourceLoader;
import com.rr.res.XMLDocument;
import com.rr.res.XMLNode;

import java.util.List;

public class ColladaLoader {

	static final int MAX_JOINTS = 50;
	/**
	 * SkinLoader sorts a vertex's influences by weight only when there are more than this many;
	 * vertex data holds exactly three slots.
	 */
	static final int MAX_WEIGHTS = 3;
	
	/**
	 * Load animation data from a Collada (.dae) file.
	 */
	public static Animation loadAnimation(ResourceLoader loader, String filepath) {
		XMLDocument doc = loader.readXML(filepath);
		XMLNode collada = doc.getChild("COLLADA");
		
		XMLNode libraryAnimations = collada.getChild("library_animations");
		
		AnimationLoader animationLoader = new AnimationLoader(libraryAnimations, collada.getChild("library_visual_scenes"));
		return animationLoader.read();
	}
	
	/**
	 * Load a skinned model from a Collada (.dae) file.
	 */
	public static Mesh loadModel(ResourceLoader loader, String filepath) {
		XMLDocument doc = loader.readXML(filepath);
		XMLNode collada = doc.getChild("COLLADA");
		
		// Skin
		XMLNode libraryControllers = collada.getChild("library_controllers");
		XMLNode controller = libraryControllers.getChild("controller");
		XMLNode skin = controller.getChild("skin");
		XMLNode vertexWeights = skin.getChild("vertex_weights");
		XMLNode joints = skin.getChild("joints");
		
		SkinLoader skinLoader = new SkinLoader(skin, vertexWeights, joints);
		SkinData sData = skinLoader.read();
		
		// Geometry
		XMLNode libraryGeometries = collada.getChild("library_geometries");
		// Only the first geometry is read, and its first child is taken to be the mesh element.
		XMLNode modelNode = libraryGeometries.getFirstChild();
		XMLNode meshNode = modelNode.getFirstChild();
		XMLNode polylist = meshNode.getChild("polylist");
		
		GeometryLoader geometryLoader = new GeometryLoader(meshNode, polylist, sData);
		GeometryData gData = geometryLoader.read();
		
		// Check skeleton (if model is animated)
		XMLNode libraryVisualScenes = collada.getChild("library_visual_scenes");
		XMLNode visualScene = libraryVisualScenes.getChild("visual_scene");
		List<XMLNode> sceneNodes = visualScene.getChildren();
		
		XMLNode armature = null;
		Skeleton skeleton = null;
		
		// The loop does not stop at a match, so if several scene nodes hold a JOINT child, the
		// last one becomes the armature.
		for(XMLNode sceneNode : sceneNodes) {
			XMLNode rootJoint = sceneNode.getChildByAttribute("type", "JOINT");
			
			if(rootJoint != null) {
				armature = sceneNode;
			}
		}
		
		// Without an armature the mesh is still built, with a null skeleton, after the warning.
		if(armature == null) {
			Debug.warning("Failed to load skeleton from collada file.");
		} else {
			// The armature's node child is used as the root joint, and SkeletonLoader recurses
			// down from it.
			XMLNode root = armature.getChild("node");
			
			SkeletonLoader skeletonLoader = new SkeletonLoader(armature, root, sData);
			skeleton = skeletonLoader.read();
		}
		
		Mesh mesh = new Mesh(true);
		mesh.addVertices(gData.vertices);
		mesh.addTriangles(gData.triangles);
		mesh.setSkeleton(skeleton);
		
		return mesh;
	}
}
