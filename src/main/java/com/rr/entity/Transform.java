/*
 * Keeps a local matrix with cached position, Euler rotation, scale and quaternion, plus the owning
 * entity's id. Each setter clears one part of the matrix and reapplies it through the matching
 * incremental method, which also refreshes the cache; getWorldMatrix chains in the ancestors'
 * matrices.
 */
package com.rr.entity;

import com.rr.math.Calc;
import com.rr.math.Matrix4;
import com.rr.math.Quaternion;
import com.rr.math.Vector3;

import java.io.Serializable;

public final class Transform implements Serializable {
	
	private static final long serialVersionUID = -6250798542722283337L;

	public final Matrix4 matrix;
	
	private int entity = -1;
	
	private final Vector3 position, rotation, scale;
	private final Quaternion quaternion;
	
	public Transform(Vector3 position, Vector3 rotation, Vector3 scale) {
		matrix = new Matrix4();
		
		// Stores the given vectors themselves rather than copies.
		this.position = position;
		this.rotation = rotation;
		this.scale = scale;
		quaternion = new Quaternion(rotation);
		
		matrix.scale(scale);
		matrix.rotate(rotation);
		matrix.translate(position);
	}
	
	public Transform() {
		this(new Vector3(), new Vector3(), new Vector3(Vector3.ONE));
	}
	
	public Transform(Transform t) {
		this.entity = t.entity;
		matrix = new Matrix4(t.matrix);
		
		// Cached values are read back from the copied matrix rather than from t's fields.
		position = matrix.getTranslation();
		rotation = matrix.getRotation();
		scale = matrix.getScale();
		quaternion = new Quaternion(rotation);
	}
	
	Transform(Entity entity) {
		this.entity = entity.id;
		matrix = new Matrix4();
		
		rotation = new Vector3();
		position = new Vector3();
		scale = new Vector3(Vector3.ONE);
		quaternion = new Quaternion();
	}
	
	public void set(Transform t) {
		this.entity = t.entity;
		matrix.set(t.matrix);
		
		position.set(t.position);
		rotation.set(t.rotation);
		// Derived from the rotation just copied, so it must follow that line.
		quaternion.set(rotation);
		scale.set(t.scale);
	}
	
	public void lookAt(Vector3 v) {
		lookAt(v.x, v.y, v.z);
	}
	
	public void lookAt(float x, float y, float z) {
		// Returns early when the target is the position, avoiding a division by a zero length; a
		// target straight above gives yd = 1 and pitch 90.
		if (getPosition().equals(x, y, z)) {
			return;
		}
		
		float xd = x - getPosition().x;
		float yd = y - getPosition().y;
		float zd = z - getPosition().z;
		
		float length = Calc.sqrt(xd * xd + yd * yd + zd * zd);
		
		xd /= length;
		yd /= length;
		zd /= length;
		
		// Direction (0,0,-1) gives yaw 0 and pitch 0, and (1,0,0) gives yaw -90. Roll is always
		// reset to 0.
		float yaw = Calc.degrees(Calc.atan2(-xd, -zd));
		float pitch = Calc.degrees(Calc.asin(yd));
				
		setRotation(pitch, yaw, 0);
	}
	
	public void setPosition(Vector3 position) {
		setPosition(position.x, position.y, position.z);
	}
	
	public void setPosition(float x, float y, float z) {
		// Clearing the translation first makes move add the new position to zero.
		matrix.clearTranslation();
		move(x, y, z);
	}
	
	public void setX(float x) {
		setPosition(x, position.y, position.z);
	}
	
	public void setY(float y) {
		setPosition(position.x, y, position.z);
	}
	
	public void setZ(float z) {
		setPosition(position.x, position.y, z);
	}
	
	public void setRotation(Vector3 eulers) {
		setRotation(eulers.x, eulers.y, eulers.z);
	}
	
	public void setRotation(float pitch, float yaw, float roll) {
		matrix.clearRotation();
		// Zeroing the stored Euler angles makes rotate's addition set them to exactly these
		// values.
		rotation.set(0.0f, 0.0f, 0.0f);
		rotate(pitch, yaw, roll);
	}
	
	public void setRotation(Quaternion q) {
		Vector3 eulers = q.toEulerAngles();
		setRotation(eulers);
	}
	
	public void setScale(Vector3 scale) {
		setScale(scale.x, scale.y, scale.z);
	}
	
	public void setScale(float x, float y, float z) {
		matrix.clearScale();
		scale(x, y, z);
	}
	
	public void move(Vector3 v) {
		move(v.x, v.y, v.z);
	}
	
	public void move(float dx, float dy, float dz) {
		matrix.translate(dx, dy, dz);
		matrix.getTranslation(position);
	}
	
	public void rotate(Vector3 v) {
		rotate(v.x, v.y, v.z);
	}
	
	public void rotate(Quaternion q) {
		Vector3 eulers = q.toEulerAngles();
		rotate(eulers);
	}
	
	public void rotate(float pitch, float yaw, float roll) {
		// Angles accumulate: rotate(10, 0, 0) twice gives pitch 20, and the matrix rotation and
		// quaternion are rebuilt from the total.
		rotation.add(pitch, yaw, roll);
		matrix.clearRotation();
		matrix.rotate(rotation);
		quaternion.setFromEulerAngles(rotation);
	}
	
	public void scale(float sx, float sy, float sz) {
		// Multiplies onto the current scale, then reads the result back into the cache; setScale
		// clears the scale part first.
		matrix.scale(sx, sy, sz);
		matrix.getScale(scale);
	}
	
	public Vector3 getPosition() {
		return position;
	}
	
	public Vector3 getRotation() {
		return rotation;
	}
	
	public Quaternion getQuaternion() {
		return quaternion;
	}
	
	public Vector3 getScale() {
		return scale;
	}
	
	public Vector3 forward() {
		return quaternion.forward();
	}
	
	public Vector3 back() {
		return quaternion.back();
	}
	
	public Matrix4 getWorldMatrix() {
		// Without an owner or parent, this returns the stored matrix itself; otherwise the local
		// matrix is multiplied by the parent's world matrix, recursing up through each ancestor.
		if (entity == -1 || Entity.findById(entity).m_parent == -1) {
			return matrix;
		}
		else {
			return matrix.multiplied(Entity.findById(Entity.findById(entity).m_parent).transform.getWorldMatrix());
		}
	}
	
	public int getEntity() {
		return entity;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof Transform) {
			Transform t = (Transform) o;
			// Only the matrix is compared, so the owner id is ignored; hashCode also uses only the
			// matrix, keeping the two consistent.
			if (t.matrix.equals(this.matrix)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return matrix.hashCode();
	}
	
}
