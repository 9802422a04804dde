/*
 * Column-major 4x4 float matrix used for transforms and camera projections. Transforms are edited
 * in place: scale multiplies the 3x3 part on the right, rotate multiplies it on the left, and
 * translate adds to the last column. getScale, getQuaternion and getTranslation read those parts
 * back, while invert, transpose and multiply combine or undo whole matrices. perspective and
 * orthographic build projections into GL's -1..1 clip range.
 */
package com.rr.math;

import java.io.Serializable;
import java.util.Arrays;

import static com.rr.math.Calc.radians;
import static com.rr.math.Calc.sqrt;
import static com.rr.math.Calc.tan;

/**
 * 4x4 matrix for column vectors, stored column-major: the element in row r and column c is
 * elements[c * 4 + r], and the translation is elements 12, 13 and 14. A transform is kept as
 * translation * rotation * scale, built by calling scale, rotate and translate in that order.
 * Mutating methods change this matrix and return it; the -ed and static forms allocate.
 */
public final class Matrix4 implements Serializable {
    private static final long serialVersionUID = -1866498419311520740L;

    /**
     * Shared instance whose elements are public and mutable; copy it before changing anything.
     */
    public static final Matrix4 IDENTITY = new Matrix4();

    /**
     * Always 16 floats; every constructor starts from the identity or from a copy.
     */
    public final float[] elements = new float[16];

    public Matrix4() {
        setIdentity();
    }

    public Matrix4(Matrix4 m) {
        set(m);
    }

    public Matrix4 set(Matrix4 m) {
        System.arraycopy(m.elements, 0, elements, 0, 16);
        return this;
    }

    public Matrix4 setIdentity() {
        // Zeroing first clears any old translation and off-diagonal values before the diagonal is
        // set to 1.
        Arrays.fill(elements, 0);
        elements[0] = elements[5] = elements[10] = elements[15] = 1;
        return this;
    }

    public Matrix4 translate(Vector3 v) {
        return translate(v.x, v.y, v.z);
    }

    /**
     * Adds to the translation, leaving rotation and scale alone.
     */
    public Matrix4 translate(float x, float y, float z) {
        // The add goes straight into the last column, so the move happens in parent space after
        // rotation and scale. After a 90 degree turn about z, translate(1, 0, 0) still moves along
        // +x.
        elements[12] += x;
        elements[13] += y;
        elements[14] += z;
        return this;
    }

    /**
     * Euler angles in degrees, as in Quaternion.fromEulerAngles.
     */
    public Matrix4 rotate(Vector3 eulers) {
        return rotate(Quaternion.fromEulerAngles(eulers));
    }

    /**
     * Turns the 3x3 part on its left by q, leaving the translation alone. The rotation moves
     * vectors as Vector3.rotate does.
     */
    public Matrix4 rotate(Quaternion q) {
        // r starts as the identity, so its bottom row is already 0, 0, 0, 1.
        final Matrix4 r = new Matrix4();
        final Vector3[] axes = { Vector3.UNIT_X, Vector3.UNIT_Y, Vector3.UNIT_Z };
        for (int c = 0; c < 3; c++) {
            // Column c of a rotation matrix is where axis c ends up, so rotating the unit axes by
            // q fills the 3x3 part directly.
            final Vector3 axis = Vector3.rotated(axes[c], q);
            r.elements[c * 4 + 0] = axis.x;
            r.elements[c * 4 + 1] = axis.y;
            r.elements[c * 4 + 2] = axis.z;
        }
        // The translation must be copied into r before clearTranslation below zeroes it in this
        // matrix. With this matrix's translation at zero, r * this multiplies only the 3x3 part
        // and keeps r's copy of the translation.
        r.elements[12] = elements[12];
        r.elements[13] = elements[13];
        r.elements[14] = elements[14];
        // multiply builds the product in a temporary array, so writing it back into this matrix is
        // allowed.
        return multiply(r, clearTranslation(), this);
    }

    public Matrix4 scale(Vector3 v) {
        return scale(v.x, v.y, v.z);
    }

    /**
     * Multiplies the 3x3 part on its right, so each axis column is scaled and the scale
     * multiplies any scale already there.
     */
    public Matrix4 scale(float x, float y, float z) {
        final float[] s = { x, y, z };
        for (int c = 0; c < 3; c++)
            for (int r = 0; r < 3; r++)
                elements[c * 4 + r] *= s[c];
        // Example: on the identity, scale(2, 3, 1) followed by scale(2, 1, 1) gives column lengths
        // 4, 3 and 1.
        return this;
    }

    public Matrix4 clearTranslation() {
        elements[12] = elements[13] = elements[14] = 0;
        return this;
    }

    /**
     * Keeps position and scale.
     */
    public Matrix4 clearRotation() {
        // The scale is read before the 3x3 part is overwritten. getScale returns column lengths,
        // so the diagonal written here is never negative.
        final Vector3 scale = getScale();
        for (int c = 0; c < 3; c++)
            for (int r = 0; r < 3; r++)
                elements[c * 4 + r] = (r == c) ? scale.get(c) : 0;
        return this;
    }

    /**
     * Keeps position and rotation.
     */
    public Matrix4 clearScale() {
        final Vector3 scale = getScale();
        // Dividing each column by its own length leaves unit-length axes. A column of length zero
        // gives 0 times infinity and fills that column with NaN.
        return scale(1 / scale.x, 1 / scale.y, 1 / scale.z);
    }

    public Vector3 getTranslation() {
        return getTranslation(new Vector3());
    }

    public Vector3 getTranslation(Vector3 dest) {
        return dest.set(elements[12], elements[13], elements[14]);
    }

    public Vector3 getScale() {
        return getScale(new Vector3());
    }

    /**
     * The lengths of the three axis columns.
     */
    public Vector3 getScale(Vector3 dest) {
        final float[] e = elements;
        // Example: after scale(2, 3, 1) on the identity, the columns are (2,0,0), (0,3,0) and
        // (0,0,1), giving (2, 3, 1).
        return dest.set(sqrt(e[0] * e[0] + e[1] * e[1] + e[2] * e[2]),
                sqrt(e[4] * e[4] + e[5] * e[5] + e[6] * e[6]),
                sqrt(e[8] * e[8] + e[9] * e[9] + e[10] * e[10]));
    }

    /**
     * The rotation of the 3x3 part with the scale divided out, the inverse of rotate(q).
     */
    public Quaternion getQuaternion() {
        final Vector3 s = getScale();
        final float[] e = elements;
        // In mRC the first digit is the row and the second the column; dividing each column by its
        // length leaves a pure rotation.
        final float m00 = e[0] / s.x, m10 = e[1] / s.x, m20 = e[2] / s.x;
        final float m01 = e[4] / s.y, m11 = e[5] / s.y, m21 = e[6] / s.y;
        final float m02 = e[8] / s.z, m12 = e[9] / s.z, m22 = e[10] / s.z;
        final float trace = m00 + m11 + m22;
        float x, y, z, w, f;
        // Each branch takes the square root for whichever of w, x, y or z is largest, so f stays
        // away from zero and the divisions stay accurate. For the identity the trace is 3, f =
        // sqrt(4) * 2 = 4, w = 1, and x, y and z are 0.
        if (trace > 0) {
            f = sqrt(trace + 1) * 2;
            w = 0.25f * f;
            x = (m21 - m12) / f;
            y = (m02 - m20) / f;
            z = (m10 - m01) / f;
        } else if (m00 > m11 && m00 > m22) {
            f = sqrt(1 + m00 - m11 - m22) * 2;
            // Reached when the trace is not positive and m00 is the largest diagonal entry, so x
            // is the largest component.
            w = (m21 - m12) / f;
            x = 0.25f * f;
            y = (m01 + m10) / f;
            z = (m02 + m20) / f;
        } else if (m11 > m22) {
            f = sqrt(1 + m11 - m00 - m22) * 2;
            w = (m02 - m20) / f;
            x = (m01 + m10) / f;
            y = 0.25f * f;
            z = (m12 + m21) / f;
        } else {
            f = sqrt(1 + m22 - m00 - m11) * 2;
            w = (m10 - m01) / f;
            x = (m02 + m20) / f;
            y = (m12 + m21) / f;
            z = 0.25f * f;
        }
        return new Quaternion(new Vector3(x, y, z), w);
    }

    /**
     * Euler angles in degrees (pitch, yaw, roll).
     */
    public Vector3 getRotation() {
        return getQuaternion().toEulerAngles();
    }

    /**
     * Returns m * this, meaning m applied after this matrix, in a new matrix; this matrix is left
     * unchanged.
     */
    public Matrix4 multiplied(Matrix4 m) {
        return multiplied(m, this);
    }

    public static Matrix4 multiplied(Matrix4 left, Matrix4 right) {
        return multiply(left, right, new Matrix4());
    }

    /**
     * dest = left * right. dest may be left or right.
     */
    public static Matrix4 multiply(Matrix4 left, Matrix4 right, Matrix4 dest) {
        // The product goes into a fresh array first, which lets dest be one of the inputs; writing
        // into left or right directly would change values that later sums still read.
        final float[] result = new float[16];
        // Element (r, c) is the sum over k of left's row r times right's column c.
        for (int c = 0; c < 4; c++)
            for (int r = 0; r < 4; r++)
                for (int k = 0; k < 4; k++)
                    result[c * 4 + r] += left.elements[k * 4 + r] * right.elements[c * 4 + k];
        System.arraycopy(result, 0, dest.elements, 0, 16);
        return dest;
    }

    /**
     * Inverts in place by cofactors. A singular matrix gives infinities or NaN.
     */
    public Matrix4 invert() {
        final float[] m = elements;
        // Every cofactor reads the original elements, so the results collect in inv and are copied
        // back only at the end.
        final float[] inv = new float[16];
        inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
        inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
        inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
        inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
        inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
        inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
        inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
        inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
        inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
        inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
        inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
        inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
        inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
        inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
        inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
        inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
        // inv now holds the adjugate, and the determinant is the first column of m dotted with the
        // matching cofactors. For the identity, inv is the identity and det is 1.
        final float det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
        for (int i = 0; i < 16; i++)
            m[i] = inv[i] / det;
        return this;
    }

    public Matrix4 inverted() {
        // Copies first, so this matrix is left as it is.
        return new Matrix4(this).invert();
    }

    public Matrix4 transpose() {
        // Only pairs below the diagonal are visited, so each pair is swapped once; visiting both
        // halves would swap every pair back.
        for (int c = 0; c < 4; c++)
            for (int r = c + 1; r < 4; r++) {
                final float tmp = elements[c * 4 + r];
                elements[c * 4 + r] = elements[r * 4 + c];
                elements[r * 4 + c] = tmp;
            }
        return this;
    }

    /**
     * Fills the elements in the order given, so row-major data needs a transpose afterwards.
     */
    public static Matrix4 parse(String[] values) {
        final Matrix4 m = new Matrix4();
        // Fewer than 16 values throws ArrayIndexOutOfBoundsException, and a value that is not a
        // number throws NumberFormatException; values past the sixteenth are ignored.
        for (int i = 0; i < 16; i++)
            m.elements[i] = Float.parseFloat(values[i]);
        return m;
    }

    public static Matrix4 perspective(float fovy, float aspect, float near, float far) {
        return perspective(fovy, aspect, near, far, new Matrix4());
    }

    /**
     * fovy in degrees. Looks down -z; near and far map to -1 and 1.
     */
    public static Matrix4 perspective(float fovy, float aspect, float near, float far, Matrix4 dest) {
        // f is the cotangent of half the vertical field of view: fovy 90 gives f = 1, so x is
        // divided by aspect and y is left as is.
        final float f = 1 / tan(radians(fovy) / 2);
        Arrays.fill(dest.elements, 0);
        dest.elements[0] = f / aspect;
        dest.elements[5] = f;
        dest.elements[10] = (far + near) / (near - far);
        // Putting -1 here makes clip w equal -z, which gives the perspective divide. Example with
        // near 1 and far 3: elements 10 and 14 are -2 and -3, so z = -1 maps to -1 / 1 = -1 and z
        // = -3 maps to 3 / 3 = 1.
        dest.elements[11] = -1;
        dest.elements[14] = 2 * far * near / (near - far);
        return dest;
    }

    /**
     * Maps x 0..width and y 0..height to -1..1, and depth near..far (looking down -z) to -1..1.
     */
    public static Matrix4 orthographic(float width, float height, float near, float far) {
        final Matrix4 m = new Matrix4();
        m.elements[0] = 2 / width;
        m.elements[5] = 2 / height;
        m.elements[10] = -2 / (far - near);
        // The -1 offsets shift the scaled range: with width 800, x = 0 maps to -1, x = 400 to 0
        // and x = 800 to 1. Starting from the identity keeps w at 1.
        m.elements[12] = -1;
        m.elements[13] = -1;
        // Depth check: z = -near gives (2 * near - far - near) / (far - near) = -1, and z = -far
        // gives 1.
        m.elements[14] = -(far + near) / (far - near);
        return m;
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals on floats compares as Float.equals does, so NaN equals NaN and 0 differs
        // from -0, which matches hashCode.
        return o instanceof Matrix4 && Arrays.equals(((Matrix4) o).elements, elements);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(elements);
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("Matrix4 {");
        // Prints one row per line even though storage is by column, so the translation shows as
        // the last column.
        for (int r = 0; r < 4; r++)
            builder.append("\n  ").append(elements[r]).append(" , ").append(elements[4 + r]).append(" , ")
                    .append(elements[8 + r]).append(" , ").append(elements[12 + r]);
        return builder.append("\n}").toString();
    }
}
