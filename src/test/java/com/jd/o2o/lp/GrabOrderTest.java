/*
 * Robolectric tests of the grab list on MainActivity's first tab against the server from
 * MainScreenTest: the first page, pull-to-refresh, loading page 2 by dragging at the list's end, a
 * grab, a grab lost to another courier, an off-duty courier and the floating bubble. pagesAsked
 * reads the server's request log for the page numbers asked, and drag synthesises a touch gesture
 * on a view.
 */
package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.server;
import static com.jd.o2o.lp.MainScreenTest.start;
import static com.jd.o2o.lp.MainScreenTest.session;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.ui.RefreshLayout;
import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The grab list of MainActivity's first tab against the stand-in's orders: paging, grabbing, an
 * off-duty courier, the floating bubble and the unread red point.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabOrderTest {

	/**
	 * Set by each test and copied into main before main.tearDown runs.
	 */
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

	ListView list() {
		return (ListView) controller.get().findViewById(R.id.listview);
	}

	String shipper(int row) {
		return shipper(controller.get(), row);
	}

	/**
	 * Returns null when the row is not laid out yet, so waitUntil polls can run before the list
	 * has children.
	 */
	static String shipper(MainActivity main, int row) {
		View cell = ((ListView) main.findViewById(R.id.listview)).getChildAt(row);
		return cell == null ? null : ((TextView) cell.findViewById(R.id.shipperName)).getText().toString();
	}

	/** The page numbers of the list requests the stand-in has had. */
	static List<Integer> pagesAsked() {
		// Only list requests count; their requestPageNum values keep arrival order, so the last
		// element is the page asked most recently.
		return server.requests.stream().filter(request -> "taskOrder/getTaskOrderList".equals(request.params.get("functionId")))
				.map(request -> request.body.getIntValue("requestPageNum")).collect(Collectors.toList());
	}

	/**
	 * Down at fromY, ten moves 10 ms apart each covering a tenth of the way, then up at 120 ms.
	 * Example: 20 to 600 moves 58 px per step, a pull down that refreshes; 400 to 100 moves up 30
	 * px per step, which loads more.
	 */
	void drag(View view, float fromY, float toY) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * step / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void listShowsOpenOrdersRefreshesAndLoadsTheNextPage() throws Exception {
		controller = start("1001", session("1001"));
		// The server's first page holds 10 orders.
		AppTestHelper.waitUntil(() -> list().getCount() == 10);
		assertEquals("鲜丰水果", shipper(0));

		int asked = pagesAsked().size();
		drag(controller.get().findViewById(R.id.swipeContainer), 20, 600);
		RefreshLayout swipe = (RefreshLayout) controller.get().findViewById(R.id.swipeContainer);
		AppTestHelper.waitUntil(() -> pagesAsked().size() > asked && !swipe.isRefreshing());
		// A refresh asks for page 1 again.
		assertEquals(1, (int) pagesAsked().get(pagesAsked().size() - 1));

		// a start-up load that lands late gives the list a new adapter, back at the top: scroll again
		AppTestHelper.waitUntil(() -> {
			list().setSelection(9);
			return list().getLastVisiblePosition() == 9;
		});
		// An upward drag with row 9 visible is expected to ask for page 2, bringing the list to 12
		// rows.
		drag(swipe, 400, 100);
		AppTestHelper.waitUntil(() -> list().getCount() == 12);
		assertTrue(pagesAsked().contains(2));
	}

	@Test
	public void grabbingMovesTheOrderToTheCourierAndUpdatesListAndBadge() throws Exception {
		controller = start("1001", session("1001"));
		AppTestHelper.waitUntil(() -> list().getCount() == 10 && list().getChildCount() > 0);
		list().getChildAt(0).findViewById(R.id.grabOrder).performClick();

		JSONObject task = server.state.getJSONArray("orders").getJSONObject(0);
		// The server's order object is live, so its taskStatus is polled until the grab has set it
		// to 20 for courier 1001.
		AppTestHelper.waitUntil(() -> task.getIntValue("taskStatus") == 20);
		assertEquals(1001, task.getLongValue("deliveryManId"));
		TextView badge = (TextView) controller.get().findViewById(R.id.badgeText);
		// The badge count and the new first row are expected to follow once the grab has gone
		// through.
		AppTestHelper.waitUntil(() -> badge.isShown() && "3".equals(badge.getText().toString()));
		AppTestHelper.waitUntil(() -> "全家便利店".equals(shipper(0)));
	}

	@Test
	public void grabOfAnOrderTakenMeanwhileShowsTheServersReason() throws Exception {
		controller = start("1001", session("1001"));
		AppTestHelper.waitUntil(() -> list().getCount() == 10 && list().getChildCount() > 0);
		// Marks the first order as taken by courier 1002 on the server after the list has shown
		// it, so the app's grab is refused.
		JSONObject task = server.state.getJSONArray("orders").getJSONObject(0).fluentPut("taskStatus", 20).fluentPut("deliveryManId", 1002);
		list().getChildAt(0).findViewById(R.id.grabOrder).performClick();
		waitShown("手慢了，该订单已被抢走");
		// The refused grab must leave the other courier on the order.
		assertEquals(1002, task.getLongValue("deliveryManId"));
	}

	@Test
	public void offDutyCourierIsRefused() throws Exception {
		// Set before start; the refusal notice is expected with no list request at all, so the
		// count stays the same and the list is empty.
		server.courier("1001").put("deliveryManStatus", 2);
		int asked = pagesAsked().size();
		controller = start("1001", session("1001"));
		waitShown("未上班，无法抢单");
		assertEquals(asked, pagesAsked().size());
		assertEquals(0, list().getCount());
	}

	@Test
	public void bubbleRefreshesAndRedPointShowsUnreadMessages() throws Exception {
		controller = start("1001", session("1001"));
		// The red point must show before the list and the bubble are checked.
		AppTestHelper.waitUntil(() -> controller.get().findViewById(R.id.reddotIcon).isShown());
		AppTestHelper.waitUntil(() -> list().getCount() == 10);
		int asked = pagesAsked().size();
		BubbleLayout bubble = (BubbleLayout) WindowManagerGlobal.getInstance().getWindowViews().stream()
				.filter(view -> view instanceof BubbleLayout).findFirst().get();
		bubble.performClick();
		AppTestHelper.waitUntil(() -> pagesAsked().size() > asked);

		// Pausing the activity is expected to remove the bubble's window.
		controller.pause();
		assertFalse(WindowManagerGlobal.getInstance().getWindowViews().stream().anyMatch(view -> view instanceof BubbleLayout));
	}
}
