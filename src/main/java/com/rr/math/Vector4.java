/*
 * A mutable four-float vector whose transform multiplies it in place by a Matrix4 and whose
 * toVector3 copies out the first three parts.
 */
package com.rr.math;

import java.io.Serializable;

/**
 * 4D vector. Mutating methods change this vector and return it.
 */
public final class Vector4 implements Serializable {
    private static final long serialVersionUID = 7519325482297613468L;

    public float x, y, z, w;

    public Vector4() {
    }

    public Vector4(float x, float y, float z, float w) {
        set(x, y, z, w);
    }

    public Vector4(Vector4 v) {
        set(v.x, v.y, v.z, v.w);
    }

    public Vector4 set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        return this;
    }

    /**
     * Sets this vector to m times this vector, as a column vector.
     */
    public Vector4 transform(Matrix4 m) {
        final float[] e = m.elements;
        // All four arguments are computed from the old components before set writes any, so x is
        // not overwritten while y still needs it. A point with w = 1 picks up the translation in
        // elements 12 to 14; a direction with w = 0 does not.
        return set(e[0] * x + e[4] * y + e[8] * z + e[12] * w,
                e[1] * x + e[5] * y + e[9] * z + e[13] * w,
                e[2] * x + e[6] * y + e[10] * z + e[14] * w,
                e[3] * x + e[7] * y + e[11] * z + e[15] * w);
    }

    public Vector3 toVector3() {
        // Drops w without dividing by it.
        return new Vector3(x, y, z);
    }

    @Override
    public String toString() {
        return "Vector4 { " + x + " , " + y + " , " + z + " , " + w + " }";
    }
}
