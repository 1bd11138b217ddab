/*
 * Builds the app-wide state once when the process starts. It stores itself as the singleton, reads
 * server hosts from string resources and gathers the version, OS, model and a device id for
 * requests. It then initialises the framework database lp.db, creates the image loader and maps
 * route paths to activity classes. Other code reaches all of this through getInstance and the
 * public fields.
 */
package com.jd.o2o.lp.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import cn.zenrorio.saf.orm.DBManager;
import cn.zenrorio.saf.route.Router;

import com.jd.o2o.lp.activity.*;
import com.jd.o2o.lp.datapoint.DataPointManager;
import com.jd.o2o.lp.utils.ImagerLoaderManager;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.UUID;

/**
 * The application: hosts from res/values/config.xml, device and client data for requests, the
 * session, the image loader, the framework's database and the routes of the screens.
 */
public class LPApp extends Application {

	private static LPApp instance;

	/**
	 * The release gateway signature needs the native library of utils.z, which this build does
	 * not carry, so requests are signed in Java.
	 */
	public static boolean isTest = true;
	public static String channel = BuildConfig.FLAVOR;

	/**
	 * A plain HashMap with no synchronization; its values last only as long as the process.
	 */
	public HashMap<String, Object> session = new HashMap<String, Object>();
	public ImagerLoaderManager imageLoader;

	public String urlhost;
	public String h5Urlhost;
	public String imghost;
	public String gwUrlhost;
	public String securityHost;

	public String deviceid;
	public String version;
	public int versionCode;
	public String osVersion;
	public String mobileType;
	public String clientVersion;
	public String clientOs = "android";

	/**
	 * Returns null until onCreate has run, because the field is set only there.
	 */
	public static LPApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance is stored before anything else, so code run later in this method can
		// already call getInstance.
		instance = this;

		urlhost = getString(R.string.urlhost);
		h5Urlhost = getString(R.string.h5Urlhost);
		imghost = getString(R.string.imghost);
		gwUrlhost = getString(R.string.gwUrlhost);
		securityHost = getString(R.string.securityHost);

		// The installed package's version is preferred; if the lookup throws, the build-time
		// values from BuildConfig are used instead.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			version = BuildConfig.VERSION_NAME;
			versionCode = BuildConfig.VERSION_CODE;
		}
		clientVersion = version;
		osVersion = Build.VERSION.RELEASE;
		mobileType = Build.MODEL;
		deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// When ANDROID_ID is unavailable, a fallback id is read from the private "device"
		// preferences, and a new one is made only if none was saved.
		if (deviceid == null) {
			deviceid = getSharedPreferences("device", MODE_PRIVATE).getString("id", null);
			if (deviceid == null) {
				// A random UUID without its four dashes gives a 32-character hex id, which is
				// saved so the same id is reused after restarts.
				deviceid = UUID.randomUUID().toString().replace("-", "");
				getSharedPreferences("device", MODE_PRIVATE).edit().putString("id", deviceid).apply();
			}
		}

		// The database and the image loader are set up here, before any screen can be opened.
		DBManager.init(this, "lp.db");
		imageLoader = new ImagerLoaderManager(this);

		Router router = Router.getInstance();
		// Each path maps to one activity. Both "lp/h5_reorcharge" and "lp/my_privige" open
		// H5ReOrChargeActivity, and PosterFragmentDialog opens "lp/h5_msgdetail" with msgLink and
		// msgTitle extras.
		router.setContext(this);
		router.map("lp/learn", GuideActivity.class);
		router.map("lp/login", LoginActivity.class);
		router.map("lp/main", MainActivity.class);
		router.map("lp/forgot_pwd", ForgotPwdActivity.class);
		router.map("lp/match_forgot_pwd_identify_code", MatchForgotPwdIdentifyCodeActivity.class);
		router.map("lp/resetPwd", ResetPwdActivity.class);
		router.map("lp/register", RegisterActivity.class);
		router.map("lp/card_check", CardCheckActivity.class);
		router.map("lp/h5_reorcharge", H5ReOrChargeActivity.class);
		router.map("lp/h5_generalize", H5GeneralizeActivity.class);
		router.map("lp/h5_msgdetail", H5MsgDetailActivity.class);
		router.map("lp/my_privige", H5ReOrChargeActivity.class);
		router.map("lp/credit_charge", CreditChargeActivity.class);
		router.map("lp/credit_detail", CreditDetailActivity.class);
		router.map("lp/my_calendar", CalendarActivity.class);
		router.map("lp/custom_sign", CustomSignActivity.class);
		router.map("lp/end_task", EndTaskActivity.class);
		router.map("lp/goods_info", GoodsInfoActivity.class);
		router.map("lp/task_action", TaskActionActivity.class);
		router.map("lp/end_task_fail", EndTaskFailedActivity.class);
		router.map("lp/take_good_fail", TakeGoodsFailActivity.class);
		router.map("lp/take_good_input", TakeInputActivity.class);
		router.map("lp/task_map", TaskBaiduMapActivity.class);
		router.map("lp/order_detail", OrderDetailActivity.class);
		router.map("lp/integrate", ScoreDetailListActivity.class);
		router.map("lp/my_account", MyAccountActivity.class);
		router.map("lp/my_account_old", MyAccountOldActivity.class);
		router.map("lp/my_game", MyGameActivity.class);
		router.map("lp/my_income_detail", MyIncomeDetailActivity.class);
		router.map("lp/my_performance", MyPerformanceActivity.class);
		router.map("lp/person_info", PersonInfoActivity.class);
		router.map("lp/un_open", UnOpenActivity.class);
		router.map("lp/work_card", WorkCardActivity.class);

		DataPointManager.getInstance();
		// Push registration is the last step, after the routes and the data-point manager exist.
		XGPushManager.registerPush(this);
	}
}
