/*
 * Records the running version as the last one and runs the splash, which fetches the config this
 * screen uses. It then opens ChooseLogisticsActivity with account type 1, picks the second
 * company, and checks that the registration intent carries logisticsNo 2 and the same account
 * type.
 */
package com.jd.o2o.lp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jd.o2o.lp.AppTestHelper;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.prefs.AppPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Picking the logistics company from the config the splash fetched, on to registration.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseLogisticsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		AppTestHelper.server();
	}

	@Test
	public void chosenCompanyGoesOnToRegistration() throws Exception {
		AppPrefs.get(LPApp.getInstance()).setLastVersion(LPApp.getInstance().version);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Only the splash's config fetch is wanted; the activity it starts is taken and set aside.
		AppTestHelper.next();
		Intent start = new Intent(LPApp.getInstance(), ChooseLogisticsActivity.class).putExtra("accountTypeNo", 1L);
		ChooseLogisticsActivity choose = Robolectric.buildActivity(ChooseLogisticsActivity.class, start).setup().get();
		ListView list = choose.logisticsListView;
		// The row comes from the adapter rather than from the list's children, so the click does
		// not depend on layout; position 1 yields logisticsNo 2.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(View.VISIBLE, choose.btnSure.getVisibility());
		choose.findViewById(R.id.btn_sure).performClick();
		Intent register = LoginTest.opened();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals(2, register.getLongExtra("logisticsNo", -1));
		assertEquals(1, register.getLongExtra("accountTypeNo", -1));
	}
}
