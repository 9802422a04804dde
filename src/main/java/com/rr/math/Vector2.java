/*
 * Mutable 2D float vector: in-place methods change this and return it for chaining, past-tense and
 * static forms such as added, normalized and plus work on copies, and the static add, subtract,
 * multiply and divide write into a destination that may be one of the inputs. Comparison is exact
 * per component.
 */
package com.rr.math;

import java.io.Serializable;

import static com.rr.math.Calc.sqrt;

public final class Vector2 implements Serializable {
    private static final long serialVersionUID = -496974899092215350L;

    public static final Vector2 UNIT_X = new Vector2(1, 0);
    public static final Vector2 UNIT_Y = new Vector2(0, 1);

    /**
     * RIGHT and UP hold the same values as UNIT_X and UNIT_Y but are separate objects; all
     * constants are shared and mutable, so in-place calls on them change them for every user.
     */
    public static final Vector2 RIGHT = new Vector2(1, 0);
    public static final Vector2 LEFT = new Vector2(-1, 0);
    public static final Vector2 UP = new Vector2(0, 1);
    public static final Vector2 DOWN = new Vector2(0, -1);

    public static final Vector2 ZERO = new Vector2(0);
    public static final Vector2 ONE = new Vector2(1);

    public float x, y;

    public Vector2() {
        this.x = 0;
        this.y = 0;
    }

    public Vector2(float f) {
        this.x = f;
        this.y = f;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 v) {
        set(v.x, v.y);
    }

    public void set(Vector2 v) {
        set(v.x, v.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Index 0 gives x and 1 gives y; any other index returns 0 instead of throwing.
     */
    public float get(int i) {
        switch (i) {
            case 0: return x;
            case 1: return y;
            default: return 0;
        }
    }

    public float lengthSq() {
        return dot(this, this);
    }

    public float length() {
        return sqrt(lengthSq());
    }

    public Vector2 normalize() {
        // divide leaves the vector as it is when the divisor is 0, so a zero vector stays zero
        // rather than becoming NaN.
        return divide(length());
    }

    public Vector2 normalized() {
        return new Vector2(this).normalize();
    }

    public Vector2 invert() {
        x = -x;
        y = -y;
        return this;
    }

    public Vector2 inverted() {
        return new Vector2(this).invert();
    }

    public Vector2 add(float x, float y) {
        this.x += x;
        this.y += y;
        return this;
    }

    public Vector2 add(Vector2 v) {
        add(this, v, this);
        return this;
    }

    public Vector2 added(Vector2 v) {
        return new Vector2(this).add(v);
    }

    public Vector2 subtract(float x, float y) {
        this.x -= x;
        this.y -= y;
        return this;
    }

    public Vector2 subtract(Vector2 v) {
        subtract(this, v, this);
        return this;
    }

    public Vector2 subtracted(Vector2 v) {
        return new Vector2(this).subtract(v);
    }

    /**
     * Scales each component by its own factor, unlike multiply(float).
     */
    public Vector2 multiply(float x, float y) {
        this.x *= x;
        this.y *= y;
        return this;
    }

    public Vector2 multiply(float f) {
        multiply(this, f, this);
        return this;
    }

    public Vector2 multiplied(float f) {
        return new Vector2(this).multiply(f);
    }

    public Vector2 divide(float x, float y) {
        // No zero check, unlike divide(float): a factor of 0 gives infinity, or NaN where the
        // component is 0.
        this.x /= x;
        this.y /= y;
        return this;
    }

    public Vector2 divide(float f) {
        divide(this, f, this);
        return this;
    }

    public Vector2 divided(float f) {
        return new Vector2(this).divide(f);
    }

    public static void add(Vector2 left, Vector2 right, Vector2 dest) {
        dest.x = left.x + right.x;
        dest.y = left.y + right.y;
    }

    public static void subtract(Vector2 left, Vector2 right, Vector2 dest) {
        dest.x = left.x - right.x;
        dest.y = left.y - right.y;
    }

    public static void multiply(Vector2 left, float right, Vector2 dest) {
        dest.x = left.x * right;
        dest.y = left.y * right;
    }

    public static void divide(Vector2 left, float right, Vector2 dest) {
        // A zero divisor returns without writing, so dest keeps its old values; divided(v, 0)
        // therefore returns an unchanged copy of v.
        if (right == 0) return;
        dest.x = left.x / right;
        dest.y = left.y / right;
    }

    public static Vector2 plus(Vector2 left, Vector2 right) {
        return new Vector2(left).add(right);
    }

    public static Vector2 minus(Vector2 left, Vector2 right) {
        return new Vector2(left).subtract(right);
    }

    public static Vector2 multiplied(Vector2 left, float right) {
        return new Vector2(left).multiply(right);
    }

    public static Vector2 divided(Vector2 left, float right) {
        return new Vector2(left).divide(right);
    }

    public static float dot(Vector2 left, Vector2 right) {
        return left.x * right.x + left.y * right.y;
    }

    public static Vector2 lerp(Vector2 left, Vector2 right, float blend) {
        // Blend is not clamped, so values outside 0 to 1 extrapolate. Example: blend 0.25 from
        // (0,0) to (4,8) gives (1,2).
        return new Vector2(blend * (right.x - left.x) + left.x, blend * (right.y - left.y) + left.y);
    }

    public static Vector2 barryCentric(Vector2 v0, Vector2 v1, Vector2 v2, Vector2 position) {
        // Computes v0 + (v1 - v0) * position.x + (v2 - v0) * position.y; minus builds new vectors,
        // so no input changes. Example: position (0,0) gives v0, (1,0) gives v1 and (0.5,0.5)
        // gives the midpoint of v1 and v2.
        Vector2 result = new Vector2(v0);
        result.add(minus(v1, v0).multiply(position.x));
        result.add(minus(v2, v0).multiply(position.y));

        return result;
    }

    public boolean equals(float x, float y) {
        if (this.x == x && this.y == y)
            return true;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Vector2) {
            Vector2 v = (Vector2) o;
            // 0 and -0 match under ==, while a NaN component never matches.
            if (v.x == x && v.y == y)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0 turns -0 into 0, which equals takes as the same value.
        return 31 * Float.hashCode(x + 0f) + Float.hashCode(y + 0f);
    }

    @Override
    public String toString() {
        return "Vector2 { " + x + " , " + y + " }";
    }

    public float[] toArray() {
        // A new array on each call; writing to it leaves the vector unchanged.
        return new float[]{x, y};
    }

}
