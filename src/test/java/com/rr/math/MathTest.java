/*
 * Checks the math types against values worked out by hand. It covers rotation conventions for
 * vectors and quaternions, building a matrix and taking it apart again, inversion, multiplication
 * into an aliased target, Euler round trips, colour packing, rectangle bounds and the Calc
 * rounding helpers. The two assert helpers compare component by component within 1e-4, which
 * absorbs float rounding from trigonometry.
 */
package com.rr.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import com.rr.entity.Transform;

public class MathTest {

	public static void assertVector(Vector3 expected, Vector3 actual) {
		assertEquals(expected.x, actual.x, 1e-4f);
		assertEquals(expected.y, actual.y, 1e-4f);
		assertEquals(expected.z, actual.z, 1e-4f);
	}

	static void assertMatrix(Matrix4 expected, Matrix4 actual) {
		for (int i = 0; i < 16; i++)
			assertEquals(expected.elements[i], actual.elements[i], 1e-4f);
	}

	@Test
	public void vectorsQuaternionsMatricesColoursAndRectanglesWorkTogether() {
		assertVector(Vector3.UNIT_Z, Vector3.cross(Vector3.UNIT_X, Vector3.UNIT_Y));
		// A 3-4-5 triangle has an exact length, so the delta is zero.
		assertEquals(5, new Vector3(3, 4, 0).length(), 0);
		// Positive angles turn counter-clockwise about their axis: forward, turned 90 about up, faces -x.
		assertVector(new Vector3(-1, 0, 0), Vector3.rotated(Vector3.FORWARD, Quaternion.fromAxisAngle(Vector3.UP, 90)));
		// Transforming (0,2,3) by a matrix built from a translation of x = 1 moves it to (1,2,3).
		assertVector(new Vector3(1, 2, 3), new Vector3(0, 2, 3).transform(Vector3.fromTranslation(new Vector3(1, 0, 0))));
		assertEquals(2.5f, Vector2.lerp(new Vector2(0, 0), new Vector2(5, 5), 0.5f).x, 0);

		Vector4 colour = new Color4(1f, 0.5f, 0f, 1f).toVector();
		// A channel of 0.5 comes back as 127/255, so it goes through whole 0–255 steps and is
		// truncated: 0.5 × 255 = 127.5 becomes 127.
		assertEquals(127 / 255f, colour.y, 1e-6f);
		// Packing puts alpha in the top byte and red next, so opaque red is 0xffff0000.
		assertEquals(0xffff0000, Color4.toHex(1, 0, 0, 1));

		// IntRect(2, 2) covers coordinates 0 and 1; a point at 2 sits on the far edge and counts
		// as outside.
		assertTrue(new IntRect(2, 2).containsPoint(1, 1));
		assertFalse(new IntRect(2, 2).containsPoint(2, 1));
		assertTrue(new FloatRect(0, 0, 2, 2).intersects(1, 3, 1, 3));
		assertFalse(new FloatRect(0, 0, 2, 2).intersects(2, 3, 0, 2));

		assertEquals(3, Calc.floor(3.7f));
		assertEquals(1.5f, Calc.barycentric(0, 0, 0, 1, 0, 1, 0, 1, 2, 0.5f, 0.5f), 1e-6f);
		// The result wraps negative values into 0 to 3, whereas Java's -1 % 4 would give -1.
		assertEquals(3, Calc.modabs(-1, 4));
	}

	@Test
	public void matrixKeepsTranslationRotationAndScaleApart() {
		Quaternion q = Quaternion.fromEulerAngles(10, 20, 30);
		// Scale, then rotation, then translation are stacked into one matrix, and the getters
		// below have to recover each of them separately.
		Matrix4 m = new Matrix4().scale(new Vector3(2, 3, 4)).rotate(q).translate(new Vector3(5, 6, 7));
		assertVector(new Vector3(5, 6, 7), m.getTranslation());
		assertVector(new Vector3(2, 3, 4), m.getScale());
		// q and -q describe the same rotation, so the absolute dot product is compared with 1.
		assertEquals(1, Math.abs(Quaternion.dot(q, m.getQuaternion())), 1e-5f);
		assertVector(new Vector3(10, 20, 30), m.getRotation());

		Vector3 v = new Vector3(1, -2, 0.5f);
		// Rotating by the quaternion directly and by a matrix built from it must give the same
		// vector.
		assertVector(Vector3.rotated(v, q), new Vector3(v).transform(new Matrix4().rotate(q)));

		// clearScale sets the scale to 1 and keeps the rotation, and clearRotation keeps both
		// scale and translation.
		m.clearScale();
		assertVector(new Vector3(1, 1, 1), m.getScale());
		assertVector(new Vector3(10, 20, 30), m.getRotation());
		m.scale(2, 2, 2).clearRotation();
		assertVector(new Vector3(), m.getRotation());
		assertVector(new Vector3(2, 2, 2), m.getScale());
		assertVector(new Vector3(5, 6, 7), m.getTranslation());
	}

	@Test
	public void lookAtFacesThePointAndEulerAnglesPitchThenYaw() {
		for (Vector3 point : new Vector3[] { new Vector3(0, 1, -1), new Vector3(1, 1, 0), new Vector3(1, 0, 0),
				new Vector3(-2, -1, 3) }) {
			Transform transform = new Transform();
			transform.lookAt(point);
			// A new Transform starts at the origin, so after lookAt its forward is the normalized
			// direction to the point.
			assertVector(point.normalized(), transform.forward());
			assertVector(point.normalized(), Quaternion.lookAt(point).forward());
		}

		// Pitch about the own x axis after a yaw, then yaw about the world y axis.
		Quaternion q = Quaternion.fromEulerAngles(0, 90, 0).rotateLocal(30, 0, 0);
		// The yaw of 90 turns forward to -x. The local pitch of 30 then lifts it to (-cos 30, sin
		// 30, 0).
		assertVector(new Vector3(-0.8660f, 0.5f, 0), q.forward());
		// A further world yaw of 90 carries -x to +z and keeps the height of 0.5.
		assertVector(new Vector3(0, 0.5f, 0.8660f), q.rotate(0, 90, 0).forward());

		// Built in one step, the same pitch and yaw give the same forward as the step-by-step
		// quaternion. A right vector with y = 0 shows there is no roll.
		Quaternion euler = Quaternion.fromEulerAngles(30, 90, 0);
		assertVector(new Vector3(-0.8660f, 0.5f, 0), euler.forward());
		assertEquals(0, euler.right().y, 1e-4f);
		// forwardXZ drops the height and normalizes, so (-0.866, 0.5, 0) becomes (-1, 0, 0).
		assertVector(new Vector3(-1, 0, 0), euler.forwardXZ());
	}

	@Test
	public void inverseTransposeAndProductsWithAliasing() {
		Matrix4 m = new Matrix4().scale(2, 1, 1).rotate(new Vector3(30, 40, 50)).translate(1, 2, 3);
		assertMatrix(new Matrix4(), Matrix4.multiplied(m.inverted(), m));

		Matrix4 a = new Matrix4().translate(1, 0, 0);
		Matrix4 b = new Matrix4().scale(2, 2, 2);
		Matrix4 expected = Matrix4.multiplied(a, b);
		// The result is written into a, which is also the first operand, and must still equal the
		// product computed without aliasing.
		Matrix4.multiply(a, b, a);
		assertMatrix(expected, a);
		// The instance form a.multiplied(b) equals the static multiplied(b, a), so b is applied on
		// the left.
		assertMatrix(Matrix4.multiplied(b, expected), expected.multiplied(b));

		// The text puts 5, 6 and 7 at the end of each of the first three groups of four.
		// getTranslation only reads them after transpose.
		Matrix4 parsed = Matrix4.parse("1 0 0 5 0 1 0 6 0 0 1 7 0 0 0 1".split(" ")).transpose();
		assertVector(new Vector3(5, 6, 7), parsed.getTranslation());
		assertTrue(parsed.equals(new Matrix4().translate(5, 6, 7)));
	}

	@Test
	public void eulerAnglesComeBackAsGivenAndCeilKeepsWholeNumbers() {
		assertVector(new Vector3(10, 20, 30), Quaternion.fromEulerAngles(10, 20, 30).toEulerAngles());
		assertVector(new Vector3(-40, 0, 15), Quaternion.fromEulerAngles(-40, 0, 15).toEulerAngles());
		assertEquals(2, Calc.ceil(2f));
		assertEquals(3, Calc.ceil(2.1f));
		// Ceiling rounds toward positive infinity, so -2.5 becomes -2 and whole numbers stay as
		// they are.
		assertEquals(-2, Calc.ceil(-2.5f));
	}

	@Test
	public void equalVectorsFindEachOtherInHashSets() {
		// -0f and 0f have different float bits. Finding one with the other shows that equals and
		// hashCode treat them alike.
		assertTrue(new HashSet<>(List.of(new Vector2(1, -0f))).contains(new Vector2(1, 0)));
		assertTrue(new HashSet<>(List.of(new Vector3(1, 2, -0f))).contains(new Vector3(1, 2, 0)));
	}
}
