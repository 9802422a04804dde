/*
 * Supplies projection and view matrices and casts rays from screen points.
 */
package com.rr.entity;

import com.rr.math.Matrix4;
import com.rr.math.Vector2i;
import com.rr.util.Ray;

public interface Camera {

	Matrix4 getProjection();
	
	Matrix4 getView();
	
	Ray screenPointToRay(Vector2i screenSpaceCoords);
	
}
