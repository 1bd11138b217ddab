package cn.zenrorio.saf.log;

import android.util.Log;

/**
 * Static logger writing to android.util.Log, filtered by {@link #logLevel}.
 */
public final class L {

	/** Levels from the least to the most verbose; a message is written when its level is not above logLevel. */
	public enum LogLevel {
		/**
		 * The order matters because enabled() compares ordinals, so a new level must be placed at
		 * its verbosity rank.
		 */
		ERROR, WARN, INFO, DEBUG
	}

	/** Current threshold; debug and info output is off until raised (e.g. to DEBUG in engineering mode). */
	public static volatile LogLevel logLevel = LogLevel.ERROR;

	private static final String DEFAULT_TAG = "SAF";

	/**
	 * Volatile, so a tag set by init on one thread is seen by callers on other threads.
	 */
	private static volatile String tag = DEFAULT_TAG;

	private L() {
	}

	/**
	 * Uses the simple class name of the given object as the default tag.
	 */
	public static void init(Object obj) {
		if (obj == null) {
			return;
		}
		// An anonymous class has an empty simple name, so its full name is used as the tag
		// instead.
		String name = obj.getClass().getSimpleName();
		if (name == null || name.length() == 0) {
			name = obj.getClass().getName();
		}
		tag = name;
	}

	public static void e(String msg) {
		if (enabled(LogLevel.ERROR)) {
			Log.e(tag, text(msg));
		}
	}

	public static void e(String msg, Throwable t) {
		if (enabled(LogLevel.ERROR)) {
			Log.e(tag, text(msg), t);
		}
	}

	/**
	 * Logs an object under the given tag; a Throwable is logged with its stack trace.
	 */
	public static void e(String tag, Object obj) {
		if (enabled(LogLevel.ERROR)) {
			if (obj instanceof Throwable) {
				Throwable t = (Throwable) obj;
				// String.valueOf turns a missing exception message into the text "null".
				Log.e(tagOrDefault(tag), String.valueOf(t.getMessage()), t);
			} else {
				Log.e(tagOrDefault(tag), text(obj));
			}
		}
	}

	public static void e(Object obj) {
		if (enabled(LogLevel.ERROR)) {
			if (obj instanceof Throwable) {
				Throwable t = (Throwable) obj;
				Log.e(tag, String.valueOf(t.getMessage()), t);
			} else {
				Log.e(tag, text(obj));
			}
		}
	}

	public static void i(String msg) {
		if (enabled(LogLevel.INFO)) {
			Log.i(tag, text(msg));
		}
	}

	public static void d(String msg) {
		if (enabled(LogLevel.DEBUG)) {
			Log.d(tag, text(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (enabled(LogLevel.DEBUG)) {
			Log.d(tagOrDefault(tag), text(msg));
		}
	}

	public static void d(Object obj) {
		if (enabled(LogLevel.DEBUG)) {
			Log.d(tag, text(obj));
		}
	}

	public static void dWithTag(String tag, Object obj) {
		if (enabled(LogLevel.DEBUG)) {
			Log.d(tagOrDefault(tag), text(obj));
		}
	}

	private static boolean enabled(LogLevel level) {
		LogLevel current = logLevel;
		// A null logLevel turns off all output, errors included. For example, at INFO (ordinal 2)
		// a DEBUG message (3) is dropped and a WARN message (1) is written.
		return current != null && level.ordinal() <= current.ordinal();
	}

	private static String tagOrDefault(String t) {
		// A null or empty tag falls back to the current default tag.
		return (t == null || t.length() == 0) ? tag : t;
	}

	private static String text(Object obj) {
		return String.valueOf(obj);
	}
}
