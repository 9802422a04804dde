package com.rr;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Handle errors and stuff
 *
 */
public class Debug {

	public static final class AppMode {
		/**
		 * These presets are shared mutable objects; changing a field on one changes it for every
		 * holder.
		 */
		public static final AppMode IGNORE = new AppMode(false, false, false, false, false);
		public static final AppMode RELEASE = new AppMode(false, true, true, false, false);
		/**
		 * With crashOnWarning set, any warning in DEBUG mode ends the program.
		 */
		public static final AppMode DEBUG = new AppMode(true, true, true, true, true);

		public boolean printLog = false;
		public boolean printWarnings = false;
		public boolean crashOnError = false;
		public boolean crashOnWarning = false;
		public boolean debug = false;

		public AppMode() {
		}

		public AppMode(boolean printLog, boolean printWarnings, boolean crashOnError, boolean crashOnWarning,
				boolean debug) {
			this.printLog = printLog;
			this.printWarnings = printWarnings;
			this.crashOnError = crashOnError;
			this.crashOnWarning = crashOnWarning;
			this.debug = debug;
		}

	}

	/** Debug configuration. */
	public static AppMode config = AppMode.DEBUG;

	/** Pop-up error window and exit program. */
	public static void fatalError(String message, String description) {
		// Exits regardless of config, once the dialog is dismissed.
		JOptionPane.showMessageDialog(new JFrame(), description, message, JOptionPane.ERROR_MESSAGE);
		System.exit(-1);
	}

	/** Pop-up error window. */
	public static void error(String message, String description) {
		System.err.println(message + ":\n" + description);
		// The owner frame is disposed with the dialog, so it holds no window once the program carries on.
		JFrame owner = new JFrame();
		JOptionPane.showMessageDialog(owner, description, message, JOptionPane.ERROR_MESSAGE);
		owner.dispose();
		// The error is always printed and shown; only the exit depends on config.
		if (config.crashOnError)
			System.exit(-1);
	}

	/** Print warning in console/Pop-up warning window. */
	public static void warning(String message) {
		if (config.printWarnings)
			System.err.println(message);

		// The warning dialog appears only on the way to exiting.
		if (config.crashOnWarning) {
			JOptionPane.showMessageDialog(new JFrame(), message, "Warning", JOptionPane.WARNING_MESSAGE);
			System.exit(-1);
		}
	}

	/** Print object using built-in toString method. */
	public static void log(Object message) {
		// A null message throws here, but only when printLog is set.
		if (config.printLog)
			System.out.println(message.toString());
	}
}
