/*
 * Drives the courier's tasks on MainActivity's bottom tab 1 under Robolectric, against the
 * StubServer's orders. Tests edit those orders in server.state before start, so the app loads the
 * changed data. tasks() opens the tab's fragment tagged 已抢单, picks one of its three lists and
 * waits for an exact row count. detail() taps a row and builds OrderDetailActivity from the
 * recorded intent, then waits for the shop name as the sign that loading is done. Checks combine
 * the screen's text with started intents and the server's state, which the app's actions change.
 */
package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.server;
import static com.jd.o2o.lp.MainScreenTest.session;
import static com.jd.o2o.lp.MainScreenTest.shown;
import static com.jd.o2o.lp.MainScreenTest.start;
import static com.jd.o2o.lp.MainScreenTest.started;
import static com.jd.o2o.lp.MainScreenTest.text;
import static com.jd.o2o.lp.MainScreenTest.tap;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.jd.o2o.lp.activity.EndTaskFailedActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.OrderDetailActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.TakeInputActivity;
import com.jd.o2o.lp.activity.TaskBaiduMapActivity;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.barcode.ZxingBarcodeScanActivity;
import com.jd.o2o.lp.ui.HorizontalListView;
import com.jd.o2o.lp.ui.RefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The courier's tasks on MainActivity's second tab against the stand-in's orders: the lists, an
 * order's detail with its goods, calling, the map and turning a failed task into a success.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

	/**
	 * Set by each test from MainScreenTest.start, then handed over for teardown.
	 */
	ActivityController<MainActivity> controller;
	/**
	 * Held only so its tearDown can be reused with this class's controller.
	 */
	final MainScreenTest main = new MainScreenTest();

	@BeforeClass
	public static void startServer() throws Exception {
		// The server itself is reached through the static import of MainScreenTest.server.
		MainScreenTest.startServer();
	}

	@After
	public void tearDown() {
		// Gives MainScreenTest the controller of this test's activity before its tearDown runs.
		main.controller = controller;
		main.tearDown();
	}

	/** The tasks tab's page. */
	View page() {
		// The tasks page is the fragment tagged 已抢单 in MainActivity's support fragment manager.
		return controller.get().getSupportFragmentManager().findFragmentByTag("已抢单").getView();
	}

	ListView list() {
		return (ListView) page().findViewById(R.id.listview);
	}

	/** Opens the tasks tab and one of its lists, and waits for the given rows. */
	void tasks(int tab, int rows) throws Exception {
		controller.get().findViewById(R.id.lltBottom1).performClick();
		AppTestHelper.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("已抢单") != null
				&& controller.get().getSupportFragmentManager().findFragmentByTag("已抢单").isVisible());
		((ViewGroup) page().findViewById(R.id.alreadyView)).getChildAt(tab).performClick();
		// Waiting for an exact count and laid-out children keeps a stale or half-loaded list from
		// passing.
		AppTestHelper.waitUntil(() -> list().getAdapter() != null && list().getCount() == rows && list().getChildCount() > 0);
	}

	/** Taps the row's view where it shows and starts the detail it opens, waiting for it to load. */
	OrderDetailActivity detail(int row, int tapped) throws Exception {
		tap(list().getChildAt(row).findViewById(tapped));
		Intent intent = started(OrderDetailActivity.class);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// An empty shop name means the order has not loaded yet, so its text is the signal that
		// the detail is ready.
		AppTestHelper.waitUntil(() -> !text(detail.getWindow().getDecorView(), R.id.mShopName).isEmpty());
		return detail;
	}

	@Test
	public void grabbedOrderShowsToPickUpAndOpensItsDetailWithGoods() throws Exception {
		controller = start("1001", session("1001"));
		ListView grab = (ListView) controller.get().findViewById(R.id.listview);
		// The grab list on the first tab is full at 10 rows before a grab is tried.
		AppTestHelper.waitUntil(() -> grab.getCount() == 10 && grab.getChildCount() > 0);
		grab.getChildAt(0).findViewById(R.id.grabOrder).performClick();
		// Grabbing sets the first order's taskStatus on the server to 20, the status the pick-up
		// list shows.
		AppTestHelper.waitUntil(() -> server.state.getJSONArray("orders").getJSONObject(0).getIntValue("taskStatus") == 20);

		tasks(0, 2);
		// The two rows' order is not fixed, so the row for 鲜丰水果 is found by its shipper name.
		int row = "鲜丰水果".equals(text(list().getChildAt(0), R.id.shipperName)) ? 0 : 1;
		OrderDetailActivity detail = detail(row, R.id.gotoDetail);
		View screen = detail.getWindow().getDecorView();
		assertEquals("鲜丰水果", text(screen, R.id.mShopName));
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.mGoodsData)).getChildCount());
		assertEquals("苹果*2", text(((ViewGroup) screen.findViewById(R.id.mGoodsData)).getChildAt(0), R.id.mGoodName));
		assertEquals("20.00元", text(screen, R.id.mMoney));
		assertEquals("3件", text(screen, R.id.mNums));
		assertTrue(screen.findViewById(R.id.order_detail_get_by_hand).isShown());
		// Before pick-up, the hand-over button shows and the end-task button does not.
		assertFalse(screen.findViewById(R.id.order_detail_end_task).isShown());
		// the call offers the shop's number; the customer's only once the goods are picked up
		screen.findViewById(R.id.order_detail_call).performClick();
		waitShown("联系发货人");
		ListView calls = (ListView) shown("联系发货人").getRootView().findViewById(R.id.callList);
		// Only one number is offered, the shop's.
		assertEquals(1, calls.getCount());
		calls.performItemClick(calls.getChildAt(0), 0, 0);
		assertEquals("tel:13900007001", shadowOf(detail).getNextStartedActivity().getDataString());

		screen.findViewById(R.id.order_detail_get_by_hand).performClick();
		Intent input = started(TakeInputActivity.class);
		// The pick-up input screen must receive the order's and the task's ids and numbers.
		assertEquals(7001, input.getLongExtra("deliveryOrderId", 0));
		assertEquals(5001, input.getLongExtra("taskId", 0));
		assertEquals("DO7001", input.getStringExtra("deliveryOrderNo"));
		assertEquals("T5001", input.getStringExtra("taskNo"));
	}

	@Test
	public void listsFollowTheOrdersStatusWithRefreshLoadMoreAndCount() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Twelve orders are assigned to courier 1001 with status 20 before the app starts, so
			// they fall in the pick-up list.
			server.state.getJSONArray("orders").getJSONObject(i).fluentPut("taskStatus", 20).fluentPut("deliveryManId", 1001);
		}
		controller = start("1001", session("1001"));
		tasks(0, 10);
		TextView badge = (TextView) controller.get().findViewById(R.id.badgeText);
		// The tab's badge text must read 14 once the counts load.
		AppTestHelper.waitUntil(() -> "14".equals(badge.getText().toString()));

		// Scrolling to the last row lets an upward drag, from y 400 to 100, load the next page;
		// the count then grows to 13.
		list().setSelection(9);
		AppTestHelper.waitUntil(() -> list().getLastVisiblePosition() == 9);
		RefreshLayout swipe = (RefreshLayout) page().findViewById(R.id.swipeContainer);
		new GrabOrderTest().drag(swipe, 400, 100);
		AppTestHelper.waitUntil(() -> list().getCount() == 13);

		// picked up on the stand-in: a pull moves it to "待妥投"
		task("T5001").put("taskStatus", 30);
		list().setSelection(0);
		AppTestHelper.waitUntil(() -> list().getFirstVisiblePosition() == 0);
		// At the top, a downward drag from y 20 to 600 refreshes the list, which then holds 10
		// rows led by 全家便利店.
		new GrabOrderTest().drag(swipe, 20, 600);
		AppTestHelper.waitUntil(() -> list().getCount() == 10 && "全家便利店".equals(text(list().getChildAt(0), R.id.shipperName)));
		((ViewGroup) page().findViewById(R.id.alreadyView)).getChildAt(1).performClick();
		AppTestHelper.waitUntil(() -> list().getAdapter() != null && list().getCount() == 2);

		// offline, the list to pick up shows what its last load kept
		ConnectivityManager manager = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline, so the next tab switch cannot reach the server.
		shadowOf(manager).setActiveNetworkInfo(null);
		((ViewGroup) page().findViewById(R.id.alreadyView)).getChildAt(0).performClick();
		// The pick-up list still shows its 10 kept rows.
		AppTestHelper.waitUntil(() -> list().getAdapter() != null && list().getCount() == 10);
	}

	/**
	 * A linear search by taskNo that returns the live JSONObject held in server.state, so edits
	 * through it change what the server answers. It returns null when no order matches.
	 */
	static JSONObject task(String taskNo) {
		for (int i = 0; i < server.state.getJSONArray("orders").size(); i++) {
			if (taskNo.equals(server.state.getJSONArray("orders").getJSONObject(i).getString("taskNo"))) {
				return server.state.getJSONArray("orders").getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void callEntryHandsTheDialerTheCustomersNumber() throws Exception {
		controller = start("1001", session("1001"));
		tasks(1, 1);
		OrderDetailActivity detail = detail(0, R.id.mContent);
		detail.findViewById(R.id.order_detail_call).performClick();
		waitShown("联系收货人");
		ListView calls = (ListView) shown("联系收货人").getRootView().findViewById(R.id.callList);
		// After pick-up the dialog lists two numbers; the second one is dialled.
		assertEquals(2, calls.getCount());
		calls.performItemClick(calls.getChildAt(1), 1, 1);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700008002", dial.getDataString());

		// The sub-title opens EndTaskFailedActivity with the order, the task and the city id as a
		// string.
		detail.findViewById(R.id.order_detail_sub_title).performClick();
		Intent failed = started(EndTaskFailedActivity.class);
		assertEquals(8002, failed.getLongExtra("deliveryOrderId", 0));
		assertEquals(6002, failed.getLongExtra("taskId", 0));
		assertEquals("021", failed.getStringExtra("cityId"));
	}

	@Test
	public void combinedOrderDetailSwitchesBetweenItsOrders() throws Exception {
		// Copies the task's first delivery order and adds it as a second one with its own id,
		// number and buyer, so T6002 becomes a combined order of two.
		JSONObject second = (JSONObject) task("T6002").getJSONArray("deliveryOrderList").getJSONObject(0).clone();
		task("T6002").getJSONArray("deliveryOrderList").add(second.fluentPut("id", 8004).fluentPut("deliveryOrderNo", "DO8004").fluentPut("buyerName", "周八"));
		controller = start("1001", session("1001"));
		tasks(1, 2);
		OrderDetailActivity detail = detail(0, R.id.mContent);
		HorizontalListView titles = (HorizontalListView) detail.findViewById(R.id.mTitleList);
		AppTestHelper.waitUntil(() -> titles.isShown() && titles.getChildCount() == 2);
		// The second title reads 第2单; tapping it must switch the buyer shown.
		assertEquals("第2单", text(titles.getChildAt(1), R.id.mTitle));
		titles.performItemClick(titles.getChildAt(1), 1, 1);
		AppTestHelper.waitUntil(() -> "周八".equals(text(detail.getWindow().getDecorView(), R.id.mBuyerName)));
	}

	@Test
	public void mapShowsShopCustomerAndCourierAndNavigatesOnTheWeb() throws Exception {
		// Clears the app's location singleton so that it is created again in this test and picks
		// up the shadowed system LocationManager.
		ReflectionHelpers.setStaticField(com.jd.o2o.lp.location.LocationManager.class, "lmInstance", null);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.45);
		controller = start("1001", session("1001"));
		// The fix is simulated after start, once the app is listening.
		shadowOf(locations).simulateLocation(fix);
		tasks(0, 1);
		OrderDetailActivity detail = detail(0, R.id.mContent);
		detail.findViewById(R.id.order_detail_map).performClick();
		Intent intent = started(TaskBaiduMapActivity.class);
		// The map is built only after the fix has reached the session, so the courier's marker has
		// a position.
		AppTestHelper.waitUntil(() -> LPApp.getInstance().session.get("gps_cur_location") != null);
		ActivityController<TaskBaiduMapActivity> screen = Robolectric.buildActivity(TaskBaiduMapActivity.class, intent).setup();
		TaskBaiduMapActivity map = screen.get();

		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
		// markers is not reachable as a plain call, so it is read reflectively. The expected order
		// is the courier, then the shop, then the customer.
		Method markers = BaiduMap.class.getDeclaredMethod("markers");
		markers.setAccessible(true);
		List<String> points = new ArrayList<String>();
		for (Object marker : (List<?>) markers.invoke(baiduMap)) {
			points.add(((Marker) marker).getPosition().toString());
		}
		assertEquals(Arrays.asList("31.2,121.45", "31.19,121.43", "31.18,121.44"), points);

		// the shop's marker offers navigation to the customer; with no map app it opens on the web
		baiduMap.performMarkerClick((Marker) ((List<?>) markers.invoke(baiduMap)).get(1));
		// Tapping the shop's marker and then its info window must be handled, which starts a web
		// navigation from the shop to the customer.
		assertTrue(baiduMap.performInfoWindowClick());
		Intent web = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("31.19,121.43", web.getData().getQueryParameter("origin"));
		assertEquals("31.18,121.44", web.getData().getQueryParameter("destination"));

		// closing the map leaves the courier's location running: a later fix is uploaded
		map.findViewById(R.id.btn_left_menu).performClick();
		assertTrue(map.isFinishing());
		// Runs the map through pause, stop and destroy, so the later upload shows that location
		// updates outlive the map.
		screen.pause().stop().destroy();
		int uploaded = server.state.getJSONArray("positions").size();
		BackgroundJobsTest.fix(31.30, 121.50);
		// Any growth in the server's positions list after the new fix counts as the upload.
		AppTestHelper.waitUntil(() -> server.state.getJSONArray("positions").size() > uploaded);
	}

	@Test
	public void detailOfAnOrderGoneMeanwhileShowsTheServersMessage() throws Exception {
		// allotType 2 marks the task's delivery order as dispatched, as the comment below calls
		// it.
		task("T6001").getJSONArray("deliveryOrderList").getJSONObject(0).put("allotType", 2);
		controller = start("1001", session("1001"));
		tasks(0, 1);
		// binding the dispatched order's row again doesn't move the server's time on
		long serverTime = (Long) LPApp.getInstance().session.get("server_date");
		// Binds row 0 again straight through the adapter. The check then only rules out the server
		// time having moved on by exactly 200.
		list().getAdapter().getView(0, null, list());
		assertNotEquals(serverTime + 200, LPApp.getInstance().session.get("server_date"));
		// The task is removed from the server before its row is tapped, so the detail's load gets
		// the server's error.
		server.state.getJSONArray("orders").remove(task("T6001"));
		list().getChildAt(0).findViewById(R.id.mContent).performClick();
		Robolectric.buildActivity(OrderDetailActivity.class, started(OrderDetailActivity.class)).setup();
		waitShown("订单不存在");
	}

	@Test
	public void failedPickUpTurnsToSuccessByScanningTheOrder() throws Exception {
		// Status 25 with an update time of now puts the task in the failed list, where pick-up can
		// still be turned into a success.
		task("T6001").put("taskStatus", 25);
		task("T6001").getJSONArray("deliveryOrderList").getJSONObject(0).put("updateTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		controller = start("1001", session("1001"));
		tasks(2, 2);
		OrderDetailActivity detail = detail(0, R.id.contentLayout);
		assertEquals("扫码取货", text(detail.getWindow().getDecorView(), R.id.mRevertion));
		detail.findViewById(R.id.order_detail_get_revertion).performClick();
		Intent scan = started(ZxingBarcodeScanActivity.class);
		// The scanner's result carries the order number under SCAN_RESULT. The server then moves
		// the task to status 30 and the detail closes.
		shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DO8001"));
		AppTestHelper.waitUntil(() -> task("T6001").getIntValue("taskStatus") == 30);
		waitShown("取货成功");
		AppTestHelper.waitUntil(detail::isFinishing);
	}

	@Test
	public void failedDeliveryTurnsToSuccess() throws Exception {
		// Status 35 with an update time of now puts this task in the failed list as a failed
		// delivery.
		task("T6002").put("taskStatus", 35);
		// an order delivered without the customer's code
		task("T6002").getJSONArray("deliveryOrderList").getJSONObject(0).fluentPut("isNeedVerify", false).put("updateTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		controller = start("1001", session("1001"));
		tasks(2, 2);
		// The row is chosen by its order number, since the two rows' order is not fixed.
		int row = "JD880002".equals(text(list().getChildAt(0), R.id.orderNo)) ? 0 : 1;
		OrderDetailActivity detail = detail(row, R.id.contentLayout);
		assertEquals("配送成功", text(detail.getWindow().getDecorView(), R.id.mRevertion));
		detail.findViewById(R.id.order_detail_get_revertion).performClick();
		// With no customer code needed, the button completes the delivery, and the server's status
		// becomes 40.
		AppTestHelper.waitUntil(() -> task("T6002").getIntValue("taskStatus") == 40);
		waitShown("妥投成功");
	}

	@Test
	public void scanOnTheTasksTitleOpensTheScannerAndRecordsTheClick() throws Exception {
		// the analytics SDK started afresh for this test's app
		new BackgroundJobsTest().freshProcess();
		controller = start("1001", session("1001"));
		tasks(0, 1);
		// The title bar's right control opens the scanner. The analytics report must then include
		// the click.
		page().findViewById(R.id.layout_titlebar_right).performClick();
		started(ZxingBarcodeScanActivity.class);
		AppTestHelper.waitUntil(() -> server.state.getJSONArray("reports").toJSONString().contains("clickRightIcon"));
	}

	@Test
	public void grabListSortSpinnerShowsItsTextWhole() throws Exception {
		controller = start("1001", session("1001"));
		Spinner sort = (Spinner) controller.get().findViewById(R.id.spOrderList);
		// Waits until the selected view has been laid out with a real height.
		AppTestHelper.waitUntil(() -> sort.getSelectedView() != null && sort.getSelectedView().getHeight() > 0);
		TextView text = (TextView) sort.getSelectedView();
		assertEquals("按距离", text.getText().toString());
		int shown = text.getHeight();
		// Measures again at the same width with unbounded height. A measured height no greater
		// than the shown one means the text fits without being cut.
		text.measure(View.MeasureSpec.makeMeasureSpec(text.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertTrue(text.getMeasuredHeight() <= shown);
	}
}
