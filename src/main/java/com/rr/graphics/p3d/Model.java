/*
 * Pairs a material with a VAO and its vertex and triangle counts.
 */
package com.rr.graphics.p3d;

import com.rr.core.VAO;

public class Model {

	public final Material material;

	int numVertices;
	int numTris;
	VAO vao;

	public Model() {
		material = new Material();
		numVertices = 0;
		numTris = 0;
	}

	public Model(int vertices, int tris, VAO v) {
		material = new Material();
		numVertices = vertices;
		numTris = tris;
		vao = v;
	}

	/**
	 * Copies the counts and VAO from a model built from the mesh and keeps this material.
	 */
	public void create(Mesh m) {
		set(m.createModel());
	}

	private void set(Model m) {
		this.numVertices = m.numVertices;
		this.numTris = m.numTris;
		this.vao = m.vao;
	}

	public int getTriCount() {
		return numTris;
	}

	public VAO getVAO() {
		return vao;
	}

}
