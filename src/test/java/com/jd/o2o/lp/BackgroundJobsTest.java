/*
 * Robolectric tests drive the app's background work against the server that MainScreenTest starts:
 * push broadcasts, GPS locations fed through the shadow location manager, a crash on a new thread,
 * the update download and analytics records. Before each test, freshProcess clears the
 * process-wide singletons that hold an Application. Each test then signs in or starts activities
 * through MainScreenTest helpers and polls server.state or Robolectric shadows with
 * AppTestHelper.waitUntil until the asynchronous result lands. After each test the main screen is
 * torn down and the server's cfgInfo is put back from the copy taken once at class start, because
 * configUpdate edits it in place.
 */
package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.server;
import static com.jd.o2o.lp.MainScreenTest.session;
import static com.jd.o2o.lp.MainScreenTest.shown;
import static com.jd.o2o.lp.MainScreenTest.start;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.SplashActivity;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.domain.GrabLimitResponse;
import com.jd.o2o.lp.domain.db.Message;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;
import com.txusballesteros.bubbles.BubbleLayout;
import com.weltetia.jdmanew.JDMaFactory;
import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.db.DBCore;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

/**
 * The app's background jobs against the stand-ins: pushes through the XG stand-in, the position
 * upload, crash reports, the update download and the analytics uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	/**
	 * Each test stores its activity controller here so that main.tearDown() handles it after the
	 * test.
	 */
	final MainScreenTest main = new MainScreenTest();
	/**
	 * JSON text of the server's cfgInfo before any test of this class ran; tearDown parses it back
	 * after every test.
	 */
	static String cfgInfo;

	@BeforeClass
	public static void startServer() throws Exception {
		MainScreenTest.startServer();
		// Kept as a string rather than the object, because tests edit the live JSONObject in place
		// and a reference would change along with it.
		cfgInfo = server.state.getJSONObject("cfgInfo").toJSONString();
	}

	/**
	 * What a new process starts with: the location manager and the analytics SDK (its core and
	 * database) keep the Application they first saw, which an earlier test's was.
	 */
	@Before
	public void freshProcess() throws Exception {
		// Clears these static instances by reflection; for a static field, set ignores the target,
		// so null is passed.
		for (Field field : new Field[] {com.jd.o2o.lp.location.LocationManager.class.getDeclaredField("lmInstance"),
				JDMaFactory.class.getDeclaredField("mInstance"), JDMaUtils.class.getDeclaredField("mCore")}) {
			// setAccessible lets set reach the fields even when they are not public.
			field.setAccessible(true);
			field.set(null, null);
		}
		// The analytics database singleton and the cached common info are dropped as well, and
		// getInstance is called only once those are empty, so whatever it builds sees the current
		// Application.
		DBCore.destoryInstance();
		DataPointManager.maInitCommonInfo = null;
		DataPointManager.getInstance();
	}

	@After
	public void tearDown() {
		main.tearDown();
		// A fresh parse each time, so the next test's edits can never reach the saved text.
		server.state.put("cfgInfo", JSONObject.parseObject(cfgInfo));
	}

	/**
	 * Delivers a payload as the push SDK's receiver gets it: a push-message broadcast limited to
	 * the app's own package, with the JSON as the content extra. Idling the main looper runs the
	 * receiver and anything it posts before the caller asserts.
	 */
	static void push(String content) {
		LPApp app = LPApp.getInstance();
		app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<Notification> notifications() {
		// Every notification posted so far, as recorded by the shadow notification manager.
		return shadowOf((NotificationManager) LPApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static List<String> titles() {
		// String.valueOf turns a missing title into the text "null" instead of throwing, so a
		// lookup simply fails to match.
		return notifications().stream().map(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))).collect(Collectors.toList());
	}

	@Test
	public void pushesAreStoredNotifiedAndHandedOn() throws Exception {
		// Collects the shadow of each MediaPlayer the app creates, so the sound's state can be
		// checked; every data source gets an empty MediaInfo so that Robolectric accepts it.
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Stores the running version as the last one seen before the splash starts; the next
		// activity it opens is then expected to be LoginActivity.
		AppPrefs.get(LPApp.getInstance()).setLastVersion(LPApp.getInstance().version);
		Robolectric.buildActivity(SplashActivity.class).setup();
		LoginActivity login = (LoginActivity) AppTestHelper.next();
		((EditText) login.findViewById(R.id.userName)).setText("张三");
		((EditText) login.findViewById(R.id.password)).setText("abc123");
		login.findViewById(R.id.login).performClick();
		// The intent MainActivity was started with; the activity is built from it only after the
		// pushes, so its scheduled check sees the stored messages.
		Intent opened = MainScreenTest.started(MainActivity.class);
		// the sign-in carries the token of the XG registration LPApp made
		String token = XGPushConfig.getToken(LPApp.getInstance());
		// Searches the logged requests for a login whose body's pushId equals the token; the token
		// must not be null, or equals throws.
		assertTrue(server.requests.stream().anyMatch(request -> "login".equals(request.params.get("functionId"))
				&& token.equals(request.body.getString("pushId"))));

		// The assertions below expect the two pushType payloads to be stored as messages, and the
		// pushKeyEnumKey 10 payload to set the session's grab_limit to 5 instead, which is why
		// only two messages are counted.
		push("{\"pushType\":10,\"deliveryOrderNo\":\"DO7001\",\"desc\":\"鲜丰水果有新订单\"}");
		push("{\"pushType\":50,\"deliveryOrderNo\":\"DO7002\",\"desc\":\"订单DO7002已取消\"}");
		push("{\"pushKeyEnumKey\":10,\"orderThresholds\":5,\"message\":\"您手中已有5单未完成\"}");
		assertEquals(2, new Message().getAll().size());
		assertEquals(5, ((GrabLimitResponse.GrabLimit) LPApp.getInstance().session.get("grab_limit")).orderThresholds);

		// MainActivity's scheduled check turns the stored messages into notifications
		main.controller = Robolectric.buildActivity(MainActivity.class, opened).setup();
		// Waits until the stored pair has become two notifications and the message table is empty
		// again.
		AppTestHelper.waitUntil(() -> notifications().size() == 2 && new Message().getAll().isEmpty());
		assertTrue(titles().containsAll(Arrays.asList("待抢单1条", "已取消")));
		// players.get(0) is the first MediaPlayer created after the listener was set; it is
		// expected to be playing.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		Vibrator vibrator = (Vibrator) main.controller.get().getSystemService(Context.VIBRATOR_SERVICE);
		// The vibration pattern is compared element by element with the one the app is expected to
		// set.
		assertArrayEquals(new long[]{0, 30, 20, 20, 10, 10}, shadowOf(vibrator).getPattern());

		// While MainActivity is running, a pushKeyEnumKey 50 payload is expected to surface its
		// own title as a notification.
		push("{\"pushKeyEnumKey\":50,\"title\":\"系统通知\",\"content\":\"明天起调整配送费\"}");
		AppTestHelper.waitUntil(() -> titles().contains("系统通知"));
	}

	@Test
	public void messageIsNotStoredSignedOutOrWithPushesOff() throws Exception {
		// No sign-in has happened in this test yet, so neither push may be stored.
		push("{\"pushType\":50,\"deliveryOrderNo\":\"DO7002\",\"desc\":\"订单DO7002已取消\"}");
		push("{\"pushKeyEnumKey\":50,\"title\":\"系统通知\",\"content\":\"明天起调整配送费\"}");
		assertTrue(new Message().getAll().isEmpty());
		MainScreenTest.signIn("1001", session("1001"));
		// Now signed in, but with the push preference off; the same order push must still leave
		// the table empty.
		AppPrefs.get(LPApp.getInstance()).setNeedPush(false);
		push("{\"pushType\":50,\"deliveryOrderNo\":\"DO7002\",\"desc\":\"订单DO7002已取消\"}");
		assertTrue(new Message().getAll().isEmpty());
	}

	/** A GPS fix, a scan span (10 s) after the last one. */
	public static void fix(double latitude, double longitude) {
		// Moves the looper clock 11 s, one past the span named above, so consecutive calls are
		// always spaced wider than it and posted work runs first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// SystemClock's elapsed time has been moved forward by idleFor above, so each location
		// carries a later timestamp than the previous one.
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) LPApp.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	@Test
	public void fixOutsideChinaOrOnTheSameLineIsNotUploaded() throws Exception {
		// Signs in without opening MainActivity, then starts the splash, which the waits below
		// expect to begin uploading positions.
		MainScreenTest.signIn("1001", session("1001"));
		Robolectric.buildActivity(SplashActivity.class).setup();
		JSONArray positions = server.state.getJSONArray("positions");
		// positions is the server's live array, so its size grows as uploads arrive and the
		// lambdas below reread it.
		int uploaded = positions.size();
		// Four locations: one outside China, one at 31.20/121.43, one only 0.05° north on the same
		// longitude, then one moved in both coordinates. The waits expect just the second and
		// fourth to be uploaded, reaching uploaded + 1 and then uploaded + 2.
		fix(48.85, 2.35);
		fix(31.20, 121.43);
		AppTestHelper.waitUntil(() -> positions.size() == uploaded + 1);
		fix(31.25, 121.43);
		fix(31.30, 121.50);
		AppTestHelper.waitUntil(() -> positions.size() == uploaded + 2);
		// subList covers only the rows added during this test, so uploads from earlier tests on
		// the same server do not count.
		assertEquals(Arrays.asList(31.20, 31.30), positions.subList(uploaded, uploaded + 2).stream()
				.map(position -> ((JSONObject) position).getDoubleValue("latitude")).collect(Collectors.toList()));
	}

	@Test
	public void fixIsUploadedAndGivesTheGrabListItsDistances() throws Exception {
		main.controller = start("1001", session("1001"));
		MainActivity activity = main.controller.get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		AppTestHelper.waitUntil(() -> list.getChildCount() > 0);
		// Before any location arrives, the first row shows the unknown-distance text.
		assertEquals("距离未知", ((TextView) list.getChildAt(0).findViewById(R.id.addressBusinessLocation)).getText().toString());

		// Counted before the location is sent, so the new upload is the element at index uploaded.
		int uploaded = server.state.getJSONArray("positions").size();
		fix(31.20, 121.43);
		AppTestHelper.waitUntil(() -> server.state.getJSONArray("positions").size() > uploaded);
		JSONObject position = server.state.getJSONArray("positions").getJSONObject(uploaded);
		// The upload must carry the signed-in courier's id and the latitude; the session's current
		// and last location are both expected to hold it as a BDLocation.
		assertEquals(1001, position.getLongValue("deliveryManId"));
		assertEquals(31.20, position.getDoubleValue("latitude"), 1e-6);
		assertEquals(31.20, ((BDLocation) LPApp.getInstance().session.get("gps_cur_location")).getLatitude(), 1e-6);
		assertEquals(31.20, ((BDLocation) LPApp.getInstance().session.get("gps_last_location")).getLatitude(), 1e-6);

		// The bubble lives in its own window, not in the activity's view tree, so it is searched
		// among all window views; get() throws if none is attached.
		BubbleLayout bubble = (BubbleLayout) WindowManagerGlobal.getInstance().getWindowViews().stream()
				.filter(view -> view instanceof BubbleLayout).findFirst().get();
		bubble.performClick();
		// Clicking the bubble is expected to reload the list, whose first row then shows the
		// distance from this location to the order, formatted as 1.1 km.
		AppTestHelper.waitUntil(() -> list.getChildCount() > 0
				&& "1.1 千米".equals(((TextView) list.getChildAt(0).findViewById(R.id.addressBusinessLocation)).getText().toString()));
	}

	@Test
	public void uncaughtExceptionIsReported() throws Exception {
		// Saved so finally can put it back; it may be null, which setSecurityManager accepts.
		SecurityManager none = System.getSecurityManager();
		// the handler ends the process as Android's would: keep this JVM
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
				// Only exit checks are refused, so System.exit throws SecurityException instead of
				// ending the JVM; every other permission returns without an exception and
				// therefore passes.
				if (permission.getName().startsWith("exitVM")) {
					throw new SecurityException("exit");
				}
			}
		});
		try {
			main.controller = start("1001", session("1001"));
			// A plain thread with no handler of its own, so its exception goes to the default
			// uncaught-exception handler.
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("坏了");
			});
			crash.start();
			crash.join();
			// The report reaches the server asynchronously, so the test polls for one from courier
			// 1001 whose reason holds the exception's type and message.
			AppTestHelper.waitUntil(() -> server.state.getJSONArray("crashes").toJavaList(JSONObject.class).stream()
					.anyMatch(report -> report.getLongValue("deliveryManId") == 1001
							&& report.getString("crashReason").contains("java.lang.IllegalStateException: 坏了")));
			// ShadowProcess records killProcess instead of acting on it; the handler is expected
			// to have killed the current pid.
			assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		} finally {
			// Restored even when an assertion fails, so later tests run with the original manager.
			System.setSecurityManager(none);
		}
	}

	/** Waits for the update's download to hand Android the APK; checks the file and the progress shown. */
	static void installAsked() throws Exception {
		// A one-slot array, because the lambda can only capture effectively final locals.
		Intent[] install = new Intent[1];
		AppTestHelper.waitUntil(() -> {
			// getNextStartedActivity consumes the queue, so intents that are not VIEW are dropped
			// here; once a VIEW intent has been kept, later polls cannot replace it.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				install[0] = next;
			}
			return install[0] != null;
		});
		// The intent's data must be the path of a real zip holding a manifest, that is, a
		// downloaded APK.
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		try (ZipFile apk = new ZipFile(install[0].getData().getPath())) {
			assertNotNull(apk.getEntry("AndroidManifest.xml"));
		}
		// The download's progress dialog is picked from every dialog shown so far; it must have
		// reached 100 and been closed.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof ProgressDialog).findFirst().get();
		assertEquals(100, progress.getProgress());
		assertTrue(!progress.isShowing());
	}

	@Test
	public void forcedVersionIsReportedCheckedDownloadedAndOfferedForInstall() throws Exception {
		// A forced 2.1.0 latest version; the waits expect the low-version notice and a crash
		// record whose reason starts with GWForceUpdate=.
		server.state.getJSONObject("latestVersion").put("version", "2.1.0");
		server.state.getJSONObject("latestVersion").put("forceUpdate", true);
		main.controller = start("1001", session("1001"));
		waitShown("当前版本过低，请升级到2.1.0");
		AppTestHelper.waitUntil(() -> server.state.getJSONArray("crashes").toJavaList(JSONObject.class).stream()
				.anyMatch(crash -> crash.getString("crashReason").startsWith("GWForceUpdate=")));
		// The check item opens the update dialog; for a forced version it must offer an exit
		// button before the download is confirmed.
		shown("检测升级").performClick();
		waitShown("软件更新");
		assertNotNull(shown("退出"));
		shown("确定").performClick();
		installAsked();
	}

	/** The config's update info says a new version; the test then starts the app from its splash. */
	static JSONObject configUpdate() {
		// Edits the server's live cfgInfo in place, which tearDown undoes; the object is returned
		// so that a caller can change more, as the failed-download test does with apkURL.
		JSONObject update = server.state.getJSONObject("cfgInfo").getJSONObject("updateInfo");
		update.put("appVersion", "2.1.0");
		update.put("isUpdated", true);
		update.put("appUpdateDescription", "修复已知问题");
		return update;
	}

	@Test
	public void configUpdateAtStartIsDownloadedAndOfferedForInstall() throws Exception {
		configUpdate();
		// The config is changed before the splash is built, because the update is expected to come
		// from the config loaded at start.
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitShown("修复已知问题");
		shown("确定").performClick();
		installAsked();
	}

	@Test
	public void failedDownloadSaysSoAndAsksNoInstall() throws Exception {
		// apkURL points at a host that the test expects not to serve the file.
		configUpdate().put("apkURL", "http://download.example/lp-2.1.0.apk");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitShown("修复已知问题");
		shown("确定").performClick();
		waitShown("下载失败，请重试");
		// Drains every activity start the app asked for; none may be a VIEW intent, so no install
		// was requested.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertTrue(!Intent.ACTION_VIEW.equals(next.getAction()));
		}
	}

	/** The analytics records the stand-in has decoded, as "type page-or-click-id". */
	static List<String> records() {
		// Each record becomes its typ, a space, then curPage and clickId joined; a missing field
		// would be concatenated as the text null.
		return server.state.getJSONArray("reports").toJavaList(JSONObject.class).stream()
				.map(record -> record.getString("typ") + " " + record.getString("curPage") + record.getString("clickId")).collect(Collectors.toList());
	}

	@Test
	public void screensAndTabClicksReachTheAnalyticsServer() throws Exception {
		main.controller = start("1001", session("1001"));
		MainActivity activity = main.controller.get();
		// lltBottom1 and then lltBottom2 are clicked; the wait expects click records for both
		// tabs.
		activity.findViewById(R.id.lltBottom1).performClick();
		activity.findViewById(R.id.lltBottom2).performClick();
		AppTestHelper.waitUntil(() -> records().contains("cl alreadyTaskTab") && records().contains("cl mineTab"));
		// The page view MainActivity itself records when it opens.
		assertTrue(records().contains("pv MainActivity"));
		// the main screen's page view carries what it was opened with
		assertTrue(server.state.getJSONArray("reports").toJavaList(JSONObject.class).stream().anyMatch(record ->
				"MainActivity".equals(record.getString("curPage")) && record.getString("interfParam").contains("registerType")));
	}

	/** Signing out closes the main screen and with it the analytics core; signing in again records anew. */
	@Test
	public void analyticsGoOnAfterSigningOutAndInAgain() throws Exception {
		main.controller = start("1001", session("1001"));
		MainActivity activity = main.controller.get();
		activity.findViewById(R.id.lltBottom2).performClick();
		// The settings row and the logout button exist only once their screens are shown, so each
		// is polled for before it is clicked.
		AppTestHelper.waitUntil(() -> activity.findViewById(R.id.layMySetting) != null);
		activity.findViewById(R.id.layMySetting).performClick();
		AppTestHelper.waitUntil(() -> activity.findViewById(R.id.bt_logout) != null && activity.findViewById(R.id.bt_logout).isShown());
		activity.findViewById(R.id.bt_logout).performClick();
		// Takes MainActivity through the rest of its lifecycle, as Android would once the sign-out
		// closes it.
		main.controller.pause().stop().destroy();
		// Signs in again on the LoginActivity the sign-out started, then builds a new MainActivity
		// from the intent that sign-in started.
		SettingsJobsTest.signIn(MainScreenTest.started(LoginActivity.class), "abc123");
		main.controller = Robolectric.buildActivity(MainActivity.class, MainScreenTest.started(MainActivity.class)).setup();
		main.controller.get().findViewById(R.id.lltBottom1).performClick();
		// Before signing out, only the Mine tab was clicked in this test, so a first-tab click
		// record shows recording resumed after the second sign-in.
		AppTestHelper.waitUntil(() -> records().contains("cl alreadyTaskTab"));
	}
}
