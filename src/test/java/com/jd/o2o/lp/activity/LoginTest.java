/*
 * Drives the login screen through Robolectric against the test server. Before each test, earlier
 * toasts are cancelled and the RSA key fetch runs until the key sits in the session. The helpers
 * toast, opened and signIn are package-level so the reset and register tests reuse them. Clicks
 * act asynchronously, so callers poll with AppTestHelper.waitUntil on a toast text or a started
 * activity.
 */
package com.jd.o2o.lp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jd.o2o.lp.AppTestHelper;
import com.jd.o2o.lp.MainScreenTest;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.task.RsaPublicKeyTask;
import com.jd.o2o.lp.utils.EventBusManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.zenrorio.saf.utils.AsyncTaskExecutor;

/**
 * Signing in from the login screen with the gateway's RSA key, as SplashActivity fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Only starts the server; this class reads none of its state.
		AppTestHelper.server();
	}

	@Before
	public void fetchKey() throws Exception {
		// toast() returns the first toast window it finds, so a toast left over from an earlier
		// test would be mistaken for the current one.
		SuperToast.cancelAllSuperToasts();
		AsyncTaskExecutor.executeAsyncTask(new RsaPublicKeyTask(LPApp.getInstance(), EventBusManager.getInstance()));
		// Blocks until the session holds rsa_public_key, so each test signs in with the key in
		// place.
		AppTestHelper.waitUntil(() -> LPApp.getInstance().session.get("rsa_public_key") != null);
	}

	/** The text of the toast on screen: the app's ToastUtils shows SuperToasts, each a window of its own. */
	static String toast() {
		// Each SuperToast is its own window; the first window holding a message_textview wins, and
		// null means no toast is showing.
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(LPApp.getInstance().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			TextView text = window.findViewById(R.id.message_textview);
			if (text != null) {
				return text.getText().toString();
			}
		}
		return null;
	}

	/** The intent of the screen the app opened next, not started (MainActivity's work is not ours). */
	static Intent opened() throws Exception {
		// A one-element array, because the lambda cannot assign a local variable; the condition
		// both polls for the intent and stores it.
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started screen, or null once none are left.
		AppTestHelper.waitUntil(() -> (intent[0] = shadowOf(LPApp.getInstance()).getNextStartedActivity()) != null);
		return intent[0];
	}

	static LoginActivity signIn(String name, String password) {
		// Builds a fresh, resumed LoginActivity on every call; the click only starts the sign-in,
		// and the result comes later.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.userName.setText(name);
		login.password.setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void seededCourierSignsInAndIsSavedForTheNextTime() throws Exception {
		signIn("张三", "abc123");
		Intent main = opened();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The -1 default tells a missing extra apart from the 0 that sign-in sends.
		assertEquals(0, main.getIntExtra("registerType", -1));
		assertEquals(1001, User.currentUser().id);
		// The session cookie saved in the prefs begins with sid=.
		assertEquals("sid=", AppPrefs.get(LPApp.getInstance()).getCookie().substring(0, 4));
		// with his session kept, his name and a wrong password are still refused
		signIn("张三", "abc124");
		AppTestHelper.waitUntil(() -> "用户名或密码错误".equals(toast()));
		// Besides the error toast, no screen was opened.
		assertNull(shadowOf(LPApp.getInstance()).getNextStartedActivity());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// imgView opens a popup listing the saved accounts; clicking row 0 fills in the signed-in
		// courier's name and password.
		login.findViewById(R.id.imgView).performClick();
		ListView list = shadowOf(LPApp.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("张三", login.userName.getText().toString());
		assertEquals("abc123", login.password.getText().toString());
		// Tapping the view found by its text 显示 switches the password field to show plain text.
		MainScreenTest.tap(MainScreenTest.find(login.getWindow().getDecorView(), "显示"));
		assertTrue(login.password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		// Each empty field gets its own toast, and the wrong password gets a third; none of the
		// three opens a screen.
		signIn("", "abc123");
		AppTestHelper.waitUntil(() -> "请输入用户名".equals(toast()));
		signIn("张三", "");
		AppTestHelper.waitUntil(() -> "请输入密码".equals(toast()));
		signIn("张三", "abc124");
		AppTestHelper.waitUntil(() -> "用户名或密码错误".equals(toast()));
		assertNull(shadowOf(LPApp.getInstance()).getNextStartedActivity());
	}
}
