package com.jd.o2o.lp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.H5MsgDetailActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.SplashActivity;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.MyGamesResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.menu.MenuManager.MenuType;
import com.jd.o2o.lp.prefs.AppPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import stubs.server.StubServer;

/**
 * The main screen's pages other than the grab list: each opens in content_frame, the way the app
 * reaches it, and shows what it loads from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

	private static StubServer server;
	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestHelper.server();
	}

	/** Signed in as LoginTask leaves it, the app starts from its launcher into MainActivity. */
	private void start() throws Exception {
		// The menu manager is a singleton that outlives the previous test's MainActivity.
		MenuManager.restInstance();
		// Signs in on the server directly and stores the returned sid as the cookie, without going
		// through the login screen.
		String sid = server.signIn(new StubServer.Request(), "1001");
		LPApp app = LPApp.getInstance();
		// The User is built from the server's courier record, so the name and id match what the
		// pages load.
		User user = JSON.toJavaObject(server.courier("1001"), User.class);
		User.currentUser().login(user);
		User.currentUser().setLogined(true);
		AppPrefs prefs = AppPrefs.get(app);
		prefs.setCurrentUserName(user.deliveryManName);
		prefs.setCookie("sid=" + sid + ";");
		// As in MainScreenTest.signIn, the token is the stored cookie string "sid=...;".
		prefs.setUserToken(prefs.getCookie());
		prefs.setLogoutStatus(1);
		prefs.setLastVersion(app.version);
		// SplashActivity starts MainActivity, and AppTestHelper.next() returns that started
		// activity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		main = (MainActivity) AppTestHelper.next();
	}

	/** The page of that type once it shows in content_frame. */
	private View page(final MenuType type) throws Exception {
		AppTestHelper.waitUntil(() -> {
			// Pages are tagged with their menu title. The wait is for visibility because the
			// fragment transaction may not have run yet.
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getTitle());
			return fragment != null && fragment.isVisible();
		});
		return main.getSupportFragmentManager().findFragmentByTag(type.getTitle()).getView();
	}

	private static String text(View root, int id) {
		TextView view = (TextView) root.findViewById(id);
		return view == null ? null : view.getText().toString();
	}

	private static void waitForText(final View root, final int id, final String text) throws Exception {
		AppTestHelper.waitUntil(() -> text.equals(text(root, id)));
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
		// Counts rows without footers and requires laid-out children, so getChildAt(0) afterwards
		// is not null.
		AppTestHelper.waitUntil(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == rows
				&& list.getChildCount() > 0);
	}

	private View open(int tab, MenuType type) throws Exception {
		main.findViewById(tab).performClick();
		return page(type);
	}

	@Test
	public void tasksTabShowsTheCouriersTasks() throws Exception {
		start();
		View tasks = open(R.id.lltBottom1, MenuType.AREADY_TASK);
		ListView list = (ListView) tasks.findViewById(R.id.listview);
		waitForRows(list, 1);
		waitForText(list.getChildAt(0), R.id.addressBusinessText, "上海市徐汇区漕溪北路88号");
		assertEquals("#880001", text(list.getChildAt(0), R.id.taskOrderNo));

		((ViewGroup) tasks.findViewById(R.id.alreadyView)).getChildAt(2).performClick();
		waitForText(tasks, R.id.orderNo, "JD880003");
		assertEquals("已妥投", text(list.getChildAt(0), R.id.taskStatus));
	}

	@Test
	public void mineTabShowsTheCourierAndStarLevel() throws Exception {
		start();
		View mine = open(R.id.lltBottom2, MenuType.MINE);
		assertEquals("张三", text(mine, R.id.mUserName));
		final ViewGroup stars = (ViewGroup) mine.findViewById(R.id.ratingView);
		// Polls because the star level arrives later than the page itself. For this courier the
		// third star has colour 0xFFFFB400 and the fourth has 0xFFDDDDDD.
		AppTestHelper.waitUntil(() -> ((TextView) stars.getChildAt(2)).getCurrentTextColor() == 0xFFFFB400);
		assertEquals(0xFFDDDDDD, ((TextView) stars.getChildAt(3)).getCurrentTextColor());
	}

	@Test
	public void messageCenterListsMessagesAndOpensOne() throws Exception {
		start();
		open(R.id.lltBottom2, MenuType.MINE).findViewById(R.id.main_topbar_h_left_item).performClick();
		final ListView list = (ListView) page(MenuType.MESSAGE_CENTER).findViewById(R.id.msgList);
		AppTestHelper.waitUntil(() -> list.getChildCount() > 0);
		assertEquals("双十二冲单奖励", text(list.getChildAt(0), R.id.tvTitle));
		assertEquals("2026-12-11 09:00", text(list.getChildAt(0), R.id.tvTime));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = AppTestHelper.next();
		assertTrue(detail instanceof H5MsgDetailActivity);
		assertEquals("双十二冲单奖励", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("http://h5.example/html/msg/3.html",
				shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Each pull past the last message loads the next page, not only the first time. */
	@Test
	public void messageCenterLoadsEveryPage() throws Exception {
		JSONArray messages = server.state.getJSONArray("messages");
		// Pads the messages to 25, so the center needs three pages: 10 rows, then 20, then the
		// last 5.
		while (messages.size() < 25) {
			JSONObject message = new JSONObject();
			message.put("msgId", "old" + messages.size());
			message.put("msgTitle", "旧消息" + messages.size());
			// size stays under 25, so the suffix is always two digits and sendTime has 14 digits
			// like the other messages. For example, size 3 gives "20260101000013".
			message.put("sendTime", "202601010000" + (10 + messages.size()));
			messages.add(message);
		}
		start();
		open(R.id.lltBottom2, MenuType.MINE).findViewById(R.id.main_topbar_h_left_item).performClick();
		View center = page(MenuType.MESSAGE_CENTER);
		ListView list = (ListView) center.findViewById(R.id.msgList);
		waitForRows(list, 10);
		pullUpAtEnd(center, list);
		waitForRows(list, 20);
		// The second pull checks that paging goes on past page 2, not only on the first pull.
		pullUpAtEnd(center, list);
		waitForRows(list, 25);
	}

	private static void pullUpAtEnd(View center, final ListView list) throws Exception {
		// rows includes any footer. Selecting the last position puts the list at its end before
		// the pull.
		final int rows = list.getCount();
		list.setSelection(rows - 1);
		AppTestHelper.waitUntil(() -> list.getLastVisiblePosition() >= rows - 1);
		View swipe = center.findViewById(R.id.swipeContainer);
		// Makes one move of 200 px upwards, from y 300 to 100, with a fixed time base of 0.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void lessonsShowAndTheExamOpens() throws Exception {
		start();
		open(R.id.lltBottom2, MenuType.MINE).findViewById(R.id.layMyStudy).performClick();
		final View lessons = page(MenuType.MY_STUDY);
		final ViewGroup group = (ViewGroup) lessons.findViewById(R.id.viewGroup);
		AppTestHelper.waitUntil(() -> group.getChildCount() == 2);
		assertEquals("第一关 新手上路", text(group.getChildAt(0), R.id.courseFirstTitle));
		assertEquals(2, ((AdapterView<?>) group.getChildAt(0).findViewById(R.id.stepGridView)).getCount());

		group.getChildAt(0).findViewById(R.id.goExam).performClick();
		// questionsView exists only once the exam page has been added, hence the null check.
		AppTestHelper.waitUntil(() -> main.findViewById(R.id.questionsView) != null
				&& ((ViewGroup) main.findViewById(R.id.questionsView)).getChildCount() == 2);
		View question = ((ViewGroup) main.findViewById(R.id.questionsView)).getChildAt(0);
		assertEquals("抢单后多久内可以取消？", text(question, R.id.questionTitle));
	}

	@Test
	public void settingShowsItsPagesAndTheServicePhones() throws Exception {
		start();
		open(R.id.lltBottom2, MenuType.MINE).findViewById(R.id.layMySetting).performClick();
		View setting = page(MenuType.SETTING);
		assertEquals("版本 " + LPApp.getInstance().clientVersion, text(setting, R.id.mVersion));

		setting.findViewById(R.id.service_call).performClick();
		ListView phones = (ListView) page(MenuType.CALL_SERVICE).findViewById(R.id.listview);
		waitForRows(phones, 1);
		assertEquals("4006561155", text(phones.getChildAt(0), R.id.phoneNo));

		page(MenuType.CALL_SERVICE).findViewById(R.id.layout_titlebar_left).performClick();
		page(MenuType.SETTING).findViewById(R.id.set_pw).performClick();
		assertEquals("修改密码", text(page(MenuType.MODIFY_PWD), R.id.title));
	}

	@Test
	public void applyOutOpensFromSettingWithTheQuitReasons() throws Exception {
		start();
		open(R.id.lltBottom2, MenuType.MINE).findViewById(R.id.layMySetting).performClick();
		page(MenuType.SETTING).findViewById(R.id.apply_out).performClick();
		View applyOut = page(MenuType.APPLY_OUT);
		AppTestHelper.waitUntil(() -> server.calls.contains("security.example/deliveryman/getDestoryReason.json"));
		// A request being made does not mean its answer has been applied, so a further second of
		// wall-clock time passes before the spinner is opened.
		final long loaded = System.currentTimeMillis() + 1000;
		AppTestHelper.waitUntil(() -> System.currentTimeMillis() > loaded);

		applyOut.findViewById(R.id.spinner_reason).performClick();
		// The spinner's choices open in a PopupWindow, found as the application's latest one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView reasons = (ListView) popup.getContentView().findViewById(R.id.list);
		assertEquals(3, reasons.getAdapter().getCount());
		// Picks the second reason, at position 1; no row view is needed.
		reasons.performItemClick(null, 1, 1);
		assertEquals("没有时间", text(applyOut, R.id.failText));
	}

	@Test
	public void inviteLoadsTheInvitePageOfTheCourier() throws Exception {
		start();
		open(R.id.lltBottom2, MenuType.MINE).findViewById(R.id.layMyInvite).performClick();
		String url = shadowOf((WebView) page(MenuType.INVITE).findViewById(R.id.webView)).getLastLoadedUrl();
		// The url must carry courier 1001 as introducerId. Any parameters after the "&" are not
		// checked.
		assertTrue(url, url.startsWith("http://h5.example/html/h5Promote/invitefriends.html?introducerId=1001&"));
	}

	/** Pages the app's menu no longer reaches open through MenuManager, as its left menu did. */
	@Test
	public void accountPagesShowTheBalance() throws Exception {
		start();
		MenuManager.getInstantce().show(MenuType.MY_ACCOUNT);
		View account = page(MenuType.MY_ACCOUNT);
		// The new account page shows no thousands separator ("1250.50"), while the old one does
		// ("1,300.50").
		waitForText(account, R.id.canUseValue, "1250.50");
		waitForText(account, R.id.tvScore, "86分");

		MenuManager.getInstantce().show(MenuType.MY_ACCOUNT_OLD);
		View old = page(MenuType.MY_ACCOUNT_OLD);
		waitForText(old, R.id.remainValue, "1,300.50");
		assertEquals("2000.00", text(old, R.id.creditAmountValue));
	}

	@Test
	public void incomeShowsTheYearOfTheServerDate() throws Exception {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		JSONArray days = server.state.getJSONObject("income").getJSONArray("1001");
		// Adds a day in the current year so the expected total is not zero whatever the seed
		// holds.
		days.add(JSON.parseObject("{\"date\":\"" + year + ".01.05\",\"money\":12.5,\"orders\":1,\"status\":1}"));
		double total = 0;
		for (Object o : days) {
			JSONObject day = (JSONObject) o;
			// Only days of this year with status 1 count. For example, the day added above adds
			// 12.5.
			total += day.getString("date").startsWith(year + ".") && day.getIntValue("status") == 1 ? day.getDoubleValue("money") : 0;
		}
		start();
		MenuManager.getInstantce().show(MenuType.MY_INCOME);
		View income = page(MenuType.MY_INCOME);
		assertEquals(String.valueOf(year), text(income, R.id.yearView));
		// The expected text uses Java's double formatting, so 12.5 gives "￥12.5" and 100 would
		// give "￥100.0".
		waitForText(income, R.id.totalIncome, "￥" + total);
	}

	@Test
	public void activityPageShowsGamesAndPrizes() throws Exception {
		start();
		MenuManager.getInstantce().show(MenuType.MY_ACTIVITY);
		final View activity = page(MenuType.MY_ACTIVITY);
		final AdapterView<?> games = (AdapterView<?>) activity.findViewById(R.id.gridView);
		AppTestHelper.waitUntil(() -> games.getAdapter() != null);
		assertEquals("冲单王", ((MyGamesResponse.MyGame) games.getItemAtPosition(0)).activityName);
		ListView prizes = (ListView) activity.findViewById(R.id.listview);
		AppTestHelper.waitUntil(() -> prizes.getAdapter() != null && prizes.getCount() == 1);
		// With one prize, the list shows and tipImg is hidden.
		assertEquals(View.VISIBLE, prizes.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tipImg).getVisibility());
	}

	@Test
	public void bindPageAsksAnUnboundCourierForTheCode() throws Exception {
		start();
		MenuManager.getInstantce().show(MenuType.BIND);
		View bind = page(MenuType.BIND);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.commitInviteLayout).getVisibility());
		assertEquals(View.GONE, bind.findViewById(R.id.bindTipTxt).getVisibility());
	}

	@Test
	public void infoPageShowsTheStoredAddress() throws Exception {
		start();
		MenuManager.getInstantce().show(MenuType.MY_INFO);
		View info = page(MenuType.MY_INFO);
		waitForText(info, R.id.area, "上海市-上海市 徐汇区");
		assertEquals("张父", text(info, R.id.emerContract));
		assertEquals("张三", text(info, R.id.loginName));
	}
}
