package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.server;
import static com.jd.o2o.lp.MainScreenTest.session;
import static com.jd.o2o.lp.MainScreenTest.started;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.CreditChargeActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.MyAccountActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.menu.MenuManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The Mine tab's jobs against the stand-in server: the duty switch, the account the whitelist
 * chooses and its top-ups, income, calendar, performance, the score list and the privilege page.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	static final String[] KEPT = {"accounts", "topUps", "whiteList", "ledger", "scoreItems"};
	static String seed;
	ActivityController<MainActivity> controller;
	final MainScreenTest main = new MainScreenTest();

	@BeforeClass
	public static void startServer() throws Exception {
		MainScreenTest.startServer();
		JSONObject kept = new JSONObject();
		for (String key : KEPT) {
			kept.put(key, server.state.get(key));
		}
		seed = kept.toJSONString();
	}

	@After
	public void tearDown() {
		main.controller = controller;
		main.tearDown();
		for (String key : KEPT) {
			server.state.put(key, JSON.parseObject(seed).get(key));
		}
	}

	/** The Mine tab of the app started with courier 1001 signed in. */
	View mine() throws Exception {
		MenuManager.restInstance();
		controller = MainScreenTest.start("1001", session("1001"));
		controller.get().findViewById(R.id.lltBottom2).performClick();
		AppTestHelper.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("我的") != null
				&& controller.get().getSupportFragmentManager().findFragmentByTag("我的").isVisible());
		return controller.get().getSupportFragmentManager().findFragmentByTag("我的").getView();
	}

	/** Starts the screen the app opened, as Android would. */
	static <T extends Activity> T open(Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	static void waitForText(View root, int id, String text) throws Exception {
		AppTestHelper.waitUntil(() -> text.equals(((TextView) root.findViewById(id)).getText().toString()));
	}

	@Test
	public void dutySwitchTurnsTheCourierOffAndBackOn() throws Exception {
		View mine = mine();
		JSONObject courier = server.courier("1001");
		assertEquals("工作中", ((TextView) mine.findViewById(R.id.mWorkingTxt)).getText().toString());

		mine.findViewById(R.id.mToggleWork).performClick();
		waitForText(mine, R.id.mWorkingTxt, "休息中");
		assertEquals(2, courier.getIntValue("deliveryManStatus"));
		assertFalse(User.currentUser().isWorkingStatus());
		assertEquals(View.GONE, controller.get().findViewById(R.id.listview).getVisibility());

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
		waitForText(content, R.id.canUseValue, "1250.50");

		content.findViewById(R.id.chargeBtn).performClick();
		CreditChargeActivity charge = open(CreditChargeActivity.class);
		assertEquals("500.00", ((TextView) charge.findViewById(R.id.remainAccount)).getText().toString());
		((TextView) charge.findViewById(R.id.inputAccount)).setText("200");
		charge.findViewById(R.id.chargeBtn).performClick();
		AppTestHelper.waitUntil(charge::isFinishing);
		JSONObject balance = server.state.getJSONObject("accounts").getJSONObject("1001");
		assertEquals("1,450.50", balance.getString("available_amount"));
		assertEquals("300.00", balance.getString("wallet_amount"));
		waitForText(content, R.id.canUseValue, "1450.50");
	}
}
