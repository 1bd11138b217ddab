/*
 * Walks the password reset from the login screen through to signing in with the new password. Each
 * step clicks a button and takes the screen that click started. The test checks the mobile is
 * carried to the code screen and that a wrong code opens nothing. It then reads the real code from
 * the server's state, checks the server holds the new password, and signs in with it.
 */
package com.jd.o2o.lp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.jd.o2o.lp.AppTestHelper;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.task.RsaPublicKeyTask;
import com.jd.o2o.lp.utils.EventBusManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import stubs.server.StubServer;

/**
 * A forgotten password: the code the stand-in sent, the new password, then signing in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPwdTest {

	/**
	 * Kept static so the test can read the server's state, both the issued SMS codes and the
	 * courier records.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppTestHelper.server();
	}

	@Test
	public void forgottenPasswordIsResetWithTheCodeSent() throws Exception {
		// The key fetch runs asynchronously, and this test goes on without waiting for the key to
		// reach the session.
		AsyncTaskExecutor.executeAsyncTask(new RsaPublicKeyTask(LPApp.getInstance(), EventBusManager.getInstance()));
		Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.forgetPwd).performClick();
		ForgotPwdActivity forgot = (ForgotPwdActivity) AppTestHelper.next();
		forgot.mobile.setText("13800000002");
		forgot.findViewById(R.id.btnSure).performClick();
		MatchForgotPwdIdentifyCodeActivity match = (MatchForgotPwdIdentifyCodeActivity) AppTestHelper.next();
		// The code screen shows the mobile typed on the previous screen.
		assertEquals("13800000002", match.mobile.getText().toString());

		match.verificationCode.setText("99999999");
		match.findViewById(R.id.verification_button).performClick();
		AppTestHelper.waitUntil(() -> "验证码错误".equals(LoginTest.toast()));
		// After the refusal no activity was started, so the flow stays on the code screen.
		assertNull(shadowOf(LPApp.getInstance()).getNextStartedActivity());

		// Reads the code the server issued for this mobile from its state JSON, under smsCodes and
		// then the mobile number.
		match.verificationCode.setText(server.state.getJSONObject("smsCodes").getJSONObject("13800000002").getString("code"));
		match.findViewById(R.id.verification_button).performClick();
		ResetPwdActivity reset = (ResetPwdActivity) AppTestHelper.next();
		reset.newPwd.setText("xyz789");
		reset.newPwdAgain.setText("xyz789");
		reset.findViewById(R.id.btnSure).performClick();
		LoginActivity login = (LoginActivity) AppTestHelper.next();
		// Reset sends the app back to login, and the server's courier record 1002 now holds the
		// new password.
		assertEquals("xyz789", server.courier("1002").getString("password"));

		login.userName.setText("李四");
		login.password.setText("xyz789");
		login.findViewById(R.id.login).performClick();
		assertEquals(MainActivity.class.getName(), LoginTest.opened().getComponent().getClassName());
	}
}
