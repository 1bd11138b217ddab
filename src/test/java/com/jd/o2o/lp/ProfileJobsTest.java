/*
 * Drives the courier's profile screens end to end under Robolectric. Each test signs a courier in
 * through MainScreenTest's helpers, launches SplashActivity and then MainActivity, and reaches a
 * screen by clicks. It then checks the views together with what the StubServer recorded in its
 * calls, requests and state. The static server is started once per class. The calls mark that
 * start takes lets called() count only the endpoints hit since that test's launch. Other helpers
 * feed in what Android would deliver: taps on WheelView rows, gallery and crop results, calls
 * through the WebView's LP bridge from a background thread, and a tap on the share sheet.
 */
package com.jd.o2o.lp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jd.o2o.lp.activity.CardCheckActivity;
import com.jd.o2o.lp.activity.H5GeneralizeActivity;
import com.jd.o2o.lp.activity.H5ReOrChargeActivity;
import com.jd.o2o.lp.activity.MainActivity;
import com.jd.o2o.lp.activity.MyGameActivity;
import com.jd.o2o.lp.activity.PersonInfoActivity;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.activity.SplashActivity;
import com.jd.o2o.lp.activity.WorkCardActivity;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.menu.MenuManager.MenuType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import kankan.wheel.widget.WheelView;
import stubs.server.StubServer;

/**
 * The courier's profile from the running app: personal info with the area wheels, the work card
 * photo, the ID card, games and their promotion page, the inviter, the invitation QR code and
 * sharing, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * Shared with MainScreenTest and set once in startServer, so every test in this class sees the
	 * same server and its accumulated calls and state.
	 */
	static StubServer server;
	MainActivity main;
	/**
	 * The size of server.calls just before the app launches. called() looks only past this index,
	 * so calls left by earlier tests or by signIn never count.
	 */
	int calls;

	@BeforeClass
	public static void startServer() throws Exception {
		// Starts the server through MainScreenTest so both classes use one instance, then keeps a
		// reference to it in this class's static field.
		MainScreenTest.startServer();
		server = MainScreenTest.server;
	}

	@After
	public void tearDown() {
		// Hands cleanup to MainScreenTest's tearDown on a fresh instance. No field of that
		// instance is set first, unlike in TaskJobsTest, which passes in its controller.
		new MainScreenTest().tearDown();
	}

	/** Signed in as LoginTask leaves it, the app starts from its launcher into MainActivity. */
	private void start(String courierId) throws Exception {
		// Resets MenuManager's shared instance before a new MainActivity is built, so the pages of
		// an earlier test's activity are not what this one finds.
		MenuManager.restInstance();
		MainScreenTest.signIn(courierId, MainScreenTest.session(courierId));
		// Taken after signIn but before the splash is built, so requests made by the splash and by
		// MainActivity's startup both fall after the mark.
		calls = server.calls.size();
		// The splash is only set up so that its startup runs. MainActivity is then built by hand
		// from the intent MainScreenTest.started reports, because Robolectric records started
		// activities but does not launch them.
		Robolectric.buildActivity(SplashActivity.class).setup();
		main = Robolectric.buildActivity(MainActivity.class, MainScreenTest.started(MainActivity.class)).setup().get();
	}

	/** Whether the app called that endpoint since it started. */
	private boolean called(String endpoint) {
		return server.calls.subList(calls, server.calls.size()).contains(endpoint);
	}

	/** The page of that type once it shows in the main screen. */
	private View page(MenuType type) throws Exception {
		// Pages are fragments tagged with their menu type's title, and a switch does not happen at
		// once, so this polls until the fragment exists and is visible.
		AppTestHelper.waitUntil(() -> {
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(type.getTitle());
			return fragment != null && fragment.isVisible();
		});
		// Looked up again after the wait; the fragment's root view is what the tests search for
		// their controls.
		return main.getSupportFragmentManager().findFragmentByTag(type.getTitle()).getView();
	}

	private View mine() throws Exception {
		// The second bottom tab is the one that shows the MINE page.
		main.findViewById(R.id.lltBottom2).performClick();
		return page(MenuType.MINE);
	}

	/** Taps the row that many rows below (or above) the wheel's current one. */
	private static void tap(WheelView wheel, int rows) {
		// Treats the wheel as five equal rows with the current one in the middle. For a 500-pixel
		// wheel, rows = 2 gives y = 250 + 2 × 100 = 450, and rows = -1 gives 150.
		float y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 5f;
		// A down followed by an up at the same point, 10 ms apart, is dispatched so the wheel
		// takes it as a tap on that row rather than a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** A photo of that size and colour. */
	private static Bitmap photo(int width, int height, int color) {
		// A single-colour ARGB_8888 bitmap. The tests check its height again after decoding the
		// uploaded bytes.
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		return photo;
	}

	/**
	 * Chooses the gallery in the app's picture dialog and hands in what Android would: the picked
	 * image's uri, then the crop screen's bitmap.
	 */
	private static void pick(Activity activity, Bitmap photo) throws Exception {
		// Item 0 of the latest AlertDialog is the gallery choice, so the next started intent must
		// be ACTION_PICK.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The result carries only a content uri; the app must then ask for a crop of it.
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result hands the bitmap back under the "data" extra, which is the image the app
		// then uploads.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	private static byte[] upload(String link) {
		// The server keeps each upload's raw bytes keyed by the link it returned, so tests can
		// decode the stored image.
		return (byte[]) server.state.getJSONObject("uploads").get(link);
	}

	/** Calls the page's script bridge ("LP") as the page's script does, off the main thread. */
	private static void callPage(WebView webView, String name, Object... args) throws Exception {
		// The object the WebView registered under "LP" is the one the page's script would call.
		Object bridge = shadowOf(webView).getJavascriptInterface("LP");
		// A one-slot array lets the lambda record an exception that the test thread reads after
		// join.
		Throwable[] failed = new Throwable[1];
		Thread bridgeThread = new Thread(() -> {
			// Every public method with that name is invoked with the same arguments; if several
			// throw, the last exception recorded is kept.
			for (Method method : bridge.getClass().getMethods()) {
				if (method.getName().equals(name)) {
					try {
						method.setAccessible(true);
						method.invoke(bridge, args);
					} catch (Exception e) {
						failed[0] = e;
					}
				}
			}
		});
		bridgeThread.start();
		// Waits for the bridge call to return before the test goes on, so any work the call
		// started has already been requested.
		bridgeThread.join();
		if (failed[0] != null) {
			// Rethrows on the test thread, since an exception inside the helper thread would
			// otherwise not fail the test.
			throw new AssertionError(failed[0]);
		}
	}

	/** A link to another site opens in the browser; one on the app's hosts loads in the page. */
	static void outsideLinksOpenInTheBrowser(WebView page) {
		// Remembered so the test can check that the outside link did not load in the page.
		String loaded = shadowOf(page).getLastLoadedUrl();
		// Calls the WebViewClient directly, as the WebView would when the page navigates.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/");
		assertEquals(loaded, shadowOf(page).getLastLoadedUrl());
		// The browser intent is read from the application's shadow and must be ACTION_VIEW on that
		// same link.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://elsewhere.example/", browser.getDataString());
		// A link on the app's h5 host must instead load in the page itself.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://h5.example/html/rule.html");
		assertEquals("http://h5.example/html/rule.html", shadowOf(page).getLastLoadedUrl());
	}

	/** Shares to the first target of the app's share sheet and returns the text the chooser got. */
	private static String shareToFirstTarget() throws Exception {
		// Waits for a dialog that holds share_gridview, since the latest dialog may not be the
		// share sheet yet.
		AppTestHelper.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview) != null);
		Dialog sheet = ShadowDialog.getLatestDialog();
		AdapterView<?> targets = (AdapterView<?>) sheet.findViewById(R.id.share_gridview);
		// The grid's child views exist only after layout, so the tap waits for them.
		AppTestHelper.waitUntil(() -> targets.getChildCount() > 0);
		targets.performItemClick(targets.getChildAt(0), 0, 0);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		MainScreenTest.waitShown("分享成功");
		// The shared text sits in the intent wrapped in the chooser's EXTRA_INTENT, not in the
		// chooser itself.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private PersonInfoActivity openPersonInfo(String courierId) throws Exception {
		start(courierId);
		// The path to personal info is the MINE page, then its settings row, then my_info on the
		// SETTING page.
		mine().findViewById(R.id.layMySetting).performClick();
		page(MenuType.SETTING).findViewById(R.id.my_info).performClick();
		return (PersonInfoActivity) AppTestHelper.next();
	}

	/** The area picker that 修改 opens. */
	private static View wheels(PersonInfoActivity info) throws Exception {
		// 修改 opens a PopupWindow; the wait lasts until the window exists and is showing.
		info.findViewById(R.id.modify_area).performClick();
		AppTestHelper.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// The window's content view holds the province, city and district wheels and the sure
		// button.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void personInfoOffersTheServersRegionsAndSavesTheChoice() throws Exception {
		PersonInfoActivity info = openPersonInfo("1001");
		TextView area = (TextView) info.findViewById(R.id.area);
		// The stored area must be on screen first, showing that the courier's saved region has
		// loaded.
		AppTestHelper.waitUntil(() -> "上海市-上海市 徐汇区".equals(area.getText().toString()));
		View wheels = wheels(info);
		WheelView province = (WheelView) wheels.findViewById(R.id.province);
		WheelView city = (WheelView) wheels.findViewById(R.id.city);
		WheelView district = (WheelView) wheels.findViewById(R.id.district);
		// the stored 徐汇区 is chosen once the cities of 上海市 are in
		AppTestHelper.waitUntil(() -> district.getCurrentItem() == 1 && province.getHeight() > 0);

		// 上海市 → 广东省, two rows down, loads its cities (the wheel falls back to the third, 珠海市)
		tap(province, 2);
		// Index 2 on the city wheel confirms that the new province's cities replaced Shanghai's.
		AppTestHelper.waitUntil(() -> city.getCurrentItem() == 2);
		// 东莞市, one row down, has no districts: the old 徐汇区 is not sent with it
		tap(city, 1);
		// Confirming picks the city one row below index 2, so index 3, 东莞市; the text then has no
		// district part.
		wheels.findViewById(R.id.sure).performClick();
		assertEquals("广东省-东莞市", area.getText().toString());
		info.findViewById(R.id.submit).performClick();
		// The submit is refused with that message, yet a commitmaterial request still reaches the
		// server, and it is that request the test inspects.
		MainScreenTest.waitShown("请选择所在区域");
		// reduce keeps the last matching request, so earlier commits in the same test are ignored.
		JSONObject sent = server.requests.stream().filter(request -> request.path.endsWith("commitmaterial.json")).reduce((a, b) -> b).get().body;
		assertEquals(4419, sent.getIntValue("cityId"));
		// A districtId of 0 shows that the old district was not carried over to a city without
		// districts.
		assertEquals(0, sent.getIntValue("districtId"));

		// then 深圳市, two rows up, and its 福田区
		View again = wheels(info);
		WheelView cities = (WheelView) again.findViewById(R.id.city);
		// Reopening restores the saved city at index 3. Tapping two rows up lands on index 1, 深圳市,
		// and its district wheel then moves one row up.
		AppTestHelper.waitUntil(() -> cities.getCurrentItem() == 3 && cities.getHeight() > 0);
		tap(cities, -2);
		tap((WheelView) again.findViewById(R.id.district), -1);
		again.findViewById(R.id.sure).performClick();
		assertEquals("广东省-深圳市 福田区", area.getText().toString());

		info.findViewById(R.id.submit).performClick();
		MainScreenTest.waitShown("提交成功");
		// The server stores addresses per courier id. The contact saved earlier must survive the
		// area change.
		JSONObject address = server.state.getJSONObject("addresses").getJSONObject("1001");
		assertEquals(440304, address.getIntValue("districtId"));
		assertEquals("张父", address.getString("emerContract"));
		// The signed-in user's cityId is updated as a string once the submit succeeds.
		assertEquals("4403", User.currentUser().cityId);
		assertTrue(info.isFinishing());
	}

	/** A courier with no stored area gets the first province's cities; his empty contact is refused. */
	@Test
	public void newCourierPicksAnAreaAndIsRefusedAnEmptyContact() throws Exception {
		PersonInfoActivity info = openPersonInfo("1002");
		View wheels = wheels(info);
		WheelView district = (WheelView) wheels.findViewById(R.id.district);
		// With no stored area, the district wheel settles on index 2 of the first province's first
		// city.
		AppTestHelper.waitUntil(() -> district.getCurrentItem() == 2);
		wheels.findViewById(R.id.sure).performClick();
		assertEquals("上海市-上海市 长宁区", ((TextView) info.findViewById(R.id.area)).getText().toString());

		info.findViewById(R.id.submit).performClick();
		MainScreenTest.waitShown("请输入紧急联系人");
		// An empty emergency contact is refused before any commitmaterial request leaves the app.
		assertFalse(called("security.example/training/commitmaterial.json"));
	}

	/** The same page as the menu's 我的信息 (PersonalInfoFragment), as its left menu showed it. */
	@Test
	public void personalInfoPageSavesTheContact() throws Exception {
		start("1001");
		// Opens MY_INFO straight through MenuManager rather than through the bottom tabs.
		MenuManager.getInstantce().show(MenuType.MY_INFO);
		View info = page(MenuType.MY_INFO);
		AppTestHelper.waitUntil(() -> "张父".equals(((TextView) info.findViewById(R.id.emerContract)).getText().toString()));
		((EditText) info.findViewById(R.id.emerPhone)).setText("13900000009");
		info.findViewById(R.id.tvSubmit).performClick();
		MainScreenTest.waitShown("提交成功");
		JSONObject address = server.state.getJSONObject("addresses").getJSONObject("1001");
		assertEquals("13900000009", address.getString("emerPhone"));
		// Only the phone was edited, so the stored district must be sent back unchanged.
		assertEquals(310104, address.getIntValue("districtId"));
	}

	@Test
	public void pickedWorkCardPhotoReachesTheServerAsAnImage() throws Exception {
		start("1001");
		// The MINE page's 工牌 entry opens WorkCardActivity.
		MainScreenTest.tap(MainScreenTest.find(mine(), "工牌"));
		WorkCardActivity card = (WorkCardActivity) AppTestHelper.next();
		card.findViewById(R.id.user_icon).performClick();
		pick(card, photo(170, 241, Color.BLUE));
		// The user's picUrl changes to the uploaded image's link only after the upload finishes,
		// so the test polls for it.
		AppTestHelper.waitUntil(() -> User.currentUser().picUrl.startsWith("http://img.example/photo/"));
		String link = User.currentUser().picUrl;
		assertEquals(link, server.courier("1001").getString("picUrl"));
		// Decoding the stored bytes as an image and finding a height of 241 shows that a real
		// picture of the cropped size was uploaded.
		assertEquals(241, ImageIO.read(new ByteArrayInputStream(upload(link))).getHeight());
	}

	@Test
	public void savedCardInfoShowsAgainOnReopening() throws Exception {
		start("1002");
		main.findViewById(R.id.btnGoBind).performClick();
		// MainActivity starts CardCheckActivity, and the test builds it from the recorded intent.
		Intent opened = MainScreenTest.started(CardCheckActivity.class);
		CardCheckActivity check = Robolectric.buildActivity(CardCheckActivity.class, opened).setup().get();
		((EditText) check.findViewById(R.id.nameText)).setText("李四");
		((EditText) check.findViewById(R.id.cardText)).setText("31010419900101123X");
		check.findViewById(R.id.hand_imageview).performClick();
		// The hand-held photo is picked first, then the front of the card, each through the
		// gallery and crop flow.
		pick(check, photo(310, 218, Color.RED));
		check.findViewById(R.id.front_imageview).performClick();
		pick(check, photo(310, 218, Color.GREEN));
		check.findViewById(R.id.next_button).performClick();
		AppTestHelper.waitUntil(() -> server.state.getJSONObject("cards").containsKey("1002"));
		JSONObject card = server.state.getJSONObject("cards").getJSONObject("1002");
		assertEquals("31010419900101123X", card.getString("cardNo"));
		// cardUrls holds the photos in order, so index 1 is the front one picked second.
		String front = card.getJSONArray("cardUrls").getJSONObject(1).getString("cardUrl");
		assertEquals(218, ImageIO.read(new ByteArrayInputStream(upload(front))).getHeight());
		// his wallet isn't opened yet: the wallet's registration page follows
		MainScreenTest.started(H5ReOrChargeActivity.class);
		check.finish();

		main.findViewById(R.id.btnGoBind).performClick();
		CardCheckActivity again = Robolectric.buildActivity(CardCheckActivity.class, MainScreenTest.started(CardCheckActivity.class)).setup().get();
		assertEquals("李四", ((EditText) again.findViewById(R.id.nameText)).getText().toString());
		assertEquals("31010419900101123X", ((EditText) again.findViewById(R.id.cardText)).getText().toString());
		// Reopening must fetch the saved front image again; calls are recorded without the scheme,
		// so it is stripped first.
		AppTestHelper.waitUntil(() -> called(front.substring("http://".length())));
	}

	@Test
	public void cardCheckRefusesAWrongCardNumber() throws Exception {
		start("1002");
		main.findViewById(R.id.btnGoBind).performClick();
		CardCheckActivity check = Robolectric.buildActivity(CardCheckActivity.class, MainScreenTest.started(CardCheckActivity.class)).setup().get();
		((EditText) check.findViewById(R.id.nameText)).setText("李四");
		((EditText) check.findViewById(R.id.cardText)).setText("3101041990");
		check.findViewById(R.id.next_button).performClick();
		// A 10-digit number is refused locally, so no image upload is attempted.
		MainScreenTest.waitShown("身份证号码不合法");
		assertFalse(called("img.example/register/uploadImage"));
	}

	@Test
	public void promotionGameOpensItsPageAndSharesItsLink() throws Exception {
		start("1002");
		mine().findViewById(R.id.layMyGame).performClick();
		MyGameActivity games = (MyGameActivity) AppTestHelper.next();
		AdapterView<?> grid = (AdapterView<?>) games.findViewById(R.id.gridView);
		// the games' tiles show their pictures
		AppTestHelper.waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 1
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
		// the prizes' tab shows the prizes, and the tip of an empty list doesn't
		MainScreenTest.tap(MainScreenTest.find(games.getWindow().getDecorView(), "我的惊喜"));
		// Tapping 我的惊喜 moves the ViewPager to page 1.
		assertEquals(1, ((ViewPager) games.findViewById(R.id.mViewPager)).getCurrentItem());
		View prizes = games.findViewById(R.id.listview);
		AppTestHelper.waitUntil(() -> ((AdapterView<?>) prizes).getCount() == 1);
		assertEquals(View.VISIBLE, prizes.getVisibility());
		// With one prize listed, the empty-list tip stays hidden.
		assertEquals(View.GONE, games.findViewById(R.id.tipImg).getVisibility());

		// The second tile is the promotion game, and its page is loaded with id=2 and the platform
		// in the query.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		H5GeneralizeActivity promotion = (H5GeneralizeActivity) AppTestHelper.next();
		WebView page = (WebView) promotion.findViewById(R.id.webView);
		assertEquals("http://h5.example/html/h5Promote/generalize.html?id=2&platForm=Android", shadowOf(page).getLastLoadedUrl());
		callPage(page, "share");
		// The shared text ends with a register link whose introducerId is the signed-in courier's
		// id, 1002.
		assertTrue(shareToFirstTarget().endsWith("http://h5.example/html/h5Promote/register.html?introducerId=1002"));
		outsideLinksOpenInTheBrowser(page);
	}

	@Test
	public void inviterCodeBindsAndAWrongOneIsRefused() throws Exception {
		start("1001");
		MenuManager.getInstantce().show(MenuType.BIND);
		View bind = page(MenuType.BIND);
		EditText code = (EditText) bind.findViewById(R.id.inviteCodeTxt);
		code.setText("XX0000");
		bind.findViewById(R.id.fix_invitecode_btn).performClick();
		MainScreenTest.waitShown("邀请码不存在");
		// After a refused code the input area stays visible, so the courier can try again.
		assertEquals(View.VISIBLE, bind.findViewById(R.id.commitInviteLayout).getVisibility());

		code.setText("LS1002");
		bind.findViewById(R.id.fix_invitecode_btn).performClick();
		AppTestHelper.waitUntil(() -> bind.findViewById(R.id.bindTipTxt).getVisibility() == View.VISIBLE);
		// The server records the inviter per courier: 1001 is now bound to 1002, the owner of code
		// LS1002.
		assertEquals("1002", server.state.getJSONObject("inviters").getString("1001"));
		assertEquals("LS1002", User.currentUser().getOtherInviteCode());
	}

	@Test
	public void qrScreenShowsTheInvitationLinkAndSharesIt() throws Exception {
		start("1001");
		mine().findViewById(R.id.layMyInvite).performClick();
		View invite = page(MenuType.INVITE);
		// The QR code is read back from the ImageView's bitmap, not from any server value.
		Bitmap code = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		// Decodes the pixels with ZXing's QRCodeReader after hybrid binarisation, which yields the
		// link the code encodes.
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
		assertEquals("http://h5.example/html/h5Promote/invitefriends.html?introducerId=1001", link);

		// The bridge's share is given a title, a text, an empty third argument and the link.
		callPage((WebView) invite.findViewById(R.id.webView), "share", "邀请好友", "一起送快递", "", link);
		assertTrue(shareToFirstTarget().endsWith(link));
		outsideLinksOpenInTheBrowser((WebView) invite.findViewById(R.id.webView));
	}
}
