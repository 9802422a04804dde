/*
 * Per-vertex skin influence: three joint indices paired slot by slot with their weights.
 */
package com.rr.res.collada;

import com.rr.math.Vector3;
import com.rr.math.Vector3i;

public class VertexWeights {

	Vector3i joints;
	Vector3 weights;
}
