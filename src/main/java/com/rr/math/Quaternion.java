/*
 * Holds a rotation as a mutable quaternion with vector part xyz and scalar w, and converts it to
 * and from Euler angles in degrees, axis-angle form and look directions. In-place methods such as
 * normalize, multiply and rotate change this instance and return it for chaining, while past-tense
 * and static forms such as normalized, multiplied and plus work on new copies. Vectors are turned
 * by Vector3.rotate, which the direction getters call on copies of the Vector3 constants. Euler
 * vectors carry pitch in x, yaw in y and roll in z wherever they are taken or returned.
 */
package com.rr.math;

import java.io.Serializable;

import static com.rr.math.Calc.PI;
import static com.rr.math.Calc.abs;
import static com.rr.math.Calc.acos;
import static com.rr.math.Calc.asin;
import static com.rr.math.Calc.atan2;
import static com.rr.math.Calc.cos;
import static com.rr.math.Calc.degrees;
import static com.rr.math.Calc.radians;
import static com.rr.math.Calc.sin;
import static com.rr.math.Calc.sqrt;

public final class Quaternion implements Serializable {
    private static final long serialVersionUID = 3525394954019532145L;

    /**
     * Shared instance with public fields; an in-place call on it, such as rotate or normalize,
     * changes it for every user, so copy it before changing.
     */
    public static final Quaternion IDENTITY = new Quaternion();

    public final Vector3 xyz = new Vector3();
    public float w;

    public Quaternion() {
        setIdentity();
    }

    public Quaternion(Vector3 eulers) {
        setFromEulerAngles(eulers);
    }

    public Quaternion(Vector3 xyz, float w) {
        set(xyz, w);
    }

    public Quaternion(Quaternion q) {
        set(q);
    }

    public Quaternion setIdentity() {
        xyz.set(0, 0, 0);
        w = 1;
        return this;
    }

    /**
     * Reads the vector as Euler angles, not as the vector part, unlike set(Vector3, float).
     */
    public void set(Vector3 eulers) {
        setFromEulerAngles(eulers);
    }

    public Quaternion set(Vector3 xyz, float w) {
        return set(xyz.x, xyz.y, xyz.z, w);
    }

    public Quaternion set(float x, float y, float z, float w) {
        xyz.set(x, y, z);
        this.w = w;
        return this;
    }

    public Quaternion set(Quaternion q) {
        return set(q.xyz, q.w);
    }

    public Quaternion setFromEulerAngles(Vector3 eulers) {
        return setFromEulerAngles(eulers.x, eulers.y, eulers.z);
    }

    /**
     * Angles are in degrees; pitch turns about x, yaw about y and roll about z, each used as a
     * half angle, counter-clockwise about its axis. The product is yaw * roll * pitch, so pitch
     * turns about the own x axis and yaw about the world y axis. Example: pitch 90, yaw 0, roll 0
     * gives c3 = s3 = 0.7071, so w = 0.7071, x = 0.7071 and y = z = 0.
     */
    public Quaternion setFromEulerAngles(float pitch, float yaw, float roll) {
        pitch = radians(pitch);
        yaw = radians(yaw);
        roll = radians(roll);

        final float c1 = cos( 0.5f * yaw );
        final float s1 = sin( 0.5f * yaw );
        final float c2 = cos( 0.5f * roll );
        final float s2 = sin( 0.5f * roll );
        final float c3 = cos( 0.5f * pitch );
        final float s3 = sin( 0.5f * pitch );
        final float c1c2 = c1 * c2;
        final float s1s2 = s1 * s2;
        w =c1c2*c3 - s1s2*s3;
        xyz.x =c1c2*s3 + s1s2*c3;
        xyz.y =s1*c2*c3 + c1*s2*s3;
        xyz.z =c1*s2*c3 - s1*c2*s3;

        return this;
    }

    public Quaternion setFromAxisAngle(Vector3 axis, float degrees) {
        if (axis.lengthSq() == 0) {
            setIdentity();
            return this;
        }

        final float rad = radians(degrees);
        // normalized() works on a copy, so the caller's axis is untouched and its length does not
        // matter. Example: axis (0,2,0) and 180 degrees give xyz (0,1,0) and w about 0.
        Vector3 axisNormalized = axis.normalized();

        set(axisNormalized.multiply(sin(0.5f * rad)), cos(0.5f * rad));

        return this;
    }

    public Vector4 toAxisAngle() {
        // A w above 1 is outside the range of acos, so the quaternion is first normalized in
        // place, which changes this instance.
        if (w > 1) {
            normalize();
        }

        final float angle = 2 * acos(w);
        final float s = sqrt(1 - w * w);

        float x, y, z;

        // A tiny s means w is near plus or minus 1 and the turn is near zero; dividing by s would
        // blow up the axis, so the vector part is returned unscaled.
        if (s < 0.001f) {
            x = xyz.x;
            y = xyz.y;
            z = xyz.z;
        } else {
            x = xyz.x / s;
            y = xyz.y / s;
            z = xyz.z / s;

        }
        // Example: xyz (0.7071,0,0) and w 0.7071 give angle 2 * acos(0.7071) = 90 degrees and s
        // 0.7071, so the result is (1, 0, 0, 90).
        return new Vector4( x, y, z, degrees(angle));
    }

    public Vector3 toEulerAngles() {

        // Retrieve the pitch, yaw and roll angle from a quaternion.

        final float sqx = xyz.x * xyz.x;
        final float sqy = xyz.y * xyz.y;
        final float sqz = xyz.z * xyz.z;
        final float sqw = w * w;

        final float unit = sqx + sqy + sqz + sqw; // if normalized is one, otherwise is correction factor
        float yaw, pitch, roll;
        final float tmp = xyz.x * xyz.y + xyz.z * w;
        // For a unit quaternion tmp lies in [-0.5, 0.5]. Past 0.499, roll is within about 3.6
        // degrees of 90, where yaw and pitch can no longer be told apart. Roll is therefore fixed
        // at plus or minus 90 degrees, the turn goes into yaw and pitch is 0.
        if (tmp > 0.499f) {
            // singularity at top
            yaw = 2 * atan2(xyz.x, w);
            roll = PI / 2;
            pitch = 0;
        } else if (tmp < -0.499f) {
            // singularity at bottom
            yaw = -2 * atan2(xyz.x, w);
            roll = -PI / 2;
            pitch = 0;
        } else {
            // atan2 depends only on the ratio of its arguments, so yaw and pitch ignore the
            // quaternion's scale, while roll divides by unit; the pole tests above use tmp without
            // that division and so expect unit length.
            yaw = atan2(2 * xyz.y * w - 2 * xyz.x * xyz.z, sqx - sqy - sqz + sqw);
            roll = asin(2 * tmp / unit);
            pitch = atan2(2 * xyz.x * w - 2 * xyz.y * xyz.z, -sqx + sqy - sqz + sqw);
        }
        // Example: w 0.7071 and xyz (0.7071,0,0) give tmp 0, yaw atan2(0,1) = 0, roll asin(0) = 0
        // and pitch atan2(1,0) = 90, undoing the pitch 90 example of setFromEulerAngles.
        return new Vector3( degrees(pitch), degrees(yaw), degrees(roll) );
    }

    public float lengthSq() {
        return dot(this, this);
    }

    public float length() {
        return sqrt(lengthSq());
    }

    /**
     * Each getter turns a new copy of a shared constant, so the constant stays unchanged; a
     * non-unit quaternion also scales the result by its squared length.
     */
    public Vector3 forward() {
        return new Vector3(Vector3.FORWARD).rotate(this);
    }

    public Vector3 back() {
        return new Vector3(Vector3.BACK).rotate(this);
    }

    public Vector3 left() {
        return new Vector3(Vector3.LEFT).rotate(this);
    }

    public Vector3 right() {
        return new Vector3(Vector3.RIGHT).rotate(this);
    }

    public Vector3 up() {
        return new Vector3(Vector3.UP).rotate(this);
    }

    public Vector3 down() {
        return new Vector3(Vector3.DOWN).rotate(this);
    }

    /**
     * Only the yaw of toEulerAngles is used, so pitch and roll drop out and the result is a unit
     * vector in the xz plane. Example: yaw 0 gives (0,0,-1), FORWARD, and yaw 90 gives (-1,0,0),
     * LEFT.
     */
    public Vector3 forwardXZ() {
        final float rotY = radians(toEulerAngles().y);
        final float x = sin(rotY);
        final float z = cos(rotY);
        return new Vector3(-x, 0, -z);
    }

    public Vector3 backXZ() {
        final float rotY = radians(toEulerAngles().y) + PI;
        final float x = sin(rotY);
        final float z = cos(rotY);
        return new Vector3(-x, 0, -z);
    }

    public Quaternion normalize() {
        final float length = length();
        // Rescales only when the length is more than 0.001 from 1, so repeated calls leave a
        // near-unit quaternion alone; a zero quaternion is scaled by 1 / 0 and ends as NaN.
        if (length > 1.001f || length < 0.999f) {
            return multiply(1 / length());
        }
        return this;
    }

    public Quaternion normalized() {
        return new Quaternion(this).normalize();
    }

    /**
     * Negating only w gives (xyz, -w), the negated conjugate; q and -q turn vectors alike in
     * Vector3.rotate, so for a unit quaternion this is the inverse rotation.
     */
    public Quaternion invert() {
        w = -w;
        return this;
    }

    public Quaternion inverted() {
        return new Quaternion(this).invert();
    }

    public Quaternion conjugate() {
        xyz.multiply(-1);
        return this;
    }

    public Quaternion conjugated() {
        return new Quaternion(this).conjugate();
    }

    public Quaternion add(Quaternion q) {
        Quaternion.add(this, q, this);
        return this;
    }

    public Quaternion subtract(Quaternion q) {
        Quaternion.subtract(this, q, this);
        return this;
    }

    public Quaternion multiply(Quaternion q) {
        Quaternion.multiply(this, q, this);
        return this;
    }

    public Quaternion multiply(float f) {
        Quaternion.multiply(this, f, this);
        return this;
    }

    public Quaternion divide(float f) {
        Quaternion.divide(this, f, this);
        return this;
    }

    public Quaternion rotate(float pitch, float yaw, float roll) {
        // Multiplies on the left, giving q * this: q turns about the world axes.
        Quaternion q = fromEulerAngles(pitch, yaw, roll);
        return rotate(q);
    }

    /**
     * Multiplies on the right, giving this * q, so q turns about this quaternion's own axes; the
     * product is copied back into this.
     */
    public Quaternion rotateLocal(float pitch, float yaw, float roll) {
        Quaternion q = fromEulerAngles(pitch, yaw, roll);
        q.rotate(this);
        return set(q);
    }

    public Quaternion rotate(Quaternion q) {
        Quaternion.multiply(q, this, this);
        return this;
    }

    public static void add(Quaternion left, Quaternion right, Quaternion dest) {
        Vector3.add(left.xyz, right.xyz, dest.xyz);
        dest.w = left.w + right.w;
    }

    public static void subtract(Quaternion left, Quaternion right, Quaternion dest) {
        Vector3.subtract(left.xyz, right.xyz, dest.xyz);
        dest.w = left.w - right.w;
    }

    /**
     * Hamilton product left * right, with all four parts computed before dest is written, so dest
     * may be either input. Applied to a vector, right turns it first and then left.
     */
    public static void multiply(Quaternion left, Quaternion right, Quaternion dest) {
        final float x = left.xyz.x * right.w + left.w * right.xyz.x + left.xyz.y * right.xyz.z - left.xyz.z * right.xyz.y;
        final float y = left.xyz.y * right.w + left.w * right.xyz.y + left.xyz.z * right.xyz.x - left.xyz.x * right.xyz.z;
        final float z = left.xyz.z * right.w + left.w * right.xyz.z + left.xyz.x * right.xyz.y - left.xyz.y * right.xyz.x;
        final float w = left.w * right.w   - left.xyz.x * right.xyz.x   - left.xyz.y * right.xyz.y   - left.xyz.z * right.xyz.z;

        dest.xyz.set(x, y, z);
        dest.w = w;
    }

    public static void multiply(Quaternion left, float right, Quaternion dest) {
        Vector3.multiply(left.xyz, right, dest.xyz);
        dest.w = left.w * right;
    }

    public static void divide(Quaternion left, float right, Quaternion dest) {
        Vector3.divide(left.xyz, right, dest.xyz);
        // No zero check here or in Vector3.divide, so dividing by 0 gives infinities, or NaN where
        // a component is 0.
        dest.w = left.w / right;
    }

    public static Quaternion plus(Quaternion left, Quaternion right) {
        return new Quaternion(left).add(right);
    }

    public static Quaternion minus(Quaternion left, Quaternion right) {
        return new Quaternion(left).subtract(right);
    }

    public static Quaternion multiplied(Quaternion left, Quaternion right) {
        return new Quaternion(left).multiply(right);
    }

    public static Quaternion multiplied(Quaternion left, float right) {
        return new Quaternion(left).multiply(right);
    }

    public static Quaternion divided(Quaternion left, float right) {
        return new Quaternion(left).divide(right);
    }

    public static float dot(Quaternion left, Quaternion right) {
        return Vector3.dot(left.xyz, right.xyz) + left.w * right.w;
    }

    public static Quaternion slerp(Quaternion left, Quaternion right, float blend) {
        // Both inputs are normalized in place, so the caller's quaternions may change.
        left.normalize();
        right.normalize();

        final float d = dot(left, right);
        final float absDot = abs(d);

        float scale0 = 1 - blend;
        float scale1 = blend;

        // Spherical weights are used only when abs(d) is below 0.9; nearer to parallel sin(angle)
        // nears 0, so the linear weights 1 - blend and blend stay and the result is not
        // renormalized.
        if ((1 - absDot) > 0.1f) {
            final float angle = acos(absDot);
            final float invSinTheta = 1 / sin(angle);

            scale0 = sin(((1 - blend) * angle)) * invSinTheta;
            scale1 = sin((blend * angle)) * invSinTheta;
        }

        if (d < 0) {
            // q and -q give the same rotation, so a negative dot flips right's weight to go the
            // shorter way round.
            scale1 = -scale1;
        }

        // Example: blend 0.5 from the identity to w 0.7071, x 0.7071 gives angle PI/4, both scales
        // 0.5412 and a result of w 0.9239, x 0.3827, a 45 degree turn about x.
        final float x = (scale0 * left.xyz.x) + (scale1 * right.xyz.x);
        final float y = (scale0 * left.xyz.y) + (scale1 * right.xyz.y);
        final float z = (scale0 * left.xyz.z) + (scale1 * right.xyz.z);
        final float w = (scale0 * left.w) + (scale1 * right.w);

        return new Quaternion(new Vector3(x, y, z), w);
    }

    public static Quaternion fromEulerAngles(Vector3 eulers) {
        return fromEulerAngles(eulers.x, eulers.y, eulers.z);
    }

    public static Quaternion fromEulerAngles(float pitch, float yaw, float roll) {
        return new Quaternion().setFromEulerAngles(pitch, yaw, roll);
    }

    public static Quaternion fromAxisAngle(Vector3 axis, float degrees) {
        return new Quaternion().setFromAxisAngle(axis, degrees);
    }

    public static Quaternion lookAt(Vector3 v) {
        return lookAt(v.x, v.y, v.z);
    }

    /**
     * The direction need not be unit length; a zero vector divides by zero and gives NaN. Roll is
     * always 0. Example: (1,0,0) gives yaw -90 and pitch 0; (0,1,0) gives pitch 90.
     */
    public static Quaternion lookAt(float x, float y, float z) {
        final float length = sqrt(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;

        final float yaw = degrees(atan2(-x, -z)); // 0 to +/- 180
        final float pitch = degrees(asin(y)); // 0 to +/- 90

        // With roll 0 the product is yaw * pitch: forward (0,0,-1) tilts to (0, sin pitch, -cos
        // pitch), then swings about y, so forward() of the result points along the normalized
        // input.
        return Quaternion.fromEulerAngles(pitch, yaw, 0);
    }

    @Override
    public String toString() {
        return "Quaternion { { "
                + xyz.x + " , "
                + xyz.y + " , "
                + xyz.z + " } , "
                + w + " }";
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Quaternion) {
            Quaternion q = (Quaternion) o;
            // Exact float comparison: q and -q, the same rotation, are unequal, and a NaN
            // component makes a quaternion unequal to itself.
            if (q.xyz.equals(xyz) && q.w == w)
                return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return xyz.hashCode() * 31 + Float.hashCode(w + 0f);
    }
}
