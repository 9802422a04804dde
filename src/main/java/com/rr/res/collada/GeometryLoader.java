/*
 * Builds a deduplicated vertex list and a triangle index list from a Collada mesh's polylist. read
 * fills flat position, normal and uv float lists from the sources the inputs name. readIndices
 * then walks vcount and p together and turns each triangle corner into a Mesh.Vertex carrying the
 * skin weights of its position index. getVertex reuses an earlier vertex with an equal position,
 * normal and uv, so the indices point into a shared list. Polygons that are not triangles are
 * skipped.
 */
package com.rr.res.collada;

import com.rr.graphics.p3d.Mesh;
import com.rr.math.Vector2;
import com.rr.math.Vector3;
import com.rr.math.Vector3i;
import com.rr.res.XMLNode;

import java.util.ArrayList;
import java.util.List;

public class GeometryLoader {

	private XMLNode meshNode;
	private XMLNode polylist;
	private SkinData skin;
	
	private List<Mesh.Vertex> vertices;
	private List<Float> positions;
	private List<Float> normals;
	private List<Float> uvs;
	/**
	 * Three entries per kept triangle, each an index into vertices.
	 */
	private List<Integer> indices;
	
	/**
	 * True when each polygon corner in p carries a fourth, colour index, which changes the stride
	 * used to walk p.
	 */
	private boolean storesColor;
	
	GeometryLoader(XMLNode meshNode, XMLNode polylist, SkinData skin){
		this.meshNode = meshNode;
		this.polylist = polylist;
		this.skin = skin;
		
		vertices = new ArrayList<Mesh.Vertex>();
		positions = new ArrayList<Float>();
		normals = new ArrayList<Float>();
		uvs = new ArrayList<Float>();
		indices = new ArrayList<Integer>();
	}
	
	GeometryData read() {
		XMLNode verticesNode = meshNode.getChild("vertices");
		XMLNode normalInput = polylist.getChildByAttribute("semantic", "NORMAL");
		XMLNode uvInput = polylist.getChildByAttribute("semantic", "TEXCOORD");
		XMLNode colorInput = polylist.getChildByAttribute("semantic", "COLOR");
		
		storesColor = colorInput != null;
		
		// Positions are reached through the vertices element's input rather than through a
		// polylist input.
		readFloatArray(verticesNode.getChild("input").getAttribute("source").getString(), positions);
		readFloatArray(normalInput.getAttribute("source").getString(), normals);
		readFloatArray(uvInput.getAttribute("source").getString(), uvs);
		
		readIndices();
		
		return new GeometryData(this.vertices, indices);
	}
	
	private void readIndices() {
		XMLNode vcount = polylist.getChild("vcount");
		String[] vcountData = vcount.getValue().split(" ");
		XMLNode p = polylist.getChild("p");
		String[] pData = p.getValue().split(" ");
		
		int pDataPointer = 0;
		boolean triangulateNotified = false;
		
		// Entry i of vcount is the corner count of polygon i; pDataPointer advances through p in
		// step with it.
		for(int i=0;i<vcountData.length;i++) {
			int vertexCount = Integer.parseInt(vcountData[i]);
			
			if(vertexCount == 3) {
				for(int j=0;j<vertexCount;j++) {
					// Corner indices are read in the fixed order position, normal, uv, then
					// colour, rather than by the inputs' offsets.
					int positionIndex = Integer.parseInt(pData[pDataPointer++]);
					int normalIndex = Integer.parseInt(pData[pDataPointer++]);
					int uvIndex = Integer.parseInt(pData[pDataPointer++]);
					
					if(storesColor) {
						pDataPointer++; // skip color index, not supported
					}
					
					// Flat lists with stride 3 (2 for uvs), so position index 5 reads entries 15,
					// 16 and 17.
					Vector3 position = new Vector3(positions.get(positionIndex * 3 + 0), positions.get(positionIndex * 3 + 1), positions.get(positionIndex * 3 + 2));
					Vector3 normal = new Vector3(normals.get(normalIndex * 3 + 0), normals.get(normalIndex * 3 + 1), normals.get(normalIndex * 3 + 2));
					Vector2 uv = new Vector2(uvs.get(uvIndex * 2 + 0), uvs.get(uvIndex * 2 + 1));
					// Skin weights are stored per position, so they are looked up by position
					// index, not by corner.
					VertexWeights weightData = skin.weights.get(positionIndex);
					Vector3i joints = weightData.joints;
					Vector3 weights = weightData.weights;
					
					int index = getVertex(position, normal, uv);
					
					// A match keeps the joints and weights of the first vertex, which are not
					// compared.
					if(index != -1) {
						indices.add(index);
					} else {
						indices.add(vertices.size());
						vertices.add(new Mesh.Vertex(position, normal, uv, joints, weights));
					}
				}
			} else {
				// Skips the polygon's whole index block, for example 12 entries for a quad without
				// colour or 16 with colour.
				pDataPointer += vertexCount * (storesColor ? 4 : 3);
				if(!triangulateNotified) {
					System.err.println("Model must be triangulated before export. Skipping non-triangle polygons.");
					triangulateNotified = true;
				}
			}
		}
	}
	
	/**
	 * Linear scan over all vertices so far, which makes deduplication quadratic in vertex count;
	 * returns -1 when nothing matches.
	 */
	private int getVertex(Vector3 position, Vector3 normal, Vector2 uv) {
		for(int i=0;i<vertices.size();i++) {
			Mesh.Vertex vertex = vertices.get(i);
			
			if(vertex.position.equals(position) && vertex.normal.equals(normal) && vertex.uv.equals(uv)) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Reads count times stride floats from the named source, for example two per uv.
	 */
	private void readFloatArray(String name, List<Float> list) {
		String sourceName = name.substring(1);
		XMLNode source = meshNode.getChildByAttribute("id", sourceName);
		XMLNode accessor = source.getChild("technique_common").getFirstChild();
		int vertexCount = accessor.getAttribute("count").getInt();
		int vertexStride = accessor.getAttribute("stride").getInt();
		
		XMLNode floatArray = source.getChild("float_array");
		String[] floatArrayData = floatArray.getValue().split(" ");
		
		for(int i=0;i<vertexCount;i++) {
			for(int j=0;j<vertexStride;j++) {
				list.add(Float.parseFloat(floatArrayData[i * vertexStride + j]));
			}
		}
	}
}
