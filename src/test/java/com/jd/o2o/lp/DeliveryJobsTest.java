package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.server;
import static com.jd.o2o.lp.MainScreenTest.session;
import static com.jd.o2o.lp.MainScreenTest.shown;
import static com.jd.o2o.lp.MainScreenTest.start;
import static com.jd.o2o.lp.MainScreenTest.started;
import static com.jd.o2o.lp.MainScreenTest.tap;
import static com.jd.o2o.lp.MainScreenTest.text;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.CustomSignActivity;
import com.jd.o2o.lp.activity.EndTaskActivity;
import com.jd.o2o.lp.activity.EndTaskFailedActivity;
import com.jd.o2o.lp.activity.GoodsInfoActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.OrderDetailActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.TakeGoodsFailActivity;
import com.jd.o2o.lp.activity.TakeInputActivity;
import com.jd.o2o.lp.activity.TaskActionActivity;
import com.jd.o2o.lp.barcode.ZxingBarcodeScanActivity;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.AlreadyTaskResponse;
import com.jd.o2o.lp.domain.GetAlreadyGrapOrderListRequest;
import com.jd.o2o.lp.domain.db.CustomSignRecode;
import com.jd.o2o.lp.domain.db.Message;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.EventBusManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.route.Router;

/**
 * Picking up and delivering against the stand-in: the goods, the pick-up by a scanned or typed
 * code, ending a task with the customer's code, failures with a reason and the signature. Each
 * moved task is then looked up in the courier's task lists.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest {

	/**
	 * The main screen built by start or pushed; tearDown hands it to main for closing.
	 */
	ActivityController<MainActivity> controller;
	final MainScreenTest main = new MainScreenTest();
	/** The screens a test built: destroyed after it, so none stays subscribed to the app's event bus. */
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startServer() throws Exception {
		MainScreenTest.startServer();
	}

	@After
	public void tearDown() {
		// Screens built by the test are destroyed first, then the main screen through
		// main.tearDown.
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		main.controller = controller;
		main.tearDown();
	}

	/** The app's main screen, then the screen the app opens for a pushed order to scan ("查看详情"). */
	<T extends Activity> T pushed(String deliveryOrderNo, Class<T> type) throws Exception {
		// Built once per test, so several pushes in one test go to the same main screen.
		if (controller == null) {
			controller = start("1001", session("1001"));
		}
		Message message = new Message("您有新的订单", 50);
		message.deliveryOrderNo = deliveryOrderNo;
		// newIntent delivers the push to the running main screen, the way a tap on a notification
		// reaches it.
		controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra(MainActivity.IS_FROM_PUSH, true)
				.putExtra(MainActivity.PUSH_MESSAGE, message));
		waitShown("查看详情");
		shown("查看详情").performClick();
		// Which screen opens depends on the order's state at the server, so the caller names the
		// type it expects.
		return screen(type, started(type));
	}

	<T extends Activity> T screen(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/** A route opened from the main screen with the extras its opening code puts. */
	<T extends Activity> T open(String route, Bundle extras, Class<T> type) throws Exception {
		if (controller == null) {
			controller = start("1001", session("1001"));
		}
		// The route starts its screen from the main activity; the started intent is then built
		// into a real screen.
		Router.getInstance().open(route, controller.get(), extras);
		return screen(type, started(type));
	}

	/** The task numbers of a task list (0 to pick up, 1 to deliver, 2 history), as the task tab asks for them. */
	static List<String> listed(int tab) {
		List<String> taskNos = new ArrayList<String>();
		// Always page 1 of the list.
		JSONObject body = (JSONObject) JSON.toJSON(new GetAlreadyGrapOrderListRequest(tab, 1));
		// Tab 2 asks the history endpoint; tabs 0 and 1 ask the grabbed-order list with the tab
		// number.
		LPHttpClient.request(tab == 2 ? APIConstant.GET_ALREADY_History_ORDER_LIST : APIConstant.GET_ALREADY_GRAP_ORDER_LIST, body,
				EventBusManager.getInstance(), true, "1.2", new LPHttpClient.ResponseHandle() {
					@Override
					public void onSuccess(String content, Map<String, List<String>> header) {
						try {
							// Parse errors and failed requests are rethrown as AssertionError, so
							// a broken list fails the test rather than reading as empty.
							for (AlreadyTaskResponse.Task task : RestUtil.parseAs(AlreadyTaskResponse.class, content).result) {
								taskNos.add(task.taskNo);
							}
						} catch (Exception e) {
							throw new AssertionError(e);
						}
					}

					@Override
					public void onFail(RestException exception) {
						throw new AssertionError(exception);
					}
				});
		return taskNos;
	}

	static JSONObject task(String taskNo) {
		// findFirst().get() throws NoSuchElementException for a task number the server does not
		// have.
		return server.state.getJSONArray("orders").toJavaList(JSONObject.class).stream()
				.filter(task -> taskNo.equals(task.getString("taskNo"))).findFirst().get();
	}

	static void waitStatus(String taskNo, int status) throws Exception {
		AppTestHelper.waitUntil(() -> task(taskNo).getIntValue("taskStatus") == status);
	}

	/** Clicks the row of a shown list (a popup's too) whose text is the given one. */
	static void clickRow(String text) throws Exception {
		waitShown(text);
		View row = shown(text);
		// Climbs to the row that is a direct child of a ListView. The text must sit inside a list;
		// otherwise the climb leaves the view tree and the cast fails.
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		// performItemClick goes through the list's item listener, as a tap on the row would.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the goods list's rows: the first shows with a height, and the list scrolls to its last. */
	static void goodsRowsShow(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.listview);
		AppTestHelper.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertTrue(list.getChildAt(0).isShown() && list.getChildAt(0).getHeight() > 0);
		// Selecting the last row makes the list lay it out, so its height can be checked.
		list.setSelection(list.getCount() - 1);
		AppTestHelper.waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		assertTrue(list.getChildAt(list.getChildCount() - 1).getHeight() > 0);
	}

	/** How many shown views of the screen have the given text. */
	static int shownCount(View view, String text) {
		// Counts only shown TextViews with exactly this text; hidden ones are left out, so a
		// second visible button makes the count 2.
		int count = view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()) ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += shownCount(((ViewGroup) view).getChildAt(i), text);
		}
		return count;
	}

	/**
	 * MainActivity opens the goods screen for a scanned order that is neither to pick up nor to
	 * deliver; the main screen's scan opens its detail, with the same amounts and remark.
	 */
	@Test
	public void goodsOfADeliveredOrderShowWhatItsDetailShows() throws Exception {
		GoodsInfoActivity goods = pushed("DO8003", GoodsInfoActivity.class);
		View shown = goods.getWindow().getDecorView();
		// The goods screen shows amounts with one decimal: 99.0 total less 10.0 off leaves 89.0
		// for the customer to pay.
		AppTestHelper.waitUntil(() -> shown("商品数量:  1件") != null);
		assertEquals("合计: ￥99.0", text(shown, R.id.goodsValues));
		assertEquals("应收客户: ￥89.0", text(shown, R.id.goodsPaymentCustomer));
		assertEquals("应付商家: ￥80.0", text(shown, R.id.goodsPayment));
		assertEquals("优惠: ￥10.0", text(shown, R.id.goodsDidcount));
		assertEquals("请放在门卫室", text(shown, R.id.remark));
		assertEquals("已妥投", text(shown, R.id.taskStatus));
		assertEquals("T6003", text(shown, R.id.taskNo));
		// A delivered order offers no "返还" action.
		assertNull(shown("返还"));
		goodsRowsShow(goods);
		tap(goods.findViewById(R.id.right));
		assertTrue(goods.isFinishing());

		controller.get().findViewById(R.id.txtRight).performClick();
		Intent scan = started(ZxingBarcodeScanActivity.class);
		// The scanner result is fed back as RESULT_OK with the order number under "SCAN_RESULT".
		shadowOf(controller.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DO8003"));
		View detail = screen(OrderDetailActivity.class, started(OrderDetailActivity.class)).getWindow().getDecorView();
		// The detail screen shows the same amounts with two decimals, 80.00 and 89.00.
		AppTestHelper.waitUntil(() -> "80.00".equals(text(detail, R.id.mShopGet)));
		assertEquals("89.00", text(detail, R.id.mBuyerPay));
		assertEquals("请放在门卫室", text(detail, R.id.mRemark));
	}

	/** The main screen's scan opens the scanned order; its "扫码取货" hands the scanned code to the pick-up. */
	@Test
	public void scannedCodePicksUpTheOrder() throws Exception {
		controller = start("1001", session("1001"));
		controller.get().findViewById(R.id.txtRight).performClick();
		Intent scan = started(ZxingBarcodeScanActivity.class);
		shadowOf(controller.get()).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DO8001"));
		OrderDetailActivity detail = screen(OrderDetailActivity.class, started(OrderDetailActivity.class));
		AppTestHelper.waitUntil(() -> detail.findViewById(R.id.order_detail_get_by_scan).isShown());
		detail.findViewById(R.id.order_detail_get_by_scan).performClick();
		scan = started(ZxingBarcodeScanActivity.class);
		shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DO8001"));
		waitStatus("T6001", 30);
		assertTrue(listed(1).contains("T6001"));
	}

	/** OrderDetailActivity's "手动输入" extras; a code of another courier's order is refused. */
	@Test
	public void typedCodePicksUpTheOrder() throws Exception {
		Bundle bundle = new Bundle();
		// These extras match what OrderDetailActivity puts for "手动输入".
		bundle.putLong("deliveryOrderId", 8001);
		bundle.putString("deliveryOrderNo", "DO8001");
		bundle.putString("srcOrderNo", "JD880001");
		bundle.putLong("taskId", 6001);
		bundle.putString("taskNo", "T6001");
		bundle.putString("cityId", "021");
		TakeInputActivity input = open("lp/take_good_input", bundle, TakeInputActivity.class);
		// The input field starts filled with the task number.
		assertEquals("T6001", ((EditText) input.findViewById(R.id.input)).getText().toString());

		type(input, R.id.input, "DO7001");
		input.findViewById(R.id.btn_take_input_submit).performClick();
		// DO7001 is not this courier's order: it is refused, and task T5001 keeps status 10.
		waitShown("该订单不是您的任务");
		assertEquals(10, task("T5001").getIntValue("taskStatus"));

		type(input, R.id.input, "DO8001");
		input.findViewById(R.id.btn_take_input_submit).performClick();
		waitStatus("T6001", 30);
		AppTestHelper.waitUntil(input::isFinishing);
		assertTrue(listed(1).contains("T6001"));
	}

	/** An order grabbed from the list is picked up from its pushed scan, then delivered with its customer's code. */
	@Test
	public void grabbedOrderIsPickedUpAndDeliveredWithTheCustomersCode() throws Exception {
		controller = start("1001", session("1001"));
		ListView grab = (ListView) controller.get().findViewById(R.id.listview);
		// The grab list starts with 10 orders.
		AppTestHelper.waitUntil(() -> grab.getCount() == 10 && grab.getChildCount() > 0);
		grab.getChildAt(0).findViewById(R.id.grabOrder).performClick();
		// Grabbing moves T5001 to status 20, picking up moves it to 30, and delivering moves it to
		// 40.
		waitStatus("T5001", 20);
		TaskActionActivity action = pushed("DO7001", TaskActionActivity.class);
		AppTestHelper.waitUntil(() -> shown("配送单号：DO7001") != null);
		action.findViewById(R.id.takeActionTake).performClick();
		waitStatus("T5001", 30);
		AppTestHelper.waitUntil(action::isFinishing);
		assertTrue(listed(1).contains("T5001"));

		EndTaskActivity end = pushed("DO7001", EndTaskActivity.class);
		AppTestHelper.waitUntil(() -> shown("商品数量:  3件") != null);
		assertEquals("应收客户: ￥20.0", text(end.getWindow().getDecorView(), R.id.goodsPaymentCustomer));
		tap(end.findViewById(R.id.endSuccess));
		waitShown("请输入顾客提供的验证码");
		View dialog = shown("请输入顾客提供的验证码").getRootView();
		EditText code = (EditText) dialog.findViewById(R.id.matchCodeInput);
		code.setText("1234");
		dialog.findViewById(R.id.matchCodeConfirm).performClick();
		// A wrong code leaves the task at status 30; the same dialog then takes the right one.
		waitShown("验证码错误，请重新输入");
		assertEquals(30, task("T5001").getIntValue("taskStatus"));

		code.setText("7001");
		dialog.findViewById(R.id.matchCodeConfirm).performClick();
		waitStatus("T5001", 40);
		AppTestHelper.waitUntil(end::isFinishing);
		assertTrue(listed(2).contains("T5001"));
		assertFalse(listed(1).contains("T5001"));
	}

	/** OrderDetailActivity's "取货失败" extras; sending without a reason is refused on the screen. */
	@Test
	public void failedPickUpIsReportedWithAReason() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putLong("deliveryOrderId", 8001);
		bundle.putLong("taskId", 6001);
		bundle.putString("cityId", "021");
		TakeGoodsFailActivity fail = open("lp/take_good_fail", bundle, TakeGoodsFailActivity.class);
		fail.findViewById(R.id.btn_submit).performClick();
		waitShown("选择取货失败原因");

		fail.findViewById(R.id.spinner_reason).performClick();
		clickRow("商品缺货");
		assertEquals("商品缺货", ((TextView) fail.findViewById(R.id.failText)).getText().toString());
		type(fail, R.id.remark, "店里没货了");
		// Exactly one shown "返回" and one "提交", so the form's buttons are not drawn twice.
		assertEquals(1, shownCount(fail.getWindow().getDecorView(), "返回"));
		assertEquals(1, shownCount(fail.getWindow().getDecorView(), "提交"));
		tap(fail.findViewById(R.id.submitFailedTask));
		waitStatus("T6001", 25);
		// The pick-up failure sends its reason as "2", while the delivery failure below sends the
		// reason text itself.
		assertEquals("2", task("T6001").getJSONArray("deliveryOrderList").getJSONObject(0).getString("failReason"));
		assertEquals("店里没货了", task("T6001").getJSONArray("deliveryOrderList").getJSONObject(0).getString("failRemark"));
		AppTestHelper.waitUntil(fail::isFinishing);
		assertTrue(listed(2).contains("T6001"));
		assertFalse(listed(0).contains("T6001"));
	}

	/** From the delivery screen's "妥投失败"; the stand-in refuses a report without a reason. */
	@Test
	public void failedDeliveryIsReportedWithAReason() throws Exception {
		EndTaskActivity end = pushed("DO8002", EndTaskActivity.class);
		goodsRowsShow(end);
		tap(end.findViewById(R.id.endfailed));
		// The failure screen is opened for a result. Its result is handed back by hand further
		// down, and that closes the delivery screen.
		Intent intent = shadowOf(end).getNextStartedActivityForResult().intent;
		EndTaskFailedActivity fail = screen(EndTaskFailedActivity.class, intent);
		fail.findViewById(R.id.submitFailedTask).performClick();
		waitShown("请选择妥投失败原因");

		fail.findViewById(R.id.spinner_reason).performClick();
		clickRow("顾客拒收");
		type(fail, R.id.remark, "电话不通");
		assertEquals(1, shownCount(fail.getWindow().getDecorView(), "返回"));
		tap(fail.findViewById(R.id.submitFailedTask));
		waitStatus("T6002", 35);
		assertEquals("顾客拒收", task("T6002").getJSONArray("deliveryOrderList").getJSONObject(0).getString("failReason"));
		assertEquals("电话不通", task("T6002").getJSONArray("deliveryOrderList").getJSONObject(0).getString("failRemark"));
		AppTestHelper.waitUntil(fail::isFinishing);
		shadowOf(end).receiveResult(intent, shadowOf(fail).getResultCode(), null);
		assertTrue(end.isFinishing());
		assertTrue(listed(2).contains("T6002"));
	}

	/**
	 * Signed without WiFi the signature is kept as a row; the next start on WiFi sends it (past a
	 * row whose file is gone), marks it uploaded, and the signing screen reads it back.
	 */
	@Test
	public void signatureIsKeptSentAndReadBack() throws Exception {
		// The signature file is written to external storage, which must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A row for T6001 whose file does not exist. The upload must get past it, and afterwards
		// the row is gone.
		new CustomSignRecode("6001", "T6001", "/gone/signature").save();
		EndTaskActivity end = pushed("DO8002", EndTaskActivity.class);
		tap(end.findViewById(R.id.right));
		Intent signIntent = started(CustomSignActivity.class);
		CustomSignActivity sign = screen(CustomSignActivity.class, signIntent);
		int[] pad = new int[2];
		sign.findViewById(R.id.tablet_view).getLocationInWindow(pad);
		// Draws a stroke through three points inside the pad, so there is a signature to save.
		MainScreenTest.touch(sign.getWindow().getDecorView(), pad[0] + 20, pad[1] + 20, pad[0] + 120, pad[1] + 80, pad[0] + 200, pad[1] + 60);
		tap(sign.findViewById(R.id.btn_sign_confirm));
		waitShown("签字保存成功");
		assertFalse(new CustomSignRecode().selectByTaskNo("T6002").isUpload);

		// The new start's upload needs WiFi. The first signing ran without it, so the row stayed
		// unsent.
		controller.pause().stop().destroy();
		ConnectivityManager manager = (ConnectivityManager) sign.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		controller = start("1001", session("1001"));
		AppTestHelper.waitUntil(() -> new CustomSignRecode().selectByTaskNo("T6002").isUpload);
		assertNotNull(server.state.getJSONObject("signatures").getString("T6002"));
		assertEquals(null, new CustomSignRecode().selectByTaskNo("T6001"));

		// Reopening with the same intent shows T6002 again, and the saved signature is loaded into
		// frameImg.
		CustomSignActivity again = screen(CustomSignActivity.class, signIntent);
		AppTestHelper.waitUntil(() -> ((ImageView) again.findViewById(R.id.frameImg)).getDrawable() != null);
	}
}
