/*
 * Checks camera matrices by pushing points through them with project(), which divides by w after
 * the transform to give normalised device coordinates. The perspective test runs on the game
 * thread because its expected x scale uses the screen's 800 by 600 aspect. The orthographic test
 * gets its size passed in, needs no GL, and runs directly.
 */
package com.rr.entity;

import static com.rr.math.MathTest.assertVector;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.rr.GLGame;
import com.rr.math.Matrix4;
import com.rr.math.Vector2;
import com.rr.math.Vector2i;
import com.rr.math.Vector3;
import com.rr.math.Vector4;
import com.rr.util.Ray;

public class CameraTest {

	static Vector3 project(Matrix4 m, float x, float y, float z) {
		Vector4 v = new Vector4(x, y, z, 1).transform(m);
		return new Vector3(v.x / v.w, v.y / v.w, v.z / v.w);
	}

	@Test
	public void perspectiveCameraProjectsViewsAndCastsRays() {
		GLGame.run(() -> {
			PerspectiveCamera camera = new PerspectiveCamera(90, 1, 100);
			// A 90° field of view gives a y scale of 1, so (0, 1, -1) lands on the top edge at y
			// 1. Its z is -1 because depth 1 is the near plane.
			assertVector(new Vector3(0, 1, -1), project(camera.getProjection(), 0, 1, -1));
			// The x scale is 1 over the aspect 800/600, so x 100 at depth 100 gives 0.75. 100 is
			// the far plane, so z is 1.
			assertVector(new Vector3(1 / (800 / 600f), 0, 1), project(camera.getProjection(), 100, 0, -100));

			camera.transform.setPosition(0, 2, 5);
			camera.transform.setRotation(0, 90, 0);
			assertVector(new Vector3(), project(camera.getView(), 0, 2, 5));
			// Yaw 90 makes forward (-1, 0, 0), so a point one unit along -x from the camera lies
			// one unit ahead, at view z -1.
			assertVector(new Vector3(0, 0, -1), project(camera.getView(), -1, 2, 5));

			// (400, 300) is the centre of the 800 by 600 screen, so the ray runs straight along
			// forward.
			Ray ray = camera.screenPointToRay(new Vector2i(400, 300));
			assertVector(new Vector3(0, 2, 5), ray.origin);
			assertVector(camera.transform.forward(), ray.direction);
			assertVector(new Vector3(-1, 0, 0), ray.direction);

			// A camera that looks at a point sees it at the centre.
			camera.transform.lookAt(3, 2, -5);
			Vector3 seen = project(Matrix4.multiplied(camera.getProjection(), camera.getView()), 3, 2, -5);
			assertEquals(0, seen.x, 1e-4f);
			assertEquals(0, seen.y, 1e-4f);
		});
	}

	@Test
	public void orthographicCameraMapsTheScreenAndFollowsItsTransform() {
		OrthographicCamera camera = new OrthographicCamera(800, 600, 1, 10);
		// Near 1 maps to z -1 and far 10 to z 1, while the box spans 0 to 800 by 0 to 600.
		assertVector(new Vector3(-1, -1, -1), project(camera.getProjection(), 0, 0, -1));
		assertVector(new Vector3(1, 1, 1), project(camera.getProjection(), 800, 600, -10));

		// The middle of the 800 by 600 box maps to 0 on both axes.
		Vector2 centre = camera.worldToScreenPoint(new Vector2(400, 300));
		assertEquals(0, centre.x, 0);
		assertEquals(0, centre.y, 0);

		camera.transform.setPosition(100, 50, 0);
		assertVector(new Vector3(0, 0, 0), project(camera.getView(), 100, 50, 0));
		assertEquals(1, camera.worldToScreenPoint(new Vector2(1300, 350)).x, 0);
	}
}
