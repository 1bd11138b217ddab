/*
 * Drives MainActivity under Robolectric after writing a signed-in courier into User and AppPrefs,
 * while a StubServer answers the app's requests and logs each one in server.calls. startServer
 * snapshots the KEPT keys of the server state once per class. tearDown brings the activity down
 * and restores those keys from the snapshot, so a test can add messages or change the latest
 * version without the next test seeing it. start signs in, runs SplashActivity, then builds
 * MainActivity from the intent the splash started and waits for its unread-message request. shown,
 * find, touch and tap locate and press views across every window, and other test classes reuse
 * them.
 */
package com.jd.o2o.lp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.github.johnpersano.supertoasts.SuperToast;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.OrderDetailActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.SplashActivity;
import com.jd.o2o.lp.activity.TaskActionActivity;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.barcode.ZxingBarcodeScanActivity;
import com.jd.o2o.lp.domain.AlreadyTaskResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.db.Message;
import com.jd.o2o.lp.fragment.AreadyTaskFragment;
import com.jd.o2o.lp.fragment.GrabOrderListFragment;
import com.jd.o2o.lp.fragment.MineFragment;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/**
 * MainActivity started as after a sign-in: its tabs, and the jobs it does itself against the
 * stand-in server (popups, insurance, gateway events, pushes, the scan).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The state the tests change, put back after each test. */
	static final String[] KEPT = {"orders", "messages", "couriers", "latestVersion", "accounts", "topUps", "whiteList", "cards",
			"ledger", "income", "incomeOrders", "popularize", "scoreItems", "addresses", "inviters"};
	/**
	 * Set once in startServer from AppTestHelper.server(); the helpers below read it through this
	 * static field, so startServer must run before any of them.
	 */
	static StubServer server;
	/**
	 * JSON text of the KEPT keys before any test runs; tearDown parses it again for every key, so
	 * each restore gets fresh objects rather than ones a test has already changed.
	 */
	static String seed;
	/**
	 * JUnit makes a new instance for each test, so this starts out null and tearDown checks it
	 * before destroying.
	 */
	ActivityController<MainActivity> controller;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestHelper.server();
		// The put copies references to the live objects; serialising them at once below freezes
		// their values before any test changes them.
		JSONObject kept = new JSONObject();
		for (String key : KEPT) {
			kept.put(key, server.state.get(key));
		}
		seed = kept.toJSONString();
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Takes the activity down through its lifecycle so its callbacks finish before the
			// next test builds its own.
			controller.pause().stop().destroy();
		}
		// the toast queue is a singleton whose pending removals go with this test's looper
		SuperToast.cancelAllSuperToasts();
		// Puts back every KEPT key; keys outside KEPT, such as actions, keep whatever a test left
		// in them.
		for (String key : KEPT) {
			server.state.put(key, JSON.parseObject(seed).get(key));
		}
	}

	/** Stores what a sign-in leaves (LoginTask.onPostExecute) with the given session cookie. */
	static void signIn(String courierId, String cookie) {
		// Logs the user in first, because setCurrentUserName reads the logged-in user's
		// deliveryManMobile; the cookie is stored as both the cookie and the user token.
		AppPrefs prefs = AppPrefs.get(LPApp.getInstance());
		User.currentUser().login(JSON.toJavaObject(server.courier(courierId), User.class));
		User.currentUser().setLogined(true);
		prefs.setCookie(cookie);
		prefs.setCurrentUserName(User.currentUser().deliveryManMobile);
		prefs.setUserToken(cookie);
		prefs.setLogoutStatus(1);
		// Records the running version as the last one, the same value LPApp reports.
		prefs.setLastVersion(LPApp.getInstance().version);
	}

	/**
	 * Has the server issue a session and keeps only the cookie's first part: a Set-Cookie of
	 * "sid=x1; Path=/" becomes "sid=x1;" after the cut at the first ";" and the appended ";".
	 */
	static String session(String courierId) {
		StubServer.Request request = new StubServer.Request();
		server.signIn(request, courierId);
		return request.setCookie.split(";")[0] + ";";
	}

	/** Starts the app from its splash with a stored sign-in and returns the screen it opens. */
	static ActivityController<MainActivity> start(String courierId, String cookie) throws Exception {
		signIn(courierId, cookie);
		// Call-log size before the app starts, so the wait below only accepts an unread-message
		// request made by this start and not one left from an earlier test.
		int before = server.calls.size();
		// The splash is built only so that it starts MainActivity; its controller is dropped.
		Robolectric.buildActivity(SplashActivity.class).setup();
		// MainActivity is built from the very intent the splash sent, so it gets the same extras a
		// real start would give it.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
		AppTestHelper.waitUntil(() -> server.calls.lastIndexOf("sysMessage/hasUnreadMessage") >= before);
		return main;
	}

	static Intent started(Class<? extends Activity> type) throws Exception {
		// One-element array lets the lambda hand back the intent it polled; getNextStartedActivity
		// removes what it returns, so each call consumes one start.
		Intent[] next = new Intent[1];
		AppTestHelper.waitUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// Checks the first start still queued, not the first of this type, so an unrelated start
		// queued ahead of it fails the assertion.
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** The shown view (in any window: screen, dialog, toast) whose text is the given one. */
	static TextView shown(String text) {
		// Walks every attached window root, including dialogs and toasts; the first match wins, in
		// the order WindowManagerGlobal keeps the roots.
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			TextView found = root.isShown() ? find(root, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static TextView find(View view, String text) {
		// Matches the whole text exactly, and only on views that are shown, meaning visible with
		// every ancestor visible.
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		// The loop condition doubles as the type check, so a view that is not a ViewGroup ends the
		// search here; the search is depth first, starting with the first child.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The text of the view with the given id under the root. */
	static String text(View root, int id) {
		// A missing id or a view that is not a TextView throws instead of returning null.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void waitShown(String text) throws Exception {
		AppTestHelper.waitUntil(() -> shown(text) != null);
	}

	/** Touches the given point of a window's root view (down, moves, up) as a finger would, then runs what it posted. */
	static void touch(View root, float... xys) {
		// All events share the down time "now"; i counts array slots, so event times step 20 ms
		// per point, and a tap's DOWN and UP fall at now and now+20.
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < xys.length; i += 2) {
			// The first pair is always DOWN, even when it is the only pair, so a single point
			// presses without releasing; the last pair is UP and any pairs between are MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xys.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			root.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, action, xys[i], xys[i + 1], 0));
		}
		// A click after UP is delivered through a posted message, so the main looper is drained
		// before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the middle of a shown view where its window shows it, unclipped by a scroll or list. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre in window coordinates: a view at (100, 300) that is 200 wide and 80 high is
		// tapped at (200, 340).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		Rect seen = new Rect();
		// The point must lie in the view's visible rectangle and inside its root, so a view that
		// is scrolled away or clipped fails here instead of the tap landing on something else.
		assertTrue(view.isShown() && view.getGlobalVisibleRect(seen) && seen.contains((int) x, (int) y)
				&& x < view.getRootView().getWidth() && y < view.getRootView().getHeight());
		touch(view.getRootView(), x, y, x, y);
	}

	@Test
	public void storedTokenOpensMainWithTabsPopupAndResumeRecord() throws Exception {
		// Fragments are tagged with the tab titles; each bottom tab must show its own fragment and
		// hide the one shown before.
		controller = start("1001", session("1001"));
		MainActivity main = controller.get();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("待抢单") instanceof GrabOrderListFragment);
		main.findViewById(R.id.lltBottom1).performClick();
		AppTestHelper.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("已抢单") instanceof AreadyTaskFragment
				&& main.getSupportFragmentManager().findFragmentByTag("已抢单").isVisible());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("待抢单").isHidden());
		main.findViewById(R.id.lltBottom2).performClick();
		AppTestHelper.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("我的") instanceof MineFragment
				&& main.getSupportFragmentManager().findFragmentByTag("我的").isVisible());
		assertTrue(main.findViewById(R.id.lltBottom2).isSelected());
		main.findViewById(R.id.lltBottom0).performClick();
		AppTestHelper.waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("待抢单").isVisible());

		// the pop-up message of the stand-in, the version check, Bugly with the courier
		waitShown("本周末雨天配送每单补贴2元");
		shown("确定").performClick();
		// Confirming the popup stores that message's id as courier 1001's last message id.
		assertEquals("4", AppPrefs.get(main).getLastMessageId("1001"));
		assertTrue(server.calls.contains("version/checkVersion"));
		assertEquals("1001", CrashReport.getUserId());

		controller.pause().resume();
		// actions is not among the KEPT keys, so records from earlier tests stay; anyMatch only
		// needs one with actionType 4 for courier 1001 after the resume.
		AppTestHelper.waitUntil(() -> server.state.getJSONArray("actions").toJavaList(JSONObject.class).stream()
				.anyMatch(action -> action.getIntValue("actionType") == 4 && action.getLongValue("deliveryManId") == 1001));
	}

	@Test
	public void posterPopupShowsThePoster() throws Exception {
		// A message with msgForm 2 and popup set comes up as a platform dialog fragment tagged
		// "dialog", which is why getFragmentManager is used instead of the support manager.
		server.state.getJSONArray("messages").add(JSON.parseObject("{\"msgId\":\"5\",\"msgForm\":2,\"popup\":true,\"msgTitle\":\"夏季活动\","
				+ "\"msgCoverImg\":\"http://img.example/poster.png\",\"msgLink\":\"http://h5.example/summer.html\",\"sendTime\":\"20240701090000\"}"));
		controller = start("1001", session("1001"));
		AppTestHelper.waitUntil(() -> controller.get().getFragmentManager().findFragmentByTag("dialog") != null);
		assertEquals("5", AppPrefs.get(controller.get()).getLastMessageId("1001"));
	}

	@Test
	public void insuranceIsJoinedForACourierWhoNeedsIt() throws Exception {
		// With flag 2 the app asks to join; after agreeing, the server holds 1 and the user no
		// longer needs insurance.
		server.courier("1001").put("insuranceProtocolFlag", 2);
		controller = start("1001", session("1001"));
		waitShown("同意并加入");
		shown("同意并加入").performClick();
		AppTestHelper.waitUntil(() -> shown("同意并加入") == null);
		assertEquals(1, server.courier("1001").getIntValue("insuranceProtocolFlag"));
		assertFalse(User.currentUser().isNeedInsurance());
	}

	@Test
	public void expiredSessionLogsOut() throws Exception {
		// The server does not recognise this cookie; after the notice is acknowledged, the app
		// must start LoginActivity, empty the stored cookie and log the user out.
		controller = start("1001", "sid=expired;");
		waitShown("登录已失效，请重新登录");
		shown("知道了").performClick();
		started(LoginActivity.class);
		assertEquals("", AppPrefs.get(controller.get()).getCookie());
		assertFalse(User.currentUser().isLoggedIn());
	}

	@Test
	public void forcedUpdateAsksToUpdate() throws Exception {
		// latestVersion is a KEPT key, so this forced version is undone in tearDown.
		server.state.getJSONObject("latestVersion").put("version", "2.1.0");
		server.state.getJSONObject("latestVersion").put("forceUpdate", true);
		controller = start("1001", session("1001"));
		waitShown("当前版本过低，请升级到2.1.0");
		shown("检测升级").performClick();
		waitShown("软件更新");
	}

	@Test
	public void combinePushShowsTheCombinedOrders() throws Exception {
		controller = start("1001", session("1001"));
		// A push broadcast with pushKeyEnumKey 20; the freight "1,012.5" must be shown without its
		// grouping comma as "1012.5元".
		controller.get().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(controller.get().getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "{\"pushKeyEnumKey\":20,\"title\":\"合单提醒\",\"orderMessage\":\"您有2单可以合并配送\",\"freightMoney\":\"1,012.5\"}"));
		waitShown("您有2单可以合并配送");
		assertTrue(shown("1012.5元") != null);
	}

	@Test
	public void scanOpensTheScannedOrder() throws Exception {
		controller = start("1001", session("1001"));
		MainActivity main = controller.get();
		main.findViewById(R.id.txtRight).performClick();
		Intent scan = started(ZxingBarcodeScanActivity.class);
		// a silent ringer: no beep player, which Robolectric's MediaPlayer cannot load from a raw resource
		((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// The scanner is built from the intent MainActivity sent; tapping its back button must
		// finish it, and the scan result is then handed to MainActivity by hand.
		ActivityController<ZxingBarcodeScanActivity> scanner = Robolectric.buildActivity(ZxingBarcodeScanActivity.class, scan).setup();
		tap(find(scanner.get().getWindow().getDecorView(), "返回"));
		assertTrue(scanner.get().isFinishing());
		shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DO7003"));
		// The scanned code "DO7003" must open OrderDetailActivity with deliveryOrderId 7003, the
		// number in the code.
		assertEquals(7003, started(OrderDetailActivity.class).getLongExtra("deliveryOrderId", 0));
	}

	@Test
	public void pushedOrderOpensItsTaskAction() throws Exception {
		controller = start("1001", session("1001"));
		// A pushed message with type value 50 and an order number, delivered through onNewIntent;
		// its "查看详情" must open TaskActionActivity with the server's task T6001.
		Message message = new Message("您有新的待取货订单", 50);
		message.deliveryOrderNo = "DO8001";
		controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra(MainActivity.IS_FROM_PUSH, true)
				.putExtra(MainActivity.PUSH_MESSAGE, message));
		waitShown("查看详情");
		shown("查看详情").performClick();
		Intent action = started(TaskActionActivity.class);
		assertEquals("T6001", ((AlreadyTaskResponse.Task) action.getSerializableExtra("order")).taskNo);
	}

	@Test
	public void mainOpensWithoutExtras() throws Exception {
		signIn("1001", session("1001"));
		// Skips the splash and builds MainActivity from a bare intent, which must still open on
		// the "待抢单" tab.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("待抢单").isVisible());
	}
}
