/*
 * Camera entity whose orthographic projection is fixed at construction from width, height, near
 * and far, while getView recomputes the view as the inverse of the transform's world matrix on
 * each call.
 */
package com.rr.entity;

import com.rr.math.Matrix4;
import com.rr.math.Vector2;
import com.rr.math.Vector2i;
import com.rr.math.Vector3;
import com.rr.util.Ray;

public class OrthographicCamera extends Entity implements Camera {

	private static final long serialVersionUID = 4435578406286769984L;
	
	private Matrix4 m_projection;
	private Matrix4 m_view;
	
	private final Vector2 m_size;
	private final Vector2 m_depth;
	
	public OrthographicCamera(float width, float height, float near, float far) {
		super("Orthographic Camera");
		m_size = new Vector2(width, height);
		m_depth = new Vector2(near, far);
		m_projection = Matrix4.orthographic(width, height, near, far);
		m_view = transform.getWorldMatrix().inverted();
	}

	@Override
	public Matrix4 getProjection() {
		return m_projection;
	}
	
	@Override
	public Matrix4 getView() {
		m_view = transform.getWorldMatrix().inverted();
		return m_view;
	}
	
	public Vector2 getSize() {
		return m_size;
	}
	
	public Vector2 getDepth() {
		return m_depth;
	}
	
	public Vector2 worldToScreenPoint(Vector2 position) {
		Vector3 camPos = transform.getPosition();
		// Subtracts the camera position and half the size, then divides by the size: with size
		// 800x600 and the camera at the origin, (400, 300) maps to (0, 0) and (0, 0) to (-0.5,
		// -0.5).
		float x = (position.x - camPos.x - m_size.x / 2) / m_size.x;
		float y = (position.y - camPos.y - m_size.y / 2) / m_size.y;
		return new Vector2(x, y);
	}

	@Override
	public Ray screenPointToRay(Vector2i pixelCoord) {
		return null;
	}
	
}
