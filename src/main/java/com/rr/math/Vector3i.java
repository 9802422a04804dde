/*
 * A mutable triple of ints with public fields, filled by the constructor. The no-argument form
 * leaves all three fields at 0, and the class has no other operations.
 */
package com.rr.math;

import java.io.Serializable;

/**
 * 3D integer vector, used for triangle indices and joint ids.
 */
public final class Vector3i implements Serializable {
    private static final long serialVersionUID = -2604587410956178021L;

    public int x, y, z;

    public Vector3i() {
    }

    public Vector3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "Vector3i { " + x + " , " + y + " , " + z + " }";
    }
}
