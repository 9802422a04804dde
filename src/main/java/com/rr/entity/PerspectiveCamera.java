/*
 * Camera entity with a perspective projection from vertical field of view, screen aspect ratio and
 * near/far, and a view matrix rebuilt from the transform on every getView call; updateViewport
 * re-reads the screen size.
 */
package com.rr.entity;

import com.rr.Screen;
import com.rr.math.Matrix4;
import com.rr.math.Vector2;
import com.rr.math.Vector2i;
import com.rr.math.Vector3;
import com.rr.math.Vector4;
import com.rr.util.Ray;

public final class PerspectiveCamera extends Entity implements Camera {

	private static final long serialVersionUID = 6585537068886005483L;
	
	private Matrix4 m_projection;
	private Matrix4 m_view;
	
	private float m_fovy;
	private final Vector2 m_depth;
	
	public PerspectiveCamera(float fovy, float near, float far) {
		super("Perspective Camera");
		m_fovy = fovy;
		m_depth = new Vector2(near, far);
		m_projection = Matrix4.perspective(fovy, (float) Screen.getWidth() / Screen.getHeight(), near, far);
		m_view = new Matrix4();
		updateViewMatrix();
	}
	
	public void updateViewport() {
		setProjection(m_fovy, m_depth.x, m_depth.y);
	}
	
	public void setProjection(float fovy, float near, float far) {
		m_fovy = fovy;
		m_depth.set(near, far);
		Matrix4.perspective(fovy, (float) Screen.getWidth() / Screen.getHeight(), near, far, m_projection);
	}
	
	private void updateViewMatrix() {
		// Uses the transform's own rotation and position rather than its world matrix.
		m_view.setIdentity();
		m_view.rotate(transform.getRotation());
		m_view.translate(transform.getPosition());
		m_view.invert();
	}
	
	@Override
	public Matrix4 getProjection() {
		return m_projection;
	}
	
	@Override
	public Matrix4 getView() {
		updateViewMatrix();
		return m_view;
	}
	
	public float getFOV() {
		return m_fovy;
	}
	
	public Vector2 getDepth() {
		return m_depth;
	}
	
	@Override
	public Ray screenPointToRay(Vector2i screenSpaceCoords) {
		// Maps pixels to -1..1: with width 800, x = 200 gives 2 * 0.25 - 1 = -0.5; y is not
		// flipped, so pixel row 0 maps to -1.
		float normalizedDeviceSpaceX = (2.0f * ((float) screenSpaceCoords.x / Screen.getWidth()) - 1.0f);
		float normalizedDeviceSpaceY = (2.0f * ((float) screenSpaceCoords.y / Screen.getHeight()) - 1.0f);
		Vector4 clipSpace = new Vector4(normalizedDeviceSpaceX, normalizedDeviceSpaceY, -1.0f, 1.0f);
		
		// w = 0 makes the inverse view below apply rotation without translation, so the result is
		// a direction, normalized and cast from the camera position.
		Vector4 eyeSpace = clipSpace.transform(getProjection().inverted()).set(clipSpace.x, clipSpace.y, -1.0f, 0.0f);
		
		Vector3 worldSpace = eyeSpace.transform(getView().inverted()).toVector3().normalize();
		
		return new Ray(transform.getPosition(), worldSpace);
	}
	
}
