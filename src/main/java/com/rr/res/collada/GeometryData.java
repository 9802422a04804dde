/*
 * Keeps a geometry's vertex list as given and turns its flat index list into triangles.
 */
package com.rr.res.collada;

import com.rr.graphics.p3d.Mesh;
import com.rr.math.Vector3i;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertices of a geometry and its triangles, one for each three indices.
 */
public class GeometryData {

	List<Mesh.Vertex> vertices;
	List<Mesh.Triangle> triangles;
	
	GeometryData(List<Mesh.Vertex> vertices, List<Integer> indices){
		this.vertices = vertices;
		this.triangles = new ArrayList<Mesh.Triangle>();
		
		// Indices are taken three at a time and any leftover ones are dropped, so 7 indices give 2
		// triangles.
		for(int i=0;i+2<indices.size();i+=3) {
			triangles.add(new Mesh.Triangle(new Vector3i(indices.get(i), indices.get(i + 1), indices.get(i + 2))));
		}
	}
}
