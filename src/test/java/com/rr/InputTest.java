/*
 * Drives real keyboard and mouse events into the shared game window through java.awt.Robot, then
 * checks what Mouse, Keyboard and a mouse listener report. The first GLGame.run registers a
 * listener and pushes an update state, and both record into seen and moved. Each later run waits
 * 300 ms for frames to pass, then asserts from the game thread, where the input classes are
 * updated. Press and release edges must each appear exactly once and in order, with the listener's
 * callback coming before the update state's check in the same frame.
 */
package com.rr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class InputTest {

	/**
	 * Written only on the game thread, inside listener callbacks, state callbacks and run bodies,
	 * so no locking is needed.
	 */
	final List<String> seen = new ArrayList<>();
	/** Movement summed as the listeners and as the game see it: dx, dy, game dx, game dy. */
	final int[] moved = new int[4];

	@Test
	public void screenUpdatesKeyboardAndMouseEachFrame() throws Exception {
		GLGame.run(() -> {
			Mouse.addMouseListener(new Mouse.MouseListener() {
				public void onButtonPress(int button) {
					seen.add("listener press " + button);
				}

				public void onButtonDown(int button) {
				}

				public void onButtonRelease(int button) {
					seen.add("listener release " + button);
				}

				public void onMouseMove(int x, int y, int dx, int dy) {
					moved[0] += dx;
					moved[1] += dy;
				}
			});
			Application.pushState(new Updatable() {
				@Override
				public void update(float dt) {
					if (Keyboard.isKeyPressed(org.lwjgl.input.Keyboard.KEY_RIGHT))
						seen.add("key pressed");
					if (Keyboard.isKeyReleased(org.lwjgl.input.Keyboard.KEY_RIGHT))
						seen.add("key released");
					if (Mouse.isButtonPressed(0))
						seen.add("button pressed");
					if (Mouse.isButtonReleased(0))
						seen.add("button released");
					// Every reader in an update sees the same turn of the wheel.
					if (Mouse.getWheel() != 0 && Mouse.getWheel() != 0)
						seen.add("wheel");
					moved[2] += Mouse.getDX();
					moved[3] += Mouse.getDY();
				}
			});
		});
		Robot robot = new Robot();
		// Every Robot action is followed by 100 ms, which spreads the press, key and release
		// events over several frames.
		robot.setAutoDelay(100);
		robot.mouseMove(400, 300);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.keyPress(KeyEvent.VK_RIGHT);
		Thread.sleep(300);
		GLGame.run(() -> {
			assertTrue(seen.toString(), Mouse.isButtonDown(0));
			assertTrue(seen.toString(), Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_RIGHT));
			assertEquals(400, Mouse.getPosition().x);
		});
		robot.keyRelease(KeyEvent.VK_RIGHT);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseWheel(1);
		Thread.sleep(300);
		GLGame.run(() -> {
			assertFalse(Keyboard.isKeyDown(org.lwjgl.input.Keyboard.KEY_RIGHT));
			assertEquals(List.of("listener press 0", "button pressed", "key pressed", "key released", "listener release 0",
					"button released", "wheel"), seen);
			// Cleared so the moves below are measured alone, without the earlier move to (400,
			// 300).
			Arrays.fill(moved, 0);
		});
		// 100 px right, then 50 px up: y grows upward in the window.
		robot.mouseMove(500, 300);
		Thread.sleep(300);
		GLGame.run(() -> {
			// The listener's sums and the game's sums must agree: 100 px to the right and nothing
			// vertical.
			assertEquals("[100, 0, 100, 0]", Arrays.toString(moved));
			Arrays.fill(moved, 0);
		});
		robot.mouseMove(500, 250);
		Thread.sleep(300);
		GLGame.run(() -> assertEquals("[0, 50, 0, 50]", Arrays.toString(moved)));
	}
}
