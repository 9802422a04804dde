/*
 * Holds CPU-side vertices and index triangles, can simplify them by collapsing short edges, and
 * turns them into a Model backed by a VAO. Vertices and triangles come in through the add methods
 * or the public lists. createLOD then rewrites triangle indices and drops triangles, while the
 * vertex list never shrinks. createModel flattens both lists into arrays for a VAO. It returns an
 * AnimatedModel with joints, weights and a new Skeleton built from the stored one when the mesh
 * was built as animated, or a plain Model otherwise.
 */
package com.rr.graphics.p3d;

import com.rr.core.VAO;
import com.rr.graphics.p3d.animation.AnimatedModel;
import com.rr.graphics.p3d.animation.Skeleton;
import com.rr.math.Vector2;
import com.rr.math.Vector3;
import com.rr.math.Vector3i;
import com.rr.util.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

public final class Mesh {

	/**
	 * One vertex. joints and weights hold three influences and may be null, unless the mesh is
	 * animated, in which case createModel reads them from every vertex.
	 */
	public static final class Vertex {
		public Vector3 position;
		public Vector3 normal;
		public Vector2 uv;
		public Vector3i joints;
		public Vector3 weights;

		public Vertex(Vector3 position, Vector3 normal, Vector2 uv) {
			this(position, normal, uv, null, null);
		}

		public Vertex(Vector3 position, Vector3 normal, Vector2 uv, Vector3i joints, Vector3 weights) {
			this.position = position;
			this.normal = normal;
			this.uv = uv;
			this.joints = joints;
			this.weights = weights;
		}
	}

	/**
	 * Three indices into the vertices list.
	 */
	public static final class Triangle {
		public Vector3i indices;

		public Triangle(Vector3i indices) {
			this.indices = indices;
		}
	}

	public final List<Vertex>   vertices  = new ArrayList<Vertex>();
	public final List<Triangle> triangles = new ArrayList<Triangle>();
	/**
	 * Indices of vertices merged away by earlier LOD steps; any triangle touching one of them is
	 * skipped in later scans.
	 */
	private final List<Integer> eliminatedVertices = new ArrayList<Integer>();

	private boolean isAnimated;
	private Skeleton skeleton;
	/**
	 * Null until createModel first passes it to VAO.createVAO and stores the result.
	 */
	private VAO vao;

	public Mesh(boolean animated) {
		isAnimated = animated;
	}

	public void setSkeleton(Skeleton s) {
		skeleton = s;
	}

	public void addVertex(Vertex v) {
		vertices.add(v);
	}

	public void addVertices(List<Vertex> v) {
		vertices.addAll(v);
	}

	public void addTriangle(Triangle t) {
		triangles.add(t);
	}

	public void addTriangles(List<Triangle> t) {
		triangles.addAll(t);
	}

	/**
	 * Runs up to iterations collapses. Each step removes at most one vertex, and a step that finds
	 * no usable edge changes nothing.
	 */
	public void createLOD(int iterations) {
		for (int i = 0; i < iterations; i++) {
			doLODStep();
		}
	}

	/**
	 * Only triangles whose three vertices are all live are scanned. The strict comparison keeps
	 * the first edge found on ties, and zero-length edges are never chosen.
	 */
	private void doLODStep() {
		// Find the shortest edge, attempt to remove it.
		Vertex v0 = null;
		Vertex v1 = null;
		Triangle t = null;
		float shortestDist = Float.MAX_VALUE;

		for (int i = 0; i < triangles.size(); i++) {
			Triangle tri = triangles.get(i);

			// If any vertex has already been removed, discredit this triangle.
			if (eliminatedVertices.contains(tri.indices.x)
					|| eliminatedVertices.contains(tri.indices.y)
					|| eliminatedVertices.contains(tri.indices.z)) {
				continue;
			}

			Vertex a = vertices.get(tri.indices.x);
			Vertex b = vertices.get(tri.indices.y);
			Vertex c = vertices.get(tri.indices.z);
			float dist0 = Vector3.minus(a.position, b.position).length();
			float dist1 = Vector3.minus(b.position, c.position).length();
			float dist2 = Vector3.minus(a.position, c.position).length();
			// For example, edge lengths 2, 1 and 3 select b to c, so c is merged into b.
			if (dist0 < shortestDist && dist0 != 0.0f) {
				shortestDist = dist0;
				v0 = a;
				v1 = b;
				t = tri;
			}
			if (dist1 < shortestDist && dist1 != 0.0f) {
				shortestDist = dist1;
				v0 = b;
				v1 = c;
				t = tri;
			}
			if (dist2 < shortestDist && dist2 != 0.0f) {
				shortestDist = dist2;
				v0 = a;
				v1 = c;
				t = tri;
			}
		}

		// If we've found a vertex and triangle to remove.
		if (v0 != null && v1 != null && t != null) {
			// indexOf finds v0 and v1 by identity, since Vertex does not override equals.
			int v0Index = vertices.indexOf(v0);
			int v1Index = vertices.indexOf(v1);
			eliminatedVertices.add(v1Index);

			// Loop through all triangles, if the triangle holds both ends of the collapsed
			// edge, delete that triangle. Otherwise, swap the removed vertex for the kept one.
			for (int i = 0; i < triangles.size(); i++) {
				// Triangles holding both ends of the edge would collapse to a line, so they are
				// removed; every other triangle is repointed from v1 to v0.
				Triangle tri = triangles.get(i);
				if ((tri.indices.x == v1Index || tri.indices.y == v1Index || tri.indices.z == v1Index)
						&& (tri.indices.x == v0Index || tri.indices.y == v0Index || tri.indices.z == v0Index)) {
					triangles.remove(i);
					// Steps back so the triangle that shifted into slot i is not skipped.
					i--;
				} else {
					if (tri.indices.x == v1Index) tri.indices.x = v0Index;
					if (tri.indices.y == v1Index) tri.indices.y = v0Index;
					if (tri.indices.z == v1Index) tri.indices.z = v0Index;
				}
			}

			triangles.remove(t);
		}
	}

	public Model createModel() {
		// Flattened layout: vertex i fills positions and normals at 3i to 3i+2 and uvs at 2i and
		// 2i+1. Eliminated vertices are still exported and counted in numVertices.
		float[] positions = new float[vertices.size() * 3];
		float[] normals = new float[vertices.size() * 3];
		float[] uvs = new float[vertices.size() * 2];
		// Joint and weight arrays exist only for animated meshes.
		int[] joints = isAnimated ? new int[vertices.size() * 3] : null;
		float[] weights = isAnimated ? new float[vertices.size() * 3] : null;
		int[] indices = new int[triangles.size() * 3];
		int numVertices = vertices.size();

		for (int i = 0; i < vertices.size(); i++) {
			positions[i * 3 + 0]   = vertices.get(i).position.x;
			positions[i * 3 + 1]   = vertices.get(i).position.y;
			positions[i * 3 + 2]   = vertices.get(i).position.z;
			normals  [i * 3 + 0]   = vertices.get(i).normal.x;
			normals  [i * 3 + 1]   = vertices.get(i).normal.y;
			normals  [i * 3 + 2]   = vertices.get(i).normal.z;
			uvs      [i * 2 + 0]   = vertices.get(i).uv.x;
			uvs      [i * 2 + 1]   = vertices.get(i).uv.y;

			if (isAnimated) {
				joints   [i * 3 + 0] = vertices.get(i).joints.x;
				joints   [i * 3 + 1] = vertices.get(i).joints.y;
				joints   [i * 3 + 2] = vertices.get(i).joints.z;
				weights  [i * 3 + 0] = vertices.get(i).weights.x;
				weights  [i * 3 + 1] = vertices.get(i).weights.y;
				weights  [i * 3 + 2] = vertices.get(i).weights.z;
			}
		}
		for (int i = 0; i < triangles.size(); i++) {
			indices[i * 3 + 0] = triangles.get(i).indices.x;
			indices[i * 3 + 1] = triangles.get(i).indices.y;
			indices[i * 3 + 2] = triangles.get(i).indices.z;
		}

		// Passes the current vao to createVAO and keeps whatever it returns for later calls.
		vao = isAnimated
				? VAO.createVAO(vao, numVertices, indices, positions, normals, uvs, joints, weights)
				: VAO.createVAO(vao, numVertices, indices, positions, normals, uvs);
		// The triangle count is indices.length / 3, which equals triangles.size().
		return isAnimated
				? new AnimatedModel(numVertices, indices.length / 3, vao, new Skeleton(skeleton))
				: new Model(numVertices, indices.length / 3, vao);
	}

	@Override
	public boolean equals(Object obj) {
		// Equality compares only the vertex and triangle lists, through MemoryUtils; isAnimated
		// and skeleton are ignored.
		if (obj instanceof Mesh) {
			Mesh m = (Mesh) obj;
			return MemoryUtils.equals(m.vertices, vertices)
					&& MemoryUtils.equals(m.triangles, triangles);
		}

		return false;
	}
}
