/*
 * Reads and writes SDK settings in the private preferences file "jd_push_sdk", committing each
 * write before returning; the register id lives only in a static field, so it is lost when the
 * process ends.
 */
package com.weltetia.cloud.jdpush.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的本地配置；registerId另在内存中缓存一份
 */
public class SPUtil {
	private static final String SP_NAME = "jd_push_sdk";

	/**
	 * Never written to preferences; null until setRegisterId is called in this process.
	 */
	private static String registerId;

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit blocks until the write reaches disk, and its boolean result is ignored.
		sp(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static String getRegisterId() {
		return registerId;
	}

	public static void setRegisterId(String id) {
		registerId = id;
	}
}
