/*
 * Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush): registration only.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

/** Registers the device with the push service. */
public final class XGPushManager {

	private XGPushManager() {
	}

	/**
	 * Gives the device its token (made once, kept in SharedPreferences) and broadcasts the
	 * register result (ACTION_FEEDBACK, TYPE_REGISTER) to the app's push receiver.
	 */
	public static void registerPush(Context context) {
		String token = XGPushConfig.getToken(context);
		if (token == null) {
			// The token is made on the device, unlike the XG SDK, which gets it from the push
			// service.
			token = newToken();
			XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		Intent result = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		result.setPackage(context.getPackageName());
		result.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
		result.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
		result.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
		context.sendBroadcast(result);
	}

	/** 40 random hex digits. */
	private static String newToken() {
		byte[] bytes = new byte[20];
		new SecureRandom().nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
