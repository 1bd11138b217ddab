/*
 * Robolectric tests walk the Mine tab of MainActivity and the screens it opens. Each test first
 * edits the live server state, then checks what the screens show and what the server recorded.
 * mine() starts the app signed in as courier 1001 and returns the Mine fragment's view; open()
 * builds the activity the app asked to start, so a flow is followed one click at a time.
 * waitForText, waitForRows and pageOn poll or drag until an asynchronous load has landed, and
 * tearDown hands the controller to MainScreenTest's teardown.
 */
package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.server;
import static com.jd.o2o.lp.MainScreenTest.session;
import static com.jd.o2o.lp.MainScreenTest.started;
import static com.jd.o2o.lp.MainScreenTest.text;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.johnpersano.supertoasts.SuperToast;
import com.jd.o2o.lp.activity.CalendarActivity;
import com.jd.o2o.lp.activity.CardCheckActivity;
import com.jd.o2o.lp.activity.CreditChargeActivity;
import com.jd.o2o.lp.activity.CreditDetailActivity;
import com.jd.o2o.lp.activity.H5GeneralizeActivity;
import com.jd.o2o.lp.activity.H5ReOrChargeActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.MyAccountActivity;
import com.jd.o2o.lp.activity.MyAccountOldActivity;
import com.jd.o2o.lp.activity.MyGameActivity;
import com.jd.o2o.lp.activity.MyIncomeDetailActivity;
import com.jd.o2o.lp.activity.MyPerformanceActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.ScoreDetailListActivity;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.menu.MenuManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The Mine tab's jobs against the stand-in server: the duty switch, the account the whitelist
 * chooses and its top-ups, income, calendar, performance, the score list and the privilege page.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	ActivityController<MainActivity> controller;
	final MainScreenTest main = new MainScreenTest();

	@BeforeClass
	public static void startServer() throws Exception {
		MainScreenTest.startServer();
	}

	@After
	public void tearDown() {
		main.controller = controller;
		main.tearDown();
	}

	/** The Mine tab of the app started with courier 1001 signed in. */
	View mine() throws Exception {
		// MenuManager's instance is reset before the activity starts. Fragment transactions commit
		// asynchronously, so the fragment tagged with the Mine title is then polled until it
		// exists and is visible.
		MenuManager.restInstance();
		controller = MainScreenTest.start("1001", session("1001"));
		controller.get().findViewById(R.id.lltBottom2).performClick();
		AppTestHelper.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("我的") != null
				&& controller.get().getSupportFragmentManager().findFragmentByTag("我的").isVisible());
		return controller.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
	}

	/** Starts the screen the app opened, as Android would. */
	static <T extends Activity> T open(Class<T> type) throws Exception {
		// Builds the activity from the intent the app used to start that class, so the screen
		// receives the extras it was given.
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	static void waitForText(View root, int id, String text) throws Exception {
		// The view is found again on each poll and its whole text compared, so an old or partial
		// value keeps it waiting.
		AppTestHelper.waitUntil(() -> text.equals(((TextView) root.findViewById(id)).getText().toString()));
	}

	/** Waits for the list's rows, then drags up at its end so that the screen loads the next page. */
	static void pageOn(View swipe, ListView list, int rows) throws Exception {
		// Example with rows 10: the list must show 10 data rows, row 9 is scrolled into view, then
		// the drag goes from y 400 to 100 in ten steps of 30 px, 10 ms apart, lifting at 120 ms.
		waitForRows(list, rows);
		list.setSelection(rows - 1);
		AppTestHelper.waitUntil(() -> list.getLastVisiblePosition() >= rows - 1);
		long now = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int step = 1; step <= 10; step++) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 100, 400 - step * 30, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	static void waitForRows(ListView list, int rows) throws Exception {
		// Footer views are subtracted, so only data rows are counted.
		AppTestHelper.waitUntil(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == rows);
	}

	@Test
	public void dutySwitchTurnsTheCourierOffAndBackOn() throws Exception {
		View mine = mine();
		JSONObject courier = server.courier("1001");
		assertEquals("工作中", ((TextView) mine.findViewById(R.id.mWorkingTxt)).getText().toString());

		mine.findViewById(R.id.mToggleWork).performClick();
		waitForText(mine, R.id.mWorkingTxt, "休息中");
		// The switch is expected to change both the server's status (to 2) and the current user,
		// and to hide the grab list.
		assertEquals(2, courier.getIntValue("deliveryManStatus"));
		assertFalse(User.currentUser().isWorkingStatus());
		assertEquals(View.GONE, controller.get().findViewById(R.id.listview).getVisibility());

		// Counted before switching back, so a new list request shows that the grab list reloads
		// once the courier is working again.
		int asked = GrabOrderTest.pagesAsked().size();
		mine.findViewById(R.id.mToggleWork).performClick();
		waitForText(mine, R.id.mWorkingTxt, "工作中");
		assertEquals(1, courier.getIntValue("deliveryManStatus"));
		AppTestHelper.waitUntil(() -> GrabOrderTest.pagesAsked().size() > asked);
	}

	@Test
	public void whitelistedCourierTopsUpHisAccount() throws Exception {
		mine().findViewById(R.id.layMyAccount).performClick();
		MyAccountActivity account = open(MyAccountActivity.class);
		View content = account.getWindow().getDecorView();
		// A whitelisted courier gets MyAccountActivity, showing the available value of the
		// server's account for 1001.
		waitForText(content, R.id.canUseValue, "1250.50");

		content.findViewById(R.id.chargeBtn).performClick();
		CreditChargeActivity charge = open(CreditChargeActivity.class);
		// Before any input, the remaining amount reads 500.00 and the charge button is off.
		assertEquals("500.00", ((TextView) charge.findViewById(R.id.remainAccount)).getText().toString());
		assertFalse(charge.findViewById(R.id.chargeBtn).isEnabled());
		((TextView) charge.findViewById(R.id.inputAccount)).setText("99999999999");
		waitShown("每次充值金额不可超过1万元，请重新输入");
		assertFalse(charge.findViewById(R.id.chargeBtn).isEnabled());
		((TextView) charge.findViewById(R.id.inputAccount)).setText("200");
		// A 200 charge: the server's available amount goes from 1,250.50 to 1,450.50, the wallet
		// amount from 500.00 to 300.00, and the account screen, still open, shows the new value.
		charge.findViewById(R.id.chargeBtn).performClick();
		AppTestHelper.waitUntil(charge::isFinishing);
		JSONObject balance = server.state.getJSONObject("accounts").getJSONObject("1001");
		assertEquals("1,450.50", balance.getString("available_amount"));
		assertEquals("300.00", balance.getString("wallet_amount"));
		waitForText(content, R.id.canUseValue, "1450.50");
	}

	@Test
	public void accountOfACourierOffTheWhitelistTopsUpItsCreditAndOpensTheWallet() throws Exception {
		// With the whitelist empty, the account opens as MyAccountOldActivity.
		server.state.getJSONArray("whiteList").clear();
		mine().findViewById(R.id.layMyAccount).performClick();
		MyAccountOldActivity account = open(MyAccountOldActivity.class);
		View content = account.getWindow().getDecorView();
		waitForText(content, R.id.remainValue, "1,300.50");

		content.findViewById(R.id.creditBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.countTxt)).setText("0");
		dialog.findViewById(R.id.btn_sure_charge).performClick();
		waitShown("请输入金额");
		SuperToast.cancelAllSuperToasts();
		((TextView) dialog.findViewById(R.id.countTxt)).setText("99999999999");
		dialog.findViewById(R.id.btn_sure_charge).performClick();
		waitShown("请输入金额");
		assertTrue(server.state.getJSONArray("topUps").isEmpty());
		((TextView) dialog.findViewById(R.id.countTxt)).setText("100");
		dialog.findViewById(R.id.btn_sure_charge).performClick();
		waitForText(content, R.id.remainValue, "1,400.50");
		assertFalse(dialog.isShowing());

		content.findViewById(R.id.chargeBtn).performClick();
		H5ReOrChargeActivity wallet = open(H5ReOrChargeActivity.class);
		// Index 1 is the top-up after the credit at index 0; its tradeNo 2 and amount 200.00
		// appear in the cashier address the wallet page loads.
		JSONObject pending = server.state.getJSONArray("topUps").getJSONObject(1);
		assertEquals("pending", pending.getString("status"));
		assertEquals("http://wallet.example/cashier?tradeNo=2&amount=200.00",
				shadowOf((WebView) wallet.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void unboundCourierIsSentToCheckHisCard() throws Exception {
		server.state.getJSONObject("cards").put("1001", JSON.parseObject("{\"realName\":\"张三\",\"cardNo\":\"310104199001011234\",\"cardUrls\":[]}"));
		server.state.getJSONArray("whiteList").clear();
		View mine = mine();
		// his wallet is unbound meanwhile (the bind check of the start passed)
		server.courier("1001").put("isBind", false);
		// The local User is changed too, as it holds the bind value read at start.
		User.currentUser().isBind = false;
		mine.findViewById(R.id.layMyAccount).performClick();
		View content = open(MyAccountOldActivity.class).getWindow().getDecorView();
		// The tip of the unbound account opens the card check with the stored name and number.
		content.findViewById(R.id.accountTip).performClick();
		CardCheckActivity check = open(CardCheckActivity.class);
		assertEquals("张三", text(check.getWindow().getDecorView(), R.id.nameText));
		assertEquals("310104199001011234", text(check.getWindow().getDecorView(), R.id.cardText));

		// a card kept with only its first picture opens as well
		server.state.getJSONObject("cards").getJSONObject("1001").put("cardUrls", JSON.parseArray("[{\"cardUrl\":\"http://img.example/hand.png\",\"cardType\":1}]"));
		// The first check screen is finished before the tip is tapped again with the card now
		// holding one picture.
		check.finish();
		content.findViewById(R.id.accountTip).performClick();
		assertEquals("张三", text(open(CardCheckActivity.class).getWindow().getDecorView(), R.id.nameText));
	}

	@Test
	public void calendarShowsTheDaysIncomeAndItsDetailPagesOn() throws Exception {
		// today is formatted as yyyy-MM-dd; twelve entries of 2.5 on that day make the 30.00
		// total.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		JSONArray ledger = server.state.getJSONObject("ledger").getJSONArray("1001");
		for (int i = 0; i < 12; i++) {
			ledger.add(JSON.parseObject("{\"date\":\"" + today + "\",\"type\":1,\"key\":1,\"text\":\"配送费\",\"value\":2.5,"
					+ "\"srcOrderNo\":\"JD9" + i + "\",\"time\":\"09:00\"}"));
		}
		// Another day of the same month: day 01, or day 02 when today is the first; for example a
		// date ending in -15 gives -01.
		String other = today.substring(0, 8) + (today.endsWith("-01") ? "02" : "01");
		ledger.add(JSON.parseObject("{\"date\":\"" + other + "\",\"type\":2,\"key\":7,\"text\":\"代付货款\",\"value\":20}"));
		mine().findViewById(R.id.layMyIncome).performClick();
		CalendarActivity calendar = open(CalendarActivity.class);
		ViewGroup days = (ViewGroup) calendar.findViewById(R.id.dataRoot);
		// Only today has entries in the data area, so it holds one day's block.
		AppTestHelper.waitUntil(() -> days.getChildCount() == 1);
		ViewGroup income = (ViewGroup) days.getChildAt(0);
		assertEquals("30.00", text(income, R.id.totalCount));
		// Child 3 of the block is expected to be the row for the twelve entries, totalling 30.00.
		assertEquals("配送费", text(income.getChildAt(3), R.id.text));
		assertEquals("30.00", text(income.getChildAt(3), R.id.value));
		// the month's markers: an expenditure on another day of this month
		ViewGroup grid = (ViewGroup) calendar.findViewById(R.id.dateGridView);
		AppTestHelper.waitUntil(() -> {
			for (int i = 0; i < grid.getChildCount(); i++) {
				View day = grid.getChildAt(i);
				// The grid shows days without a leading zero, so 02 is compared as 2, and that
				// cell's expenditure marker must be visible.
				if (text(day, R.id.dayOfMonth).equals(other.substring(8).replaceFirst("^0", ""))
						&& day.findViewById(R.id.statusExp).getVisibility() == View.VISIBLE) {
					return true;
				}
			}
			return false;
		});

		income.getChildAt(3).performClick();
		CreditDetailActivity detail = open(CreditDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.listview);
		// With twelve entries, the first page shows 10; pageOn asks for the rest and the total
		// reads 12.
		pageOn(detail.findViewById(R.id.swipeContainer), list, 10);
		waitForRows(list, 12);
		assertEquals("共计12笔", text(detail.getWindow().getDecorView(), R.id.totalText));
		assertEquals("配送费", text(list.getChildAt(0), R.id.payType));

		// the calendar turns back a month
		View month = calendar.getWindow().getDecorView();
		String shown = text(month, R.id.date);
		MainScreenTest.tap(MainScreenTest.find(month, "上月"));
		AppTestHelper.waitUntil(() -> !shown.equals(text(month, R.id.date)));
	}

	@Test
	public void incomeDayOpensTheOrdersOfThatDay() throws Exception {
		// January 5 of this year, in the dotted format of the income list.
		String day = Calendar.getInstance().get(Calendar.YEAR) + ".01.05";
		server.state.getJSONObject("income").getJSONArray("1001").add(JSON.parseObject("{\"date\":\"" + day + "\",\"money\":22,\"orders\":2,\"status\":1}"));
		for (int i = 0; i < 12; i++) {
			server.state.getJSONObject("incomeOrders").getJSONArray("1001").add(JSON.parseObject("{\"date\":\"" + day + "\",\"type\":1,\"money\":2,"
					+ "\"deliveryNo\":\"DO71" + i + "\",\"orderBuyerPrice\":30,\"orderSellerPrice\":30,\"differenceAmount\":0}"));
		}
		mine();
		// Opens the income page through the menu manager rather than a tap, then waits for its
		// fragment under the menu title.
		MenuManager.getInstantce().show(MenuManager.MenuType.MY_INCOME);
		AppTestHelper.waitUntil(() -> {
			Fragment page = controller.get().getSupportFragmentManager().findFragmentByTag(MenuManager.MenuType.MY_INCOME.getTitle());
			return page != null && page.isVisible();
		});
		ExpandableListView months = (ExpandableListView) controller.get().getSupportFragmentManager()
				.findFragmentByTag(MenuManager.MenuType.MY_INCOME.getTitle()).getView().findViewById(R.id.listview);
		AppTestHelper.waitUntil(() -> months.getExpandableListAdapter() != null && months.getExpandableListAdapter().getGroupCount() > 0);
		// The new day is expected in the last group as its only child, scrolled into view before
		// the click.
		int last = months.getExpandableListAdapter().getGroupCount() - 1;
		months.expandGroup(last);
		AppTestHelper.waitUntil(() -> months.getExpandableListAdapter().getChildrenCount(last) == 1);
		months.setSelection(months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(last, 0)));
		AppTestHelper.waitUntil(() -> months.getLastVisiblePosition() >= months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(last, 0)));
		int row = months.getFlatListPosition(ExpandableListView.getPackedPositionForChild(last, 0));
		// getChildAt takes an index among visible children, so the flat position is offset by the
		// first visible position.
		months.performItemClick(months.getChildAt(row - months.getFirstVisiblePosition()), row, 0);

		MyIncomeDetailActivity detail = open(MyIncomeDetailActivity.class);
		// The detail screen shows that day, and its 12 orders load as 10 and then 2.
		assertEquals(day, text(detail.getWindow().getDecorView(), R.id.right));
		ListView orders = (ListView) detail.findViewById(R.id.listview);
		pageOn(detail.findViewById(R.id.swipeContainer), orders, 10);
		waitForRows(orders, 12);
	}

	@Test
	public void performanceShowsThePromotionFiguresAndPagesOn() throws Exception {
		JSONArray days = server.state.getJSONObject("popularize").getJSONObject("1001").getJSONArray("days");
		// Clones the second day until there are twelve, so the list has a second page.
		while (days.size() < 12) {
			days.add(days.getJSONObject(1).clone());
		}
		// the promotion game's page, from the games of the Mine tab
		mine().findViewById(R.id.layMyGame).performClick();
		AdapterView<?> games = (AdapterView<?>) open(MyGameActivity.class).findViewById(R.id.gridView);
		AppTestHelper.waitUntil(() -> games.getAdapter() != null && games.getChildCount() > 1);
		// The second cell of the game grid leads to the promotion page, whose right button opens
		// the performance screen.
		games.performItemClick(games.getChildAt(1), 1, 1);
		open(H5GeneralizeActivity.class).findViewById(R.id.common_right_1).performClick();
		MyPerformanceActivity performance = open(MyPerformanceActivity.class);
		View content = performance.getWindow().getDecorView();
		// The expected totals and rank are read from the server's promotion data for courier 1001.
		waitForText(content, R.id.installTotal, "14");
		assertEquals("3", text(content, R.id.registerTotal));
		assertEquals("8", text(content, R.id.rewardRank));
		pageOn(performance.findViewById(R.id.swipeContainer), (ListView) performance.findViewById(R.id.listView), 10);
		waitForRows((ListView) performance.findViewById(R.id.listView), 12);
	}

	@Test
	public void scoreListPagesOnAndOpensThePrivilegePage() throws Exception {
		JSONArray items = server.state.getJSONObject("scoreItems").getJSONArray("1001");
		// Clones the first item until there are twelve, giving the list a second page.
		while (items.size() < 12) {
			items.add(items.getJSONObject(0).clone());
		}
		mine().findViewById(R.id.layMyAccount).performClick();
		View account = open(MyAccountActivity.class).getWindow().getDecorView();
		// The score comes from the server's data for 1001 and is shown on the account screen and
		// then on the score list.
		waitForText(account, R.id.tvScore, "86分");
		account.findViewById(R.id.rlIntegrate).performClick();
		ScoreDetailListActivity scores = open(ScoreDetailListActivity.class);
		assertEquals("86", text(scores.getWindow().getDecorView(), R.id.tvScore));
		ListView list = (ListView) scores.findViewById(R.id.listview);
		pageOn(scores.findViewById(R.id.swipeContainer), list, 10);
		waitForRows(list, 12);

		scores.findViewById(R.id.right_button).performClick();
		// Kept as a controller, unlike with open(), so the page's lifecycle can be ended at the
		// end of the test.
		ActivityController<H5ReOrChargeActivity> page = Robolectric.buildActivity(H5ReOrChargeActivity.class, started(H5ReOrChargeActivity.class)).setup();
		H5ReOrChargeActivity privilege = page.get();
		assertEquals("http://h5.example/html/starLevel/index.html", shadowOf((WebView) privilege.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(MainScreenTest.find(privilege.getWindow().getDecorView(), "关闭").isShown());

		// 返回 leaves the page for the score list
		MainScreenTest.tap(privilege.findViewById(R.id.common_left));
		// Tapping the back button finishes the page.
		assertTrue(privilege.isFinishing());
		// The finished page's WebView is still checked with ProfileJobsTest's helper for outside
		// links, and only then is the controller destroyed.
		ProfileJobsTest.outsideLinksOpenInTheBrowser((WebView) privilege.findViewById(R.id.webView));
		page.pause().stop().destroy();
	}
}
