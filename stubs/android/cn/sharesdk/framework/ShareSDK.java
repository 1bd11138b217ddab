/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework): hands out the Platform of a name.
 */
package cn.sharesdk.framework;

import android.content.Context;

/** Gives the share platforms by name (e.g. Wechat.NAME). */
public final class ShareSDK {

	private static Context appContext;

	private ShareSDK() {
	}

	/** Remembers the application context, used when a platform is asked for without one. */
	public static void initSDK(Context context) {
		if (context != null) {
			Context app = context.getApplicationContext();
			appContext = app != null ? app : context;
		}
	}

	/** A platform that shares through the given context (an Activity shows the chooser in its task). */
	public static Platform getPlatform(Context context, String name) {
		Context ctx = context != null ? context : appContext;
		if (ctx == null) {
			throw new IllegalStateException("ShareSDK.initSDK was not called and no context was given");
		}
		return new Platform(ctx, name);
	}
}
