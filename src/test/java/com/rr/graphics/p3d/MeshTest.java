/*
 * Builds small meshes from position and index arrays with mesh(), giving every vertex the same
 * normal and a zero UV. One test turns a quad into a Model and draws its VAO with a shader that
 * outputs green. The other runs createLOD(1) on an octahedron and checks, by counting edges, that
 * the result is still a closed surface.
 */
package com.rr.graphics.p3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.rr.GLGame;
import com.rr.core.Shader;
import com.rr.core.VAO;
import com.rr.math.Vector2;
import com.rr.math.Vector3;
import com.rr.math.Vector3i;

public class MeshTest {

	static Mesh mesh(float[][] positions, int[][] triangles) {
		Mesh mesh = new Mesh(false);
		for (float[] p : positions)
			mesh.addVertex(new Mesh.Vertex(new Vector3(p[0], p[1], p[2]), new Vector3(0, 0, 1), new Vector2()));
		for (int[] t : triangles)
			mesh.addTriangle(new Mesh.Triangle(new Vector3i(t[0], t[1], t[2])));
		return mesh;
	}

	@Test
	public void aMeshBecomesAModelThatItsVAODraws() {
		GLGame.run(() -> {
			Mesh quad = mesh(new float[][] { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 }, { 0, 1, 0 } },
					new int[][] { { 0, 1, 2 }, { 2, 3, 0 } });
			Model model = new Model();
			model.create(quad);
			assertEquals(2, model.getTriCount());

			Shader shader = new Shader("#version 330 core\nlayout(location = 0) in vec3 p;\nvoid main(void) { gl_Position = vec4(p, 1); }\n",
					"#version 330 core\nout vec4 c;\nvoid main(void) { c = vec4(0, 1, 0, 1); }\n", "mesh");
			shader.start();
			model.getVAO().bind();
			model.getVAO().enableAttribs();
			model.getVAO().draw(VAO.DrawMode.TRIANGLES, model.getTriCount(), 0);
			model.getVAO().unbind();
			shader.stop();
			assertEquals(0x00ff00, GLGame.pixel(600, 450));
			assertEquals(0x000000, GLGame.pixel(200, 450));
		});
	}

	@Test
	public void createLODCollapsesTheShortestEdgeAndKeepsTheMeshClosed() {
		// An octahedron whose +x corner sits close to +y, so that edge is the shortest.
		Mesh octahedron = mesh(new float[][] { { 0.2f, 0.9f, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } },
				new int[][] { { 0, 2, 4 }, { 2, 1, 4 }, { 1, 3, 4 }, { 3, 0, 4 }, { 2, 0, 5 }, { 1, 2, 5 }, { 3, 1, 5 }, { 0, 3, 5 } });
		// One collapse merges two corners. The two triangles along the collapsed edge degenerate
		// and are dropped, leaving 8 - 2 = 6.
		octahedron.createLOD(1);

		assertEquals(6, octahedron.triangles.size());
		Map<String, Integer> edges = new HashMap<>();
		for (Mesh.Triangle t : octahedron.triangles) {
			// Each edge is keyed smallest index first, so a-b and b-a count as the same edge.
			int[] i = { t.indices.x, t.indices.y, t.indices.z };
			for (int k = 0; k < 3; k++) {
				int a = i[k], b = i[(k + 1) % 3];
				assertFalse("degenerate triangle", a == b);
				edges.merge(Math.min(a, b) + "-" + Math.max(a, b), 1, Integer::sum);
			}
		}
		// A closed surface of 6 triangles has 6 × 3 / 2 = 9 edges, each shared by exactly two
		// triangles; 5 vertices, 9 edges and 6 faces also give V - E + F = 2.
		assertEquals(9, edges.size());
		for (int count : edges.values())
			assertEquals(2, count);
	}
}
