/*
 * Stand-in for the XG push SDK's XGPushConfig (com.tencent.android.tpush).
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

/** Reads the push settings kept on the device: the token XGPushManager.registerPush made. */
public final class XGPushConfig {

	static final String PREFS = "com.tencent.android.tpush.config";
	static final String KEY_TOKEN = "token";

	private XGPushConfig() {
	}

	/** The device token, or null before the first registerPush. */
	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
