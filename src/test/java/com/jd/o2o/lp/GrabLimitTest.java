package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.server;
import static com.jd.o2o.lp.MainScreenTest.session;
import static com.jd.o2o.lp.MainScreenTest.start;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A courier holding as many tasks as the limit allows is refused the next grab. A class of its
 * own (own JVM): GrabOrderUtil keeps the first application, with its session, that it sees.
 */
@RunWith(RobolectricTestRunner.class)
public class GrabLimitTest {

	@BeforeClass
	public static void startServer() throws Exception {
		MainScreenTest.startServer();
	}

	@Test
	public void grabPastTheLimitIsRefused() throws Exception {
		// Marks the first three orders as held by courier 1001 before MainActivity starts, so the
		// limit is already reached on the first load; the refusal message names exactly 3.
		for (int i = 0; i < 3; i++) {
			server.state.getJSONArray("orders").getJSONObject(i).fluentPut("taskStatus", 20).put("deliveryManId", 1001);
		}
		MainActivity main = start("1001", session("1001")).get();
		// Waits for the first row and the badge to show their values with three orders held, so
		// the click below lands on a row that is still open.
		AppTestHelper.waitUntil(() -> "京东之家".equals(GrabOrderTest.shipper(main, 0))
				&& "5".equals(((TextView) main.findViewById(R.id.badgeText)).getText().toString()));
		((ListView) main.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.grabOrder).performClick();
		waitShown("您手中已有3单未完成，请先完成后再抢单");
		// After the refused grab, the fourth order's status on the server is still 10.
		assertEquals(10, server.state.getJSONArray("orders").getJSONObject(3).getIntValue("taskStatus"));
	}
}
