/*
 * Drives one application instance from start to exit. run builds the user subclass reflectively
 * and calls initialize, which sets the static instance, configures Debug and Screen, calls
 * initApp, and creates the app and its pushed states. It then loops until the screen closes,
 * giving the app and the topmost state a fixed update, an update and a render each frame. On exit
 * it destroys the app and all states, then cleans up Disposable and Screen.
 */
package com.rr;

import com.rr.graphics.GLState;
import com.rr.util.Clock;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base Application class which uses singleton design. After extending, the method <code>run</code> must be passed in main.
 *
 */
public abstract class Application implements Updatable {
	
	public static class ApplicationAccess {
		
		protected static Class<?> getLocation() {
			return Application.classLocation;
		}
	}

	public interface State extends Updatable { };

	static Application instance = null;
	static Class<?> classLocation = null;

	private final List<Updatable> m_states = new ArrayList<>();
	private boolean m_running = false;
	private float frameDt = 0;

	protected Application() {
	}

	private void initialize(final RunConfiguration config) {

		instance = this;
		classLocation = getClass();

		Debug.config = config.mode;
		Screen.init(config);

		initApp();

		Screen.create();

		// If the application pushed itself as a state, it is created, updated, rendered and
		// destroyed through the stack instead; these checks keep it from being called twice.
		if (m_states.contains(this) == false)
			create();

		for (final Updatable state : m_states) {
			state.create();
		}

		m_running = true;

		final Clock frameClock = new Clock();
		final Clock fixedClock = new Clock();

		while (Screen.isAlive()) {

			if (Screen.wasResized())
				resize(Screen.getWidth(), Screen.getHeight());

			frameDt = frameClock.elapsed() / 1000000000.0f;
			frameClock.reset();

			final float fixedDt = fixedClock.elapsed() / 1000000000.0f;

			// Fixed updates run only once at least 1/60 s has built up, so 0.02 s gives
			// fixedUpdate(0.02). A gap above 1/30 s, such as 0.05 s after a stall, is dropped
			// without a call. The clock is reset either way.
			if (fixedDt >= 0.016666668f) {

				if (fixedDt <= 0.033333335f) {

					fixedUpdate(fixedDt);

					if (m_states.isEmpty() == false)
						m_states.get(m_states.size() - 1).fixedUpdate(fixedDt);
				}

				fixedClock.reset();
			}

			if (m_states.contains(this) == false)
				update(frameDt);

			if (m_states.isEmpty() == false)
				m_states.get(m_states.size() - 1).update(frameDt);

			Screen.clear();

			if (m_states.contains(this) == false)
				render(frameDt);

			if (m_states.isEmpty() == false)
				m_states.get(m_states.size() - 1).render(frameDt);
			
			Screen.update(config.fpsCap);
			GLState.printError();
		}

		if (m_states.contains(this) == false)
			destroy();

		// popState destroys the top state before removing it, so states are torn down from newest
		// to oldest.
		while (m_states.isEmpty() == false) {

			popState();
		}

		Disposable.cleanUp();

		Screen.destroy();
	}

	public static void pushState(final Updatable state) {

		instance.m_states.add(state);

		// States pushed during initApp are created by the loop in initialize; once the loop is
		// running, a push creates the state at once.
		if (instance.m_running) {
			state.create();
		}
	}

	public static void popState() {

		if (instance.m_states.isEmpty()) {
			return;
		}

		instance.m_states.get(instance.m_states.size() - 1).destroy();

		instance.m_states.remove(instance.m_states.size() - 1);
	}

	protected abstract void initApp();

	protected void resize(final int width, final int height) {
	}

	/**
	 * Start the application
	 * 
	 * @param config   - RunConfiguration Class object
	 * @param userType - Application subclass to instantiate
	 */
	protected static void run(final RunConfiguration config, final Class<? extends Application> userType) {

		try {

			try {

				final Constructor<?> ctor = userType.getConstructor();

				final Object obj = ctor.newInstance();

				// initialize is private to Application and is looked up on the direct superclass,
				// so userType must extend Application directly and have a public no-argument
				// constructor. Failures are printed and run returns.
				final Method initializer = userType.getSuperclass().getDeclaredMethod("initialize",
						RunConfiguration.class);

				initializer.invoke(obj, config);

			} catch (final NoSuchMethodException e) {

				e.printStackTrace();
			} catch (final SecurityException e) {

				e.printStackTrace();
			}
		} catch (final InstantiationException e) {

			e.printStackTrace();

		} catch (final IllegalAccessException e) {

			e.printStackTrace();
		} catch (final IllegalArgumentException e) {

			e.printStackTrace();
		} catch (final InvocationTargetException e) {

			e.printStackTrace();
		}
	}

	public static Class<?> getClassLocation() {
		return classLocation;
	}

	/** Return current frame delta time. */
	public static float delta() {
		// Valid only after initialize has set instance.
		return instance.frameDt;
	}
}
