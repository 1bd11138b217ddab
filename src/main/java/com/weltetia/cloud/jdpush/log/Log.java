/*
 * Sends SDK log lines to android.util.Log: debug and info only when the flag D is set, warnings
 * and errors always.
 */
package com.weltetia.cloud.jdpush.log;

import com.weltetia.cloud.jdpush.BuildConfig;

/**
 * SDK日志，D为false时不输出debug/info日志
 */
public class Log {
	/**
	 * Public and non-final, so any code may switch debug logging at runtime.
	 */
	public static boolean D = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (D) {
			android.util.Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (D) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
