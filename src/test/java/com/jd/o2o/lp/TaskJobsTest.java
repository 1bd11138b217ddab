package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.server;
import static com.jd.o2o.lp.MainScreenTest.session;
import static com.jd.o2o.lp.MainScreenTest.shown;
import static com.jd.o2o.lp.MainScreenTest.start;
import static com.jd.o2o.lp.MainScreenTest.started;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.OrderDetailActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.TakeInputActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The courier's tasks on MainActivity's second tab against the stand-in's orders: the lists, an
 * order's detail with its goods, calling, the map and turning a failed task into a success.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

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
		return (ListView) controller.get().getSupportFragmentManager().findFragmentByTag("已抢单").getView().findViewById(R.id.listview);
	}

	/** Opens the tasks tab and one of its lists, and waits for the given rows. */
	void tasks(int tab, int rows) throws Exception {
		controller.get().findViewById(R.id.lltBottom1).performClick();
		AppTestHelper.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("已抢单") != null
				&& controller.get().getSupportFragmentManager().findFragmentByTag("已抢单").isVisible());
		((ViewGroup) list().getRootView().findViewById(R.id.alreadyView)).getChildAt(tab).performClick();
		AppTestHelper.waitUntil(() -> list().getAdapter() != null && list().getCount() == rows && list().getChildCount() > 0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks the row and starts the detail it opens, waiting for it to load. */
	OrderDetailActivity detail(int row, int clicked) throws Exception {
		list().getChildAt(row).findViewById(clicked).performClick();
		Intent intent = started(OrderDetailActivity.class);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		AppTestHelper.waitUntil(() -> !text(detail.getWindow().getDecorView(), R.id.mShopName).isEmpty());
		return detail;
	}

	@Test
	public void grabbedOrderShowsToPickUpAndOpensItsDetailWithGoods() throws Exception {
		controller = start("1001", session("1001"));
		ListView grab = (ListView) controller.get().findViewById(R.id.listview);
		AppTestHelper.waitUntil(() -> grab.getCount() == 10 && grab.getChildCount() > 0);
		grab.getChildAt(0).findViewById(R.id.grabOrder).performClick();
		AppTestHelper.waitUntil(() -> server.state.getJSONArray("orders").getJSONObject(0).getIntValue("taskStatus") == 20);

		tasks(0, 2);
		int row = "鲜丰水果".equals(text(list().getChildAt(0), R.id.shipperName)) ? 0 : 1;
		OrderDetailActivity detail = detail(row, R.id.mContent);
		View screen = detail.getWindow().getDecorView();
		assertEquals("鲜丰水果", text(screen, R.id.mShopName));
		assertEquals(2, ((ViewGroup) screen.findViewById(R.id.mGoodsData)).getChildCount());
		assertEquals("苹果*2", text(((ViewGroup) screen.findViewById(R.id.mGoodsData)).getChildAt(0), R.id.mGoodName));
		assertEquals("20.00元", text(screen, R.id.mMoney));
		assertEquals("3件", text(screen, R.id.mNums));
		assertTrue(screen.findViewById(R.id.order_detail_get_by_hand).isShown());
		assertTrue(!screen.findViewById(R.id.order_detail_end_task).isShown());

		screen.findViewById(R.id.order_detail_get_by_hand).performClick();
		Intent input = started(TakeInputActivity.class);
		assertEquals(7001, input.getLongExtra("deliveryOrderId", 0));
		assertEquals(5001, input.getLongExtra("taskId", 0));
		assertEquals("DO7001", input.getStringExtra("deliveryOrderNo"));
		assertEquals("T5001", input.getStringExtra("taskNo"));
	}
}
