/*
 * Launches the app from the splash activity against a stub server shared by every test in the
 * class, and checks where startup leads. A first run goes through the guide and a later start goes
 * straight to login. A config asking for an update shows the update dialog, and login is still
 * reached when the HTTP proxy port points at nothing. The update and proxy tests change shared
 * state, the served JSON or a system property, and put it back in finally blocks.
 */
package com.jd.o2o.lp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.RestUtil;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.AppTestHelper;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.prefs.AppPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import stubs.server.StubServer;

/**
 * The start from the launcher: splash, the guide on a first run, the update dialog, the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * Kept so tests can edit the config the stub serves and read the analytics reports it has
	 * received.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestHelper.server();
	}

	private static void launch() {
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	@Test
	public void firstRunGoesThroughGuideToLogin() throws Exception {
		launch();
		Activity guide = AppTestHelper.next();
		assertTrue(guide instanceof GuideActivity);
		TextView next = (TextView) guide.findViewById(R.id.btnNext);
		assertEquals("下一步", next.getText().toString());
		next.performClick();
		assertEquals("立即体验", next.getText().toString());
		next.performClick();

		assertTrue(AppTestHelper.next() instanceof LoginActivity);
		// Finishing the guide records the running version as the last one seen and leaves the RSA
		// public key in the session.
		assertEquals(LPApp.getInstance().version, AppPrefs.get(guide).getLastVersion());
		assertNotNull(LPApp.getInstance().session.get("rsa_public_key"));
	}

	@Test
	public void secondStartGoesStraightToLogin() throws Exception {
		AppPrefs.get(LPApp.getInstance()).setLastVersion(LPApp.getInstance().version);
		launch();
		assertTrue(AppTestHelper.next() instanceof LoginActivity);
	}

	@Test
	public void screensOpenedAreReportedToAnalytics() throws Exception {
		Robolectric.buildActivity(LoginActivity.class, new Intent()).setup();
		// Passes once any report posted to the stub contains curPage LoginView; the report array
		// is serialized and searched as text.
		AppTestHelper.waitUntil(() -> server.state.getJSONArray("reports").toJSONString().contains("\"curPage\":\"LoginView\""));
	}

	@Test
	public void configAskingForUpdateShowsUpdateDialog() throws Exception {
		// The update info is edited in place, so the next launch is served the changed config. The
		// finally block puts back appVersion 2.0.1 and isUpdated false for later tests.
		JSONObject update = server.state.getJSONObject("cfgInfo").getJSONObject("updateInfo");
		update.put("appVersion", "2.1.0");
		update.put("isUpdated", true);
		update.put("appUpdateDescription", "修复了已知问题");
		try {
			launch();
			AppTestHelper.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("软件更新", ((TextView) dialog.findViewById(R.id.tvMsgTitle)).getText().toString());
			assertEquals("修复了已知问题", ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
		} finally {
			update.put("appVersion", "2.0.1");
			update.put("isUpdated", false);
		}
	}

	@Test
	public void startGoesOnWhileStandInIsDownWithOrWithoutACachedConfig() throws Exception {
		AppPrefs prefs = AppPrefs.get(LPApp.getInstance());
		prefs.setLastVersion(LPApp.getInstance().version);
		// Binding port 0 takes a free port from the system. Closing the socket right away leaves a
		// port nothing listens on, so connections made through this proxy setting fail.
		ServerSocket closed = new ServerSocket(0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			launch();
			assertTrue(AppTestHelper.next() instanceof LoginActivity);
			// The second launch runs with a config saved in prefs, parsed from the stub's config
			// wrapped by StubServer.ok. The session then holds a config even though the server
			// cannot be reached.
			prefs.setCFGInfo(RestUtil.parseAs(CfgInfoResponse.class, JSONObject.toJSONString(StubServer.ok(server.state.get("cfgInfo")))));
			launch();
			assertTrue(AppTestHelper.next() instanceof LoginActivity);
			assertNotNull(LPApp.getInstance().session.get("cfgInfo"));
		} finally {
			// Restores the earlier proxy port so later tests reach the stub server again.
			System.setProperty("http.proxyPort", port);
		}
	}
}
