/*
 * Checks which screen opens when the second courier type is chosen, depending on whether the app
 * session holds a location fix and where that fix is. A stub server is started once for the class.
 * Each choice builds a fresh CourierTypeActivity, clicks the row and the confirm button, and reads
 * back the launched intent through LoginTest.opened.
 */
package com.jd.o2o.lp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.jd.o2o.lp.AppTestHelper;
import com.jd.o2o.lp.BackgroundJobsTest;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.prefs.AppPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Choosing the courier type where registration is open and where it is not (the un-open screen
 * then offers to register anyway), with the config and the fixes the app got since its splash.
 */
@RunWith(RobolectricTestRunner.class)
public class CourierTypeTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestHelper.server();
	}

	/**
	 * Feeds a fix, then waits until the session's stored location has exactly this latitude, so
	 * the choice that follows sees the new point and not an earlier fix.
	 */
	private static Intent chooseSecondTypeAt(double latitude, double longitude) throws Exception {
		BackgroundJobsTest.fix(latitude, longitude);
		AppTestHelper.waitUntil(() -> LPApp.getInstance().session.get("gps_cur_location") != null
				&& ((BDLocation) LPApp.getInstance().session.get("gps_cur_location")).getLatitude() == latitude);
		return chooseSecondType();
	}

	private static Intent chooseSecondType() throws Exception {
		CourierTypeActivity type = Robolectric.buildActivity(CourierTypeActivity.class).setup().get();
		ListView list = type.courierListView;
		// Position 1 is the second row; the adapter's own view for that row is passed so the click
		// listener gets a real row view.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		type.findViewById(R.id.btn_sure).performClick();
		return LoginTest.opened();
	}

	@Test
	public void registersWhereOpenElseOffersToRegisterAnyway() throws Exception {
		// Storing the running version as the last one seen makes the splash skip the first-run
		// guide.
		AppPrefs.get(LPApp.getInstance()).setLastVersion(LPApp.getInstance().version);
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppTestHelper.next();

		// with no location yet, registering opens without the check
		assertEquals(null, LPApp.getInstance().session.get("gps_cur_location"));
		assertEquals(RegisterActivity.class.getName(), chooseSecondType().getComponent().getClassName());

		// At 31.23, 121.47 registration opens with account type 2.
		Intent register = chooseSecondTypeAt(31.23, 121.47);
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(2, register.getLongExtra("accountTypeNo", -1));

		// At 39.9, 116.4 the un-open screen appears instead, and its yes button still leads to
		// registration with the same account type.
		Intent unOpen = chooseSecondTypeAt(39.9, 116.4);
		assertEquals(UnOpenActivity.class.getName(), unOpen.getComponent().getClassName());
		Robolectric.buildActivity(UnOpenActivity.class, unOpen).setup().get().findViewById(R.id.btn_yes).performClick();
		register = LoginTest.opened();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(2, register.getLongExtra("accountTypeNo", -1));
	}
}
