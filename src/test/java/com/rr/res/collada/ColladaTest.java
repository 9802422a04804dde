/*
 * Loads strip.dae, a five-vertex skinned strip, and checks the mesh, skin weights, joint tree and
 * animation that ColladaLoader builds from it. The mesh and animation load on the calling thread,
 * but createModel runs inside GLGame.run.
 */
package com.rr.res.collada;

import static org.junit.Assert.assertEquals;

import java.util.Set;

import org.junit.Test;

import com.rr.GLGame;
import com.rr.graphics.p3d.Mesh;
import com.rr.graphics.p3d.animation.AnimatedModel;
import com.rr.graphics.p3d.animation.Animation;
import com.rr.graphics.p3d.animation.Joint;
import com.rr.graphics.p3d.animation.Keyframe;
import com.rr.math.Vector3;
import com.rr.math.Vector3i;
import com.rr.res.ResourceLoader;

public class ColladaTest {

	static final ResourceLoader loader = new ResourceLoader(ColladaTest.class);

	/**
	 * Compares the index triples by their text form.
	 */
	static void assertTriangle(Vector3i expected, Mesh.Triangle actual) {
		assertEquals(expected.toString(), actual.indices.toString());
	}

	@Test
	public void loadsASkinnedMeshItsSkeletonAndAnAnimation() {
		Mesh mesh = ColladaLoader.loadModel(loader, "strip.dae");
		assertEquals(5, mesh.vertices.size());
		assertEquals(new Vector3(1, 1, 0), mesh.vertices.get(3).position);
		assertEquals(0.5f, mesh.vertices.get(0).uv.x, 0);
		assertEquals(2, mesh.vertices.get(3).joints.x);
		assertEquals(1, mesh.vertices.get(2).joints.y);
		// Vertex 2 is shared by two joints at half weight each, and its unused third slot has
		// weight 0.
		assertEquals(new Vector3(0.5f, 0.5f, 0), mesh.vertices.get(2).weights);

		GLGame.run(() -> {
			Joint root = ((AnimatedModel) mesh.createModel()).getSkeleton().getRootJoint();
			assertEquals("Root", root.getSid());
			Joint arm = root.getChildren().get(0);
			assertEquals(1, arm.getId());
			assertEquals(new Vector3(0, 1, 0), arm.getLocalBindMatrix().getTranslation());
			// The inverse bind matrix undoes the arm's bind offset of y = 1.
			assertEquals(new Vector3(0, -1, 0), arm.getInvBindMatrix().getTranslation());
			assertEquals("Tip", arm.getChildren().get(0).getChildren().get(0).getSid());
		});

		Animation animation = ColladaLoader.loadAnimation(loader, "strip.dae");
		assertEquals(1, animation.getLength(), 0);
		assertEquals(Set.of("Root", "Arm", "Hand", "Tip"), animation.listJointNames());
		// The first keyframe after 0.5 s is the last one, at 1 s.
		Keyframe last = animation.getJointAnimation("Arm").getNextKeyframe(0.5f);
		assertEquals(1, last.getTime(), 0);
		assertEquals(new Vector3(0, 1, 0), last.getPosition());
		// The arm ends turned 90 degrees about z, the pose the held animation in AnimatorTest ends
		// on.
		assertEquals(90, Math.abs(last.getRotation().toEulerAngles().z), 1e-3);
	}

	@Test
	public void skinKeepsTheThreeStrongestWeightsAndScalesTheirSumToOne() {
		// Vertex 4 has four influences, the 4 in the vcount "1 1 2 1 4".
		Mesh.Vertex vertex = ColladaLoader.loadModel(loader, "strip.dae").vertices.get(4);
		assertEquals(new Vector3i(3, 1, 2).toString(), vertex.joints.toString());
		// The kept weights, sorted strongest first, are 0.6, 0.4 and 0.3 and sum to 1.3. Each is
		// divided by 1.3 so they add up to 1, and the fourth, weakest influence is dropped.
		assertEquals(0.6f / 1.3f, vertex.weights.x, 1e-6);
		assertEquals(0.4f / 1.3f, vertex.weights.y, 1e-6);
		assertEquals(0.3f / 1.3f, vertex.weights.z, 1e-6);
	}

	@Test
	public void polygonsOtherThanTrianglesAreSkipped() {
		Mesh mesh = ColladaLoader.loadModel(loader, "strip.dae");
		// Only two triangles come out, so any polygon with more or fewer corners adds no
		// triangles.
		assertEquals(2, mesh.triangles.size());
		assertTriangle(new Vector3i(0, 1, 2), mesh.triangles.get(0));
		assertTriangle(new Vector3i(2, 3, 4), mesh.triangles.get(1));
	}
}
