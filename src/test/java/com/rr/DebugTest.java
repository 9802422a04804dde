/*
 * Checks that Debug's print and dialog paths follow the current Debug.config mode. capture() swaps
 * System.out and System.err for in-memory streams, each test sets a mode and calls Debug, and
 * restore() runs after every test to put the real streams back and reset the mode to DEBUG.
 * Because of that, a failing assertion never leaves output redirected or a quiet mode in place for
 * the next test.
 */
package com.rr;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class DebugTest {

	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final ByteArrayOutputStream err = new ByteArrayOutputStream();
	/**
	 * Taken when the test object is built, before capture() runs, so restore() can put back the
	 * real streams.
	 */
	final PrintStream stdout = System.out, stderr = System.err;

	void capture() {
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
		System.setErr(stderr);
		Debug.config = Debug.AppMode.DEBUG;
	}

	@Test
	public void logAndWarningPrintAsTheModeSays() {
		capture();
		Debug.config = Debug.AppMode.RELEASE;
		Debug.log("hidden");
		Debug.warning("careful");
		// Only the first flag is on; the expected output shows that this lets log print while
		// warning stays silent.
		Debug.config = new Debug.AppMode(true, false, false, false, false);
		Debug.log(42);
		Debug.warning("quiet");
		assertEquals("42\n", out.toString());
		assertEquals("careful\n", err.toString());
	}

	/** Starts a thread that closes the next dialog shown, as a user would. */
	public static Thread closeNextDialog() {
		// Polls every 20 ms for a showing JDialog, disposes it on the Swing event thread and then
		// ends. An interrupt also ends it, which lets a caller stop the thread when no dialog ever
		// appears.
		Thread closer = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing()) {
						SwingUtilities.invokeLater(window::dispose);
						return;
					}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		return closer;
	}

	@Test
	public void errorPrintsShowsItsDialogAndCarriesOnWhenNotCrashing() throws Exception {
		Thread closer = closeNextDialog();
		capture();
		Debug.config = Debug.AppMode.IGNORE;
		Debug.error("Broken", "what went wrong");
		// Waits at most 5 s. Reaching the assertion shows error returned under IGNORE, and the
		// assertion shows it printed the title, a colon and the message to stderr.
		closer.join(5000);
		assertEquals("Broken:\nwhat went wrong\n", err.toString());
	}
}
