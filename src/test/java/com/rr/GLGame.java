/*
 * Runs test bodies on one shared game thread that owns the GL context. run() starts the game once,
 * on a daemon thread so it never keeps the JVM alive, then hands each body over through a
 * SynchronousQueue. render() polls that queue once a frame, so a body is only taken while the game
 * is rendering. The caller blocks on a future until the body finishes; a Throwable from the game
 * thread is rethrown in the test thread, Errors as they are so JUnit failures keep their message,
 * and anything else wrapped in an AssertionError.
 */
package com.rr;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Test helper: one game per test JVM, started through Application in a Swing window on its own
 * thread. Each test body runs on that thread in a render call, after the screen is cleared.
 */
public class GLGame extends Application {

	private static final SynchronousQueue<Runnable> bodies = new SynchronousQueue<>();
	private static Thread thread;

	/**
	 * Synchronized so two tests never start two game threads, and bodies are handed over one at a
	 * time.
	 */
	public static synchronized void run(Runnable body) {
		if (thread == null) {
			RunConfiguration config = new RunConfiguration();
			config.swing = true;
			config.mode = Debug.AppMode.IGNORE;
			thread = new Thread(() -> run(config, GLGame.class), "GL game");
			thread.setDaemon(true);
			thread.start();
		}
		CompletableFuture<Void> done = new CompletableFuture<>();
		try {
			// offer succeeds only while render() is polling; 20 s without a poll means no frames
			// are being drawn.
			if (!bodies.offer(() -> {
				try {
					body.run();
					done.complete(null);
				} catch (Throwable t) {
					done.completeExceptionally(t);
				}
			}, 20, TimeUnit.SECONDS))
				throw new AssertionError("the game is not rendering");
			done.get();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw new AssertionError(e.getCause());
		}
	}

	/** Returns the colour at a pixel of the current draw buffer as 0xRRGGBB. */
	public static int pixel(int x, int y) {
		ByteBuffer buffer = BufferUtils.createByteBuffer(4);
		GL11.glReadPixels(x, y, 1, 1, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
		// glReadPixels fills the R, G, B and A bytes in that order. Masking with 0xff undoes sign
		// extension, and alpha is dropped: bytes ff 00 00 ff give 0xff0000.
		return (buffer.get(0) & 0xff) << 16 | (buffer.get(1) & 0xff) << 8 | (buffer.get(2) & 0xff);
	}

	@Override
	protected void initApp() {
	}

	@Override
	public void render(float dt) {
		// poll never waits, so a frame with no body pending simply renders nothing extra.
		Runnable body = bodies.poll();
		if (body != null)
			body.run();
	}
}
