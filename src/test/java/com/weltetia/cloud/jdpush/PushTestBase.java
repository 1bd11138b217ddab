package com.weltetia.cloud.jdpush;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.PushServer;

/**
 * Test helper of the push SDK's tests: starts the stand-in push server as the JVM's SOCKS proxy
 * and waits for the looper and the SDK's threads, starting the services the SDK asks for as
 * Android would. The SDK keeps one connection per process, so each test class runs in a JVM of
 * its own (pom: surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class PushTestBase {
	protected Application app;
	protected PushServer server;
	private final List<RunningServiceInfo> running = new ArrayList<RunningServiceInfo>();

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		server = new PushServer();
		System.setProperty("socksProxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("socksProxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		server.close();
		System.clearProperty("socksProxyHost");
		System.clearProperty("socksProxyPort");
	}

	/** JDPushInterface.startPush, then waits until the stand-in holds the id the SDK registered. */
	protected PushServer.Device startPush() throws Exception {
		JDPushInterface.startPush(app);
		await(() -> server.devices.containsKey(registerId()));
		return server.devices.get(registerId());
	}

	protected String registerId() throws JSONException {
		return new JSONObject(JDPushInterface.getDataInfo(app)).getString("rid");
	}

	/** Runs the main looper, and the services the SDK starts, until the condition holds. */
	protected void await(Callable<Boolean> condition) throws Exception {
		// 10 seconds; after that the assertion fails with "timed out".
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Intent intent;
			// Robolectric only records started services, so each queued one is created and started
			// here.
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				startService(intent);
			}
			// Idling runs the main looper's posted work; the sleep gives the SDK's own threads
			// time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void startService(Intent intent) throws ClassNotFoundException {
		Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		// Flags 0 and start id 1 for every start.
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		RunningServiceInfo info = new RunningServiceInfo();
		info.service = intent.getComponent();
		running.add(info);
		// Reports every service started so far as running, so the SDK finds its services alive; a
		// service started twice is listed twice.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}
}
