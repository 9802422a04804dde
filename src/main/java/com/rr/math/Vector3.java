/*
 * Mutable 3D float vector with the same in-place, copying and destination-writing forms as
 * Vector2, plus cross products, turning by a Quaternion and moving through a Matrix4. Its
 * direction constants put up on +y and forward on -z, and Quaternion's direction getters turn
 * copies of them. Unlike Vector2, the static divide has no zero check, so normalize guards the
 * zero case itself.
 */
package com.rr.math;

import java.io.Serializable;

import static com.rr.math.Calc.abs;
import static com.rr.math.Calc.sqrt;

public final class Vector3 implements Serializable {
    private static final long serialVersionUID = -4807639589922495084L;

    /**
     * Shared and mutable: an in-place call on any constant changes it everywhere, so copy one
     * before changing it.
     */
    public static final Vector3 UNIT_X = new Vector3(1, 0, 0);
    public static final Vector3 UNIT_Y = new Vector3(0, 1, 0);
    public static final Vector3 UNIT_Z = new Vector3(0, 0, 1);

    public static final Vector3 RIGHT = new Vector3(1, 0, 0);
    public static final Vector3 LEFT = new Vector3(-1, 0, 0);
    public static final Vector3 UP = new Vector3(0, 1, 0);
    public static final Vector3 DOWN = new Vector3(0, -1, 0);
    public static final Vector3 BACK = new Vector3(0, 0, 1);
    public static final Vector3 FORWARD = new Vector3(0, 0, -1);

    public static final Vector3 ZERO = new Vector3(0);
    public static final Vector3 ONE = new Vector3(1);

    public float x, y, z;

    public Vector3() {
        this.x = 0;
        this.y = 0;
        this.z = 0;
    }

    public Vector3(float f) {
        this(f,f,f);
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 v)
    {
        set(v.x, v.y, v.z);
    }

    public Vector3 set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    /**
     * Returns void, unlike set(float, float, float), so it cannot be chained.
     */
    public void set(Vector3 v) {
        set(v.x, v.y, v.z);
    }

    /**
     * Indices other than 0, 1 and 2 return 0 rather than throwing.
     */
    public float get(int i) {
        switch (i) {
            case 0: return x;
            case 1: return y;
            case 2: return z;
            default: return 0;
        }
    }

    public boolean isZero() {
        if (x == 0 && y == 0 && z == 0)
            return true;
        return false;
    }

    public float lengthSq() {
        return dot(this, this);
    }

    public float length() {
        return sqrt(lengthSq());
    }

    public Vector3 normalize() {
        // Without this guard a zero vector would divide by 0 and turn into NaN.
        if (lengthSq() == 0) return this;
        return divide(length());
    }

    public Vector3 normalized() {
        return new Vector3(this).normalize();
    }

    public boolean isNormalized() {
        // Compares the squared length with 1 within 0.01, so a length of 1.004 (squared 1.008)
        // counts as normalized.
        if (abs(x*x+y*y+z*z-1) < 0.01f) return true;
        return false;
    }

    public Vector3 invert() {
        x = -x;
        y = -y;
        z = -z;
        return this;
    }

    public Vector3 inverted() {
        return new Vector3(this).invert();
    }

    public Vector3 add(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Vector3 add(Vector3 v) {
        add(this, v, this);
        return this;
    }

    public Vector3 added(float x, float y, float z) {
        return new Vector3(this).add(x,y,z);
    }

    public Vector3 added(Vector3 v) {
        return new Vector3(this).add(v);
    }

    public Vector3 subtract(Vector3 v) {
        subtract(this, v, this);
        return this;
    }

    public Vector3 multiply(float f) {
        multiply(this, f, this);
        return this;
    }

    public Vector3 divide(float f) {
        divide(this, f, this);
        return this;
    }

    public Vector3 transform(Matrix4 m) {
        transform(this, m, this);
        return this;
    }

    public Vector3 transformed(Matrix4 m) {
        return new Vector3(this).transform(m);
    }

    public Vector3 rotate(Quaternion q) {
        // Passes this as both v and dest, which the static rotate allows.
        rotate(this, q, this);
        return this;
    }

    public Vector3 rotated(Quaternion q) {
        return new Vector3(this).rotate(q);
    }

    /**
     * Swaps y and z in place; a second call restores the vector.
     */
    public Vector3 flipYZ() {
        final float tmp = y;
        y = z;
        z = tmp;
        return this;
    }

    public static Matrix4 fromTranslation(Vector3 v) {
        Matrix4 m = new Matrix4();
        m.translate(v);
        return m;
    }

    public static void add(Vector3 left, Vector3 right, Vector3 dest) {
        dest.x = left.x + right.x;
        dest.y = left.y + right.y;
        dest.z = left.z + right.z;
    }

    public static void subtract(Vector3 left, Vector3 right, Vector3 dest) {
        dest.x = left.x - right.x;
        dest.y = left.y - right.y;
        dest.z = left.z - right.z;

    }

    public static void multiply(Vector3 left, float right, Vector3 dest) {
        dest.x = left.x * right;
        dest.y = left.y * right;
        dest.z = left.z * right;
    }

    public static void divide(Vector3 left, float right, Vector3 dest) {
        // Float division by 0 gives infinity, or NaN where the component is 0.
        dest.x = left.x / right;
        dest.y = left.y / right;
        dest.z = left.z / right;
    }

    /**
     * Turns v by q in the usual q v q* form. All three results are computed before dest.set, so
     * dest may be v. Example: xyz 0 and w 1 leave v unchanged.
     */
    public static void rotate(Vector3 v, Quaternion q, Vector3 dest) {
        final float d = dot(q.xyz, v);
        final Vector3 c = cross(q.xyz, v);
        final float l = q.xyz.lengthSq();
        // Expands to 2 (q dot v) q + (w*w - |q| squared) v + 2w (q cross v). Example: 90 degrees
        // about y, xyz (0,0.7071,0) and w 0.7071, gives d 0, w*w - l = 0 and c (0,0,-0.7071),
        // turning (1,0,0) into (0,0,-1).
        final float x = q.xyz.x * 2 * d + v.x * (q.w * q.w - l) + c.x * 2 * q.w;
        final float y = q.xyz.y * 2 * d + v.y * (q.w * q.w - l) + c.y * 2 * q.w;
        final float z = q.xyz.z * 2 * d + v.z * (q.w * q.w - l) + c.z * 2 * q.w;
        dest.set(x,y,z);
    }

    public static void transform(Vector3 v, Matrix4 m, Vector3 dest) {
        Matrix4 t = new Matrix4();
        // Builds a translation matrix for v, multiplies m by it into the fresh matrix t and takes
        // t's translation as the result, allocating two matrices per call; v is read in full
        // before dest.set, so dest may be v.
        Matrix4.multiply(m, fromTranslation(v), t);
        dest.set(t.getTranslation());
    }

    public static Vector3 rotated(Vector3 left, Quaternion right) {
        return new Vector3(left).rotate(right);
    }

    public static Vector3 plus(Vector3 left, Vector3 right) {
        return new Vector3(left).add(right);
    }

    public static Vector3 minus(Vector3 left, Vector3 right) {
        return new Vector3(left).subtract(right);
    }

    public static Vector3 multiplied(Vector3 left, float right) {
        return new Vector3(left).multiply(right);
    }

    public static Vector3 divided(Vector3 left, float right) {
        return new Vector3(left).divide(right);
    }

    public static float dot(Vector3 left, Vector3 right) {
        return left.x * right.x + left.y * right.y + left.z * right.z;
    }

    public static Vector3 cross(Vector3 left, Vector3 right) {
        // Right-handed: UNIT_X cross UNIT_Y gives (0,0,1), UNIT_Z; the result is always a new
        // vector.
        return new Vector3(left.y * right.z - left.z * right.y, left.z * right.x - left.x * right.z, left.x * right.y - left.y * right.x);
    }

    public static Vector3 lerp(Vector3 left, Vector3 right, float blend) {
        // Blend is not clamped: 0 gives left, 1 gives right and 2 gives right + (right - left).
        return new Vector3(blend * (right.x - left.x) + left.x, blend * (right.y - left.y) + left.y, blend * (right.z - left.z) + left.z);
    }

    public boolean equals(float x, float y, float z) {
        if (this.x == x && this.y == y && this.z == z)
            return true;
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Vector3) {
            Vector3 v = (Vector3) o;
            // 0 and -0 match under ==, while a NaN component never matches.
            if (v.x == x && v.y == y && v.z == z)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Adding 0 turns -0 into 0, which equals takes as the same value.
        return (31 * Float.hashCode(x + 0f) + Float.hashCode(y + 0f)) * 31 + Float.hashCode(z + 0f);
    }

    @Override
    public String toString() {
        return "Vector3 { " + x + " , " + y + " , " + z + " }";
    }

    public float[] toArray() {
        // A new array on each call; writing to it leaves the vector unchanged.
        return new float[]{x, y, z};
    }
}
