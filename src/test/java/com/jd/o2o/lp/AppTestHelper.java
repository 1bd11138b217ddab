package com.jd.o2o.lp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/**
 * Test helper: starts the stand-in server as the JVM's HTTP proxy, runs the main looper and the
 * app's background tasks until a screen shows, and starts the screen the app opened.
 */
public final class AppTestHelper {

	private static StubServer server;

	/**
	 * Starts one server per JVM on first call and routes plain HTTP through it as a proxy. Later
	 * calls return the same server, so its state carries over from test to test unless a test puts
	 * it back.
	 */
	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = new StubServer().start();
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		return server;
	}

	/** Lets the looper's time pass and background tasks run until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The 20 s limit is wall-clock time, not looper time, so a condition that never holds
		// still fails the test.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Each round advances the main looper by 100 ms of fake time. The real sleep gives the
			// app's background threads time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Waits for the app to open a screen, then starts it as Android would. */
	public static Activity next() throws Exception {
		final Intent[] intent = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return intent[0] != null;
			}
		});
		// The started intent must name its component; an implicit intent has none to load a class
		// from.
		Class<? extends Activity> type = Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}
}
