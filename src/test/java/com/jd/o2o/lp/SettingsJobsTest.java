/*
 * Opens the main screen as signed-in courier 1001 through MainScreenTest's helpers, switches to
 * the "我的" tab, and from there opens the study, settings, password, service-line and leave pages.
 * MainActivity adds each of these as a support fragment tagged with a MenuType title; page waits
 * until that fragment is visible and returns its view. Tests act on those views and then check
 * both the screen and the StubServer's state. After a test this class only clears toasts, so a
 * test that changes server state either sets it up first or puts it back itself.
 */
package com.jd.o2o.lp;

import static com.jd.o2o.lp.MainScreenTest.shown;
import static com.jd.o2o.lp.MainScreenTest.started;
import static com.jd.o2o.lp.MainScreenTest.tap;
import static com.jd.o2o.lp.MainScreenTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jd.o2o.lp.activity.LoginActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.PersonInfoActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.SplashActivity;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.fragment.PersonalInfoFragment;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.menu.MenuManager.MenuType;
import com.jd.o2o.lp.prefs.AppPrefs;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/**
 * The lesson's exam and the settings page's jobs from the main screen, against the stand-in:
 * the exam scored by the server, the password change, the service line, leaving, signing out.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Taken from AppTestHelper.server(), the same call MainScreenTest uses to fill its own field;
	 * read here for state checks.
	 */
	private static StubServer server;
	private ActivityController<MainActivity> controller;
	/**
	 * Set by mine() and read by page() and every later step, so each test goes through mine()
	 * first.
	 */
	private MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		// Must come first: MainScreenTest.start and session read MainScreenTest's static server
		// field, which only this call sets.
		MainScreenTest.startServer();
		server = AppTestHelper.server();
	}

	@After
	public void tearDown() {
		SuperToast.cancelAllSuperToasts();
	}

	/** The app started from its launcher with courier 1001 signed in, on the "我的" tab. */
	private View mine() throws Exception {
		// MenuManager's instance is reset before a new MainActivity is built, so menu state from
		// an earlier test does not carry over.
		MenuManager.restInstance();
		controller = MainScreenTest.start("1001", MainScreenTest.session("1001"));
		main = controller.get();
		main.findViewById(R.id.lltBottom2).performClick();
		return page(MenuType.MINE);
	}

	private View setting() throws Exception {
		mine().findViewById(R.id.layMySetting).performClick();
		return page(MenuType.SETTING);
	}

	private View page(MenuType type) throws Exception {
		AppTestHelper.waitUntil(() -> {
			// Looks the page up by its MenuType title; the wait ends only once the fragment is
			// both added and visible.
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getTitle());
			return fragment != null && fragment.isVisible();
		});
		return main.getSupportFragmentManager().findFragmentByTag(type.getTitle()).getView();
	}

	private ViewGroup lessons() throws Exception {
		mine().findViewById(R.id.layMyStudy).performClick();
		ViewGroup lessons = (ViewGroup) page(MenuType.MY_STUDY).findViewById(R.id.viewGroup);
		// Both of the server's lessons must be listed before a test picks one by index.
		AppTestHelper.waitUntil(() -> lessons.getChildCount() == 2);
		return lessons;
	}

	/** Taps the lesson's exam button and returns the exam's questions once shown. */
	private ViewGroup exam(ViewGroup lessons, int lesson) throws Exception {
		lessons.getChildAt(lesson).findViewById(R.id.goExam).performClick();
		// questionsView exists only once the exam page is up; two children means both questions
		// from the server are in place.
		AppTestHelper.waitUntil(() -> main.findViewById(R.id.questionsView) != null
				&& ((ViewGroup) main.findViewById(R.id.questionsView)).getChildCount() == 2);
		return (ViewGroup) main.findViewById(R.id.questionsView);
	}

	private static void answer(ViewGroup questions, int question, int choice) {
		ListView answers = (ListView) questions.getChildAt(question).findViewById(R.id.questionListView);
		// choice serves as both position and id, and the row is the list's child at that index,
		// which matches only while every row is on screen without scrolling.
		answers.performItemClick(answers.getChildAt(choice), choice, choice);
	}

	@Test
	public void examIsScoredByTheServerAndAPassLeadsToPersonalInfo() throws Exception {
		ViewGroup lessons = lessons();
		ViewGroup questions = exam(lessons, 0);
		// Picking the second option for both questions scores 50, one right out of two.
		answer(questions, 0, 1);
		answer(questions, 1, 1);
		main.findViewById(R.id.exam_done_submit).performClick();
		waitShown("50分");
		assertEquals(View.VISIBLE, main.findViewById(R.id.resultRetry).getVisibility());
		// A failed exam leaves the courier's passed level at 0.
		assertEquals(0, server.state.getJSONObject("passedLevels").getIntValue("1001"));
		assertNotNull(shown("重新学习"));
		// "去完善资料" counts as shown yet has zero height, which is how a collapsed action looks here;
		// "重新考试" gets the same check after a pass.
		assertEquals(0, shown("去完善资料").getHeight());

		tap(shown("重新考试"));
		// Only question 2 changes, to its first option, on the same questions group; the score
		// rises from 50 to 100, so both answers are now right.
		answer(questions, 1, 0);
		main.findViewById(R.id.exam_done_submit).performClick();
		waitShown("100分");
		assertEquals("2题", ((TextView) main.findViewById(R.id.resultCorrect)).getText().toString());
		assertEquals(1, server.state.getJSONObject("passedLevels").getIntValue("1001"));
		// The server keeps the answer for each question; Q2's is "Q2A", the option chosen on the
		// retry.
		assertEquals("Q2A", server.state.getJSONObject("examResults").getJSONObject("1001").getJSONObject("answers").getString("Q2"));

		assertEquals(0, shown("重新考试").getHeight());
		tap(shown("去完善资料"));
		AppTestHelper.waitUntil(() -> main.getSupportFragmentManager().getFragments().stream()
				.anyMatch(fragment -> fragment instanceof PersonalInfoFragment));

		// the passed level's exam now sends him to his personal info instead
		lessons.getChildAt(0).findViewById(R.id.goExam).performClick();
		assertTrue(started(PersonInfoActivity.class).getBooleanExtra("isFromLesson", false));
	}

	@Test
	public void examRefusesALockedLevelAndAnUnansweredQuestion() throws Exception {
		// Level 0 passed locks the second lesson, whose exam must then refuse with a notice to
		// pass level 1 first.
		server.state.getJSONObject("passedLevels").put("1001", 0);
		ViewGroup lessons = lessons();
		assertNotNull(MainScreenTest.find(lessons.getChildAt(1), "考试"));
		// tap rather than performClick, so the button must also be really on screen and unclipped.
		tap(lessons.getChildAt(1).findViewById(R.id.goExam));
		waitShown("请先通过第1关考试");
		TextView message = shown("请先通过第1关考试");
		View window = message.getRootView(), ok = window.findViewById(R.id.btnOk);
		int[] at = new int[2];
		message.getLocationInWindow(at);
		// The laid-out text must fit inside the message's padding, and the message must lie inside
		// the dialog window, so the notice is not cut off; the OK button gets the same window
		// check.
		assertTrue(message.getLayout().getHeight() <= message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom()
				&& at[1] + message.getHeight() <= window.getHeight() && at[0] + message.getWidth() <= window.getWidth());
		ok.getLocationInWindow(at);
		assertTrue(at[1] + ok.getHeight() <= window.getHeight() && at[0] + ok.getWidth() <= window.getWidth());
		assertNotNull(MainScreenTest.find(window, "确定"));
		tap(ok);
		assertFalse(message.isShown());

		ViewGroup questions = exam(lessons, 0);
		// Only question 2 is answered, so submitting must name question 1 as unanswered.
		answer(questions, 1, 0);
		int before = server.calls.size();
		main.findViewById(R.id.exam_done_submit).performClick();
		waitShown("NO.1  还没有回答");
		// lastIndexOf gives -1 when no submit request exists, so any submit request made after the
		// count taken above fails this check.
		assertTrue(server.calls.lastIndexOf("security.example/training/submitExaminationAnswer.json") < before);
	}

	/**
	 * The new password is always "xyz789"; again lets a test make the confirmation differ.
	 */
	private void changePassword(String old, String again) throws Exception {
		setting().findViewById(R.id.set_pw).performClick();
		View form = page(MenuType.MODIFY_PWD);
		((EditText) form.findViewById(R.id.originalPwd)).setText(old);
		((EditText) form.findViewById(R.id.newPwd)).setText("xyz789");
		((EditText) form.findViewById(R.id.newPwdAgain)).setText(again);
		form.findViewById(R.id.updatePwd).performClick();
	}

	/**
	 * Signs in with the fixed user name "张三"; the caller's login intent can be used again to build
	 * a second login screen.
	 */
	static LoginActivity signIn(Intent login, String password) {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) screen.findViewById(R.id.userName)).setText("张三");
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.login).performClick();
		return screen;
	}

	@Test
	public void changedPasswordIsTheOnlyOneThatSignsIn() throws Exception {
		String old = server.courier("1001").getString("password");
		// A successful change must sign out: LoginActivity starts and the cookie is emptied.
		changePassword(old, "xyz789");
		Intent login = started(LoginActivity.class);
		assertEquals("xyz789", server.courier("1001").getString("password"));
		assertEquals("", AppPrefs.get(main).getCookie());

		signIn(login, old);
		waitShown("用户名或密码错误");
		signIn(login, "xyz789");
		started(MainActivity.class);
		// Puts the courier's old password back, since nothing restores server state after this
		// class's tests.
		server.courier("1001").put("password", old);
	}

	@Test
	public void passwordMismatchAndWrongOldPasswordGiveTheAppsMessages() throws Exception {
		String old = server.courier("1001").getString("password");
		changePassword(old, "xyz780");
		waitShown("两次输入的新密码不一致");
		// Clears the first toast so the next messages are shown instead of waiting behind it.
		SuperToast.cancelAllSuperToasts();

		View form = page(MenuType.MODIFY_PWD);
		((EditText) form.findViewById(R.id.originalPwd)).setText("wrong1");
		((EditText) form.findViewById(R.id.newPwdAgain)).setText("xyz789");
		form.findViewById(R.id.updatePwd).performClick();
		waitShown("原密码错误");
		waitShown("修改密码失败");
		assertEquals(old, server.courier("1001").getString("password"));
		// No activity started, so the courier stays signed in after the failed change.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void serviceNumberGoesToTheDialer() throws Exception {
		setting().findViewById(R.id.service_call).performClick();
		ListView phones = (ListView) page(MenuType.CALL_SERVICE).findViewById(R.id.listview);
		AppTestHelper.waitUntil(() -> phones.getChildCount() == 1);
		// The one listed number opens through an ACTION_VIEW intent with a tel: URI.
		phones.performItemClick(phones.getChildAt(0), 0, 0);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4006561155", dial.getDataString());
	}

	@Test
	public void leaveApplicationNeedsAReasonAndIsKept() throws Exception {
		// Emptied first so the check below sees only what this test submits.
		server.state.getJSONObject("quitApplications").clear();
		setting().findViewById(R.id.apply_out).performClick();
		View applyOut = page(MenuType.APPLY_OUT);
		// With no reason chosen, the app refuses locally and sends nothing.
		applyOut.findViewById(R.id.submit).performClick();
		waitShown("请选择退出原因");
		assertTrue(server.state.getJSONObject("quitApplications").isEmpty());

		// Waits for the reason-list request, then a further second of wall time so its answer is
		// in place before the spinner is opened.
		AppTestHelper.waitUntil(() -> server.calls.contains("security.example/deliveryman/getDestoryReason.json"));
		long loaded = System.currentTimeMillis() + 1000;
		AppTestHelper.waitUntil(() -> System.currentTimeMillis() > loaded);
		applyOut.findViewById(R.id.spinner_reason).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView reasons = (ListView) popup.getContentView().findViewById(R.id.list);
		// Picks position 1 with a null row view; the server then records reason "2".
		reasons.performItemClick(null, 1, 1);
		((EditText) applyOut.findViewById(R.id.remark)).setText("回老家");
		applyOut.findViewById(R.id.submit).performClick();
		waitShown("申请已提交，请等待审核");
		assertEquals("2", server.state.getJSONObject("quitApplications").getJSONObject("1001").getString("reason"));
		assertEquals("回老家", server.state.getJSONObject("quitApplications").getJSONObject("1001").getString("remark"));
	}

	@Test
	public void signingOutLandsOnLoginNowAndAtTheNextStart() throws Exception {
		// Sign-out must empty the cookie and token and log out, and a fresh start from the splash
		// must go straight to LoginActivity.
		setting().findViewById(R.id.bt_logout).performClick();
		started(LoginActivity.class);
		AppPrefs prefs = AppPrefs.get(LPApp.getInstance());
		assertEquals("", prefs.getCookie());
		assertEquals("", prefs.getUserToken());
		assertFalse(User.currentUser().isLoggedIn());

		Robolectric.buildActivity(SplashActivity.class).setup();
		assertNotNull(started(LoginActivity.class));
	}
}
