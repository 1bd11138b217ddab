/*
 * Registers a new courier starting from the splash screen. The test asks for an SMS code and waits
 * for the send button's countdown text. A made-up code is refused with a toast. With the code read
 * from the server's state, registration opens the card check and saves a session cookie. It also
 * leaves a courier record with the mobile and account type 1.
 */
package com.jd.o2o.lp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.AppTestHelper;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.prefs.AppPrefs;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Registering from the login screen the splash leads to: the stand-in's SMS code, a wrong code
 * refused, then the new courier registered, signed in and sent on to the real-name check.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestHelper.server();
	}

	@Test
	public void newCourierRegistersAndSignsIn() throws Exception {
		AppPrefs.get(LPApp.getInstance()).setLastVersion(LPApp.getInstance().version);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The screen the splash opens has the registerNow button.
		AppTestHelper.next().findViewById(R.id.registerNow).performClick();
		RegisterActivity register = (RegisterActivity) AppTestHelper.next();
		register.mobile.setText("13900000009");
		register.findViewById(R.id.btnSendCode).performClick();
		// The send button's text turns into a resend countdown once the code request is done.
		AppTestHelper.waitUntil(() -> register.btnSendCode.getText().toString().endsWith("秒后可再次重发"));
		register.password.setText("reg123");
		// The protocol box is ticked before any register attempt.
		register.protocolCheck.setChecked(true);

		register.verificationCode.setText("99999999");
		register.findViewById(R.id.btnRegister).performClick();
		AppTestHelper.waitUntil(() -> "验证码错误".equals(LoginTest.toast()));

		// The real code is read from the server's state under smsCodes and the mobile number.
		register.verificationCode.setText(server.state.getJSONObject("smsCodes").getJSONObject("13900000009").getString("code"));
		register.findViewById(R.id.btnRegister).performClick();
		Intent cardCheck = LoginTest.opened();
		assertEquals(CardCheckActivity.class.getName(), cardCheck.getComponent().getClassName());
		// Registration opens CardCheckActivity with isFromRegist set, not MainActivity.
		assertTrue(cardCheck.getBooleanExtra("isFromRegist", false));
		// The new courier record is keyed by the signed-in user's id and holds the mobile and
		// account type 1.
		JSONObject courier = server.courier(String.valueOf(User.currentUser().id));
		assertEquals("13900000009", courier.getString("deliveryManMobile"));
		assertEquals(1, courier.getIntValue("acountType"));
		assertEquals("sid=", AppPrefs.get(LPApp.getInstance()).getCookie().substring(0, 4));
	}
}
