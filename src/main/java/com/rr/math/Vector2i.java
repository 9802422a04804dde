/*
 * A plain mutable pair of ints with public fields. set returns this so calls can chain, and the
 * no-argument constructor leaves both fields at 0.
 */
package com.rr.math;

import java.io.Serializable;

/**
 * 2D integer vector, used for pixel positions and sizes. Mutating methods return this vector.
 */
public final class Vector2i implements Serializable {
    private static final long serialVersionUID = 4283736015306245217L;

    public int x, y;

    public Vector2i() {
    }

    public Vector2i(int x, int y) {
        set(x, y);
    }

    public Vector2i set(int x, int y) {
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public String toString() {
        return "Vector2i { " + x + " , " + y + " }";
    }
}
