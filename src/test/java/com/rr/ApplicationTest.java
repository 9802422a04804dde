/*
 * Runs a small Application end to end in a Swing window and checks, from recorded side effects,
 * the order of lifecycle and state calls, the frame timing, the drawn background, the screen
 * settings and the disposal of registered objects. All records are static fields because run takes
 * a class, not an instance. They are not reset between tests.
 */
package com.rr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.lwjgl.opengl.Display;

import com.rr.math.Color4;

public class ApplicationTest {

	static final List<String> calls = new ArrayList<>();
	static int fixedSteps, frames, background;
	static float largestFixedDt, smallestDelta = Float.MAX_VALUE;
	static Debug.AppMode modeInCreate;
	static boolean disposed;

	/**
	 * A state that logs each lifecycle call with its name, so the order of calls across states can
	 * be asserted.
	 */
	static class Recorder implements Updatable {
		final String name;

		Recorder(String name) {
			this.name = name;
		}

		@Override
		public void create() {
			calls.add(name + ".create");
		}

		@Override
		public void update(float dt) {
			calls.add(name + ".update");
		}

		@Override
		public void render(float dt) {
			calls.add(name + ".render");
		}

		@Override
		public void destroy() {
			calls.add(name + ".destroy");
		}
	}

	public static class Game extends Application {
		@Override
		protected void initApp() {
			calls.add("initApp");
			// Pushed before create runs; the test expects its create to come only after the game's
			// own create.
			pushState(new Recorder("bottom"));
		}

		@Override
		public void create() {
			calls.add("create");
			modeInCreate = Debug.config;
			// The instance initializer registers this object at priority 0, and the test then
			// expects dispose to have run by the time run returns.
			new Disposable() {
				{
					registerInstance(0);
				}

				@Override
				public void dispose() {
					disposed = true;
				}
			};
			pushState(new Recorder("top"));
			Screen.setBackground(new Color4(0xff00ff00));
			Screen.setTitle("Renamed");
		}

		@Override
		public void update(float dt) {
			smallestDelta = Math.min(smallestDelta, delta());
			// frames counts updates: frame 3 pushes a state, frame 4 pops it, and frame 30 sends a
			// closing event to the window, which ends the run.
			if (++frames == 3)
				pushState(new Recorder("pushed"));
			if (frames == 4)
				popState();
			if (frames == 30)
				Screen.getFrame().dispatchEvent(new WindowEvent(Screen.getFrame(), WindowEvent.WINDOW_CLOSING));
		}

		@Override
		public void fixedUpdate(float dt) {
			fixedSteps++;
			largestFixedDt = Math.max(largestFixedDt, dt);
		}

		@Override
		public void render(float dt) {
			// The pixel is read on the first frame, when the green background set in create is
			// expected to show.
			if (frames == 1)
				background = com.rr.GLGame.pixel(10, 10);
		}

		@Override
		public void destroy() {
			calls.add("destroy");
			assertEquals("Renamed", Screen.getTitle());
			assertEquals(320, Screen.getWidth());
		}
	}

	@Test
	public void runDrivesTheGameAndTheTopStateUntilTheWindowCloses() {
		RunConfiguration config = new RunConfiguration();
		config.swing = true;
		config.screenWidth = 320;
		config.screenHeight = 240;
		config.fpsCap = 60;
		config.mode = Debug.AppMode.RELEASE;
		Application.run(config, Game.class);

		assertSame(Debug.AppMode.RELEASE, modeInCreate);
		// Only the top state is updated and rendered, so bottom never logs an update. On shutdown
		// the game is destroyed before the states, top first.
		assertEquals(List.of("initApp", "create", "bottom.create", "top.create", "top.update", "top.render"), calls.subList(0, 6));
		assertTrue(calls.contains("pushed.create") && calls.contains("pushed.destroy"));
		assertFalse(calls.contains("bottom.update"));
		assertEquals(List.of("destroy", "top.destroy", "bottom.destroy"), calls.subList(calls.size() - 3, calls.size()));
		assertTrue(smallestDelta > 0);
		// Fixed steps run at most once per frame, and the largest step dt must lie between 1/60
		// and 1/30 of a second at a 60 fps cap.
		assertTrue(fixedSteps > 0 && fixedSteps <= frames);
		assertTrue(largestFixedDt >= 1 / 60f && largestFixedDt <= 1 / 30f);
		assertEquals(0x00ff00, background);
		assertTrue(disposed);
		// With swing set, no LWJGL Display may remain after run returns.
		assertFalse(Display.isCreated());
	}

	@Test
	public void anObjectDisposedEarlyLeavesTheListItWasRegisteredIn() {
		int[] disposals = new int[1];
		Disposable first = new Disposable() {
			@Override
			public void dispose() {
				disposals[0]++;
				removeFromList();
			}
		};
		// first is registered at 3 and two others at 10 and 5. first disposes itself and leaves
		// the list, so cleanUp must not dispose it again, which keeps the count at 1.
		first.registerInstance(3);
		for (int priority : new int[] { 10, 5 })
			new Disposable() {
				@Override
				public void dispose() {
					removeFromList();
				}
			}.registerInstance(priority);
		first.dispose();
		Disposable.cleanUp();
		assertEquals(1, disposals[0]);
	}
}
