/*
 * Hosts the web page used for both wallet registration and recharge. It loads that page either by
 * GET from the intent's URL or by POST with signed parameters taken from the app session. onCreate
 * sets up the title and close button, then configures the WebView with two script bridges, "LP"
 * and "zhongbao". It then runs the GET path, the POST path or both, according to the h5get and
 * h5post extras. When the page reaches one of two return endpoints, the client posts an
 * account-update event (skipped for first-time registrants) and closes. After a POST flow,
 * stopping the activity starts a background login to refresh the user's state.
 */
package com.jd.o2o.lp.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.StringUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.jd.o2o.lp.R;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.domain.RouterJavaScript;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.WalletInfo;
import com.jd.o2o.lp.domain.event.MySurpriseEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountEvent;
import com.jd.o2o.lp.task.LoginTask;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.MyPlatformActionListener;
import com.jd.o2o.lp.utils.ShareUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * <p/>
 * 功能: 充值、注册公用h5页面
 */
public class H5ReOrChargeActivity extends BaseActivity {

    @InjectView
    WebView webView;
    @InjectView
    ImageView menuIcon;

    /**
     * GET target. It is also the POST target unless the wallet info supplies registUrl, and it is
     * the base URL given to openLink for link clicks.
     */
    @InjectExtra(key = "h5url")
    String h5url;
    @InjectExtra(key = "h5get")
    boolean h5get;
    @InjectExtra(key = "h5post")
    boolean h5post;
    /**
     * When true, reaching a return endpoint closes the page without posting UpdateAccountEvent;
     * the flag is also passed to the "zhongbao" bridge.
     */
    @InjectExtra(key = "isFirstRegUser")
    boolean isFirstRegUser;
    @InjectExtra(key = "isFromGame")
    boolean isFromGame;
    @InjectExtra(key = "title")
    String title;
    @InjectView
    ImageView imgClose;
    /**
     * Query string built from the wallet's registration parameters in initH5PostData.
     */
    private String loadUrl = null;

    WalletInfo info;
    @InjectView(id = R.id.title)
    TextView titleView;

    @InjectExtra(key = "shareTitle")
    String shareTitle;
    @InjectExtra(key = "shareUrl")
    String shareUrl;
    @InjectExtra(key = "shareMsg")
    String shareMsg;
    private ShareUtils share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ShareSDK.initSDK(mContext);
        initViews();
        initWebview();
        // If both flags are set, the GET load is issued first and the POST load then replaces it.
        if (h5get) {
            initH5GetData();
        }
        if (h5post) {
            initH5PostData();
        }
    }

    @Override
    protected void onDestroy() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard tied to the WebView's window without first checking focus or whether
        // it is active.
        imm.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        super.onDestroy();
    }

    @OnClick(id = R.id.common_left)
    void clickLeft() {
        if (isFromGame) {
            finish();
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The close button leaves at once, whatever history the WebView holds.
     */
    @OnClick(id = R.id.imgClose)
    void clickImgClose() {
        finish();
    }

    /**
     * Maps share callbacks to myHandler codes: cancel 1, success 2, error 3.
     */
    private MyPlatformActionListener actionListener = new MyPlatformActionListener() {
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            myHandler.sendEmptyMessage(3);
        }

        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            myHandler.sendEmptyMessage(2);
        }

        public void onCancel(Platform arg0, int arg1) {
            myHandler.sendEmptyMessage(1);
        }

        public void pointClickView() {
        }
    };

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * Every message first dismisses the open share window.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (share != null) {
                share.dismiss();
            }
            switch (msg.what) {
                case 2: {
                    toast("分享成功");
                    break;
                }
                case 3: {
                    toast("分享失败");
                    break;
                }
                //交互
                case 10: {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText((String) msg.obj);
                }
                break;
                // Code 1 (cancel) and any other code end here, after only the dismissal above.
                default: {

                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    private void initViews() {
        // A blank title extra hides the header title; script can show it later through setTitle.
        if (StringUtils.isNotBlank(title)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        imgClose.setVisibility(View.VISIBLE);
    }

    void initH5GetData() {
        if (StringUtils.isNotBlank(h5url)) {
            long startTime = System.currentTimeMillis();
            webView.loadUrl(h5url);
            // loadUrl returns before the page arrives, so the logged duration covers only issuing
            // the request.
            dataPoint4ClickEvent(this, null, null, "H5GetUrl", "" + (System.currentTimeMillis() - startTime));
        }
    }

    void initH5PostData() {
        // With an empty base, the built string is only the query part, for example
        // "?encrypt_data=…&sign_type=…&sign_data=…".
        UrlBuilder builder = new UrlBuilder("");
        // Without wallet info in the session, nothing is posted and the WebView stays empty unless
        // the GET path ran.
        if (app.session.get(" wallet_info_key") != null) {
            info = (WalletInfo) app.session.get(" wallet_info_key");
            HashMap<String, String> hashMap = new HashMap<>();
            try {
                // Only encrypt_data is URL-encoded here; the sign fields are added as they are. If
                // encoding fails, encrypt_data is left out of the body.
                hashMap.put("encrypt_data", URLEncoder.encode(info.registParamsMap.encrypt_data, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            hashMap.put("sign_type", info.registParamsMap.sign_type);
            hashMap.put("sign_data", info.registParamsMap.sign_data);
            builder.parameter(hashMap);
            loadUrl = builder.buildUrl();
            // drop the leading "?" to get the raw post body
            String url = loadUrl.substring(1, loadUrl.length());
            // Target precedence: the wallet's registUrl, then the intent's h5url, then the fixed
            // default below.
            if (StringUtils.isNotBlank(info.registUrl)) {
                h5url = info.registUrl;
            }
            if (StringUtils.isBlank(h5url)) {
                h5url = "http://m.wangyin.com/wallet/flow/request.htm";
            }
            postRemoteUrl(h5url, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed. Any other key returns false without calling super, which
        // reports the event as unhandled.
        boolean fl = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                fl = true;
                break;
        }

        return fl;
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initWebview() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.addJavascriptInterface(new LPJavaScriptInterface(), "LP");
        // A second bridge, exposed as "zhongbao", gets this activity, the router and the
        // first-registration flag.
        webView.addJavascriptInterface(new RouterJavaScript(this, router, isFirstRegUser), "zhongbao");
        webView.setWebViewClient(new webViewClient());
    }

    void postRemoteUrl(String url, String postData) {
        long startTime = System.currentTimeMillis();
        // The form string is sent as the raw request body, encoded with the platform's default
        // charset.
        webView.postUrl(url, postData.getBytes());
        dataPoint4ClickEvent(this, null, null, "H5PostUrl", "" + (System.currentTimeMillis() - startTime));
    }

    /**
     * 异步登录
     */
    @Override
    public void onStop() {
        super.onStop();
        // Runs only after a POST flow and only for a logged-in user, logging in again with the
        // stored name and password on a background task.
        if (h5post) {
            if (User.currentUser().isLoggedIn()) {
                LoginTask task = new LoginTask(mContext, User.currentUser().deliveryManName, User.currentUser().password, true, eventBus, 0);
                AsyncTaskExecutor.executeAsyncTask(task);
            }
        }

    }

    @SuppressLint("SimpleDateFormat")
    public String ConverToString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHH24MMS");
        return df.format(date);
    }

    class LPJavaScriptInterface {
        @JavascriptInterface
        public void reFreshMySurprise(final String data) {
            // Every result except the fixed "感谢参与" text posts MySurpriseEvent so listeners can
            // refresh.
            if (!"感谢参与".equals(data)) {
                 eventBus.post(new MySurpriseEvent());
            }
        }

        @JavascriptInterface
        public void share(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is attached only once, but the URL and text are reset on every
                    // call, so each share reflects the latest data.
                    if (share == null) {
                        share = new ShareUtils(mContext, shareTitle);
                        share.setPlatformActionListener(actionListener);
                    }
                    share.setShareUrl(shareUrl);
                    if("感谢参与".equals(data)){
                        share.setShareText("我在玩京东众包惊喜趴，各种豪礼，速来围观！");
                    }else{
                        share.setShareText(String.format(shareMsg, data));
                    }

                    share.showShareWindow();
                }
            });
        }

        @JavascriptInterface
        public void setTitle(final String data) {
            // Non-blank titles go through myHandler because the TextView may only be changed on
            // the UI thread.
            if (StringUtils.isNotBlank(data)) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = 10;
                myHandler.sendMessage(msg);
            }
        }
    }

    private class webViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mContext != null) {
                if (mDialog == null) {
                    mDialog = showLoading();
                }
                // These two endpoints mark the end of the recharge or registration flow, so the
                // page closes as soon as either one starts loading.
                if (url.contains("api.example/app/rechargeReturnApp.json") || url.contains("api.example/app/registReturnApp.json")) {
                    if (!isFirstRegUser) {
                        eventBus.post(new UpdateAccountEvent());
                    }
                    finish();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps all navigation in openLink's hands, with h5url as the base.
            AppUtils.openLink(view, url, h5url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String data = "网络异常！";
            // On a load error, the page body is replaced with a network-error message through a
            // javascript: URL.
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // An SSL certificate error cancels the load instead of continuing it.
            handler.cancel();
        }
    }
}
