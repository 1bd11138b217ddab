/*
 * Shows a promotional web page in a WebView and lets the page's script ask the app to share it or
 * to set the header title. On creation the share library is initialised, and the page URL, with a
 * platform marker appended, is loaded with JavaScript enabled and an object exposed to script as
 * "LP". Script calls arrive on a WebView background thread, so title changes travel through
 * mHandler as message 10 and sharing runs via runOnUiThread. Share results from actionListener
 * come back to the same handler as codes 1 to 3. The custom client shows a loading dialog while
 * pages load and sends every link click through AppUtils.openLink.
 */
package com.jd.o2o.lp.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFActivity;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.StringUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.jd.o2o.lp.R;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.MyPlatformActionListener;
import com.jd.o2o.lp.utils.ShareUtils;

import java.util.HashMap;

/**
 * <p/>
 * 功能:h5推广页面
 */
public class H5GeneralizeActivity extends BaseActivity {

    @InjectView
    RelativeLayout headLayout;
    @InjectView
    TextView right;
    @InjectView
    ImageView menuIcon;
    @InjectView
    WebView webView;
    /**
     * Page address from the launching intent; initWebview appends a platform parameter to it
     * before loading.
     */
    @InjectExtra(key = "h5url")
    String h5url;
    @InjectExtra(key = "shareTitle")
    String shareTitle;
    @InjectExtra(key = "shareUrl")
    String shareUrl;
    @InjectExtra(key = "shareMsg")
    String shareMsg;
    @InjectView(id = R.id.title)
    TextView titleView;
    @InjectExtra(key = "title")
    String title;
    /**
     * When true, the header's left button closes the page instead of only stepping back.
     */
    @InjectExtra(key = "isFromGame")
    boolean isFromGame;
    /**
     * Built on the first share request from the page and reused afterwards; the handler dismisses
     * it whenever any message arrives.
     */
    private ShareUtils share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_generalize);
        ShareSDK.initSDK(mContext);
        initWebview();
    }


    @OnClick(id = R.id.common_left)
    void clickMenuIcon() {
        // A game launch calls finish, but the history check below still runs, going back a page if
        // it can and otherwise calling finish.
        if (isFromGame) {
            finish();
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @OnClick(id = R.id.common_right_1)
    void clickRight() {
        router.open("lp/my_performance");
    }

    @SuppressLint("SetJavaScriptEnabled")
    void initWebview() {
        if(StringUtils.isNotBlank(h5url)){
            // The parameter is joined with "&", so the given URL is expected to carry a query
            // already: "page?id=5" becomes "page?id=5&platForm=Android". A blank URL is left
            // unchanged.
            h5url = h5url +"&platForm=Android";
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webView.loadUrl(h5url);
        webView.addJavascriptInterface(new GeneralizeJavaScriptInterface(), "LP");
        webView.setWebViewClient(new webViewClient());
    }

    /**
     * Turns share callbacks into handler codes (cancel 1, success 2, error 3), so the toast and
     * window dismissal happen on the handler's thread.
     */
    private MyPlatformActionListener actionListener = new MyPlatformActionListener() {
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            mHandler.sendEmptyMessage(3);
        }

        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            mHandler.sendEmptyMessage(2);
        }

        public void onCancel(Platform arg0, int arg1) {
            mHandler.sendEmptyMessage(1);
        }

        public void pointClickView() {
        }
    };

    /**
     * Each message first dismisses any open share window. Code 1 (cancel) has no case, so it only
     * dismisses.
     */
    Handler mHandler = new SAFActivity.SafeHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            if (share != null) {
                share.dismiss();
            }
            switch (msg.what) {
                //成功
                case 2: {
                    toast("分享成功");
                }
                break;
                //失败
                case 3: {
                    toast("分享失败");
                }
                break;
                //设置标题
                case 10: {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText((String) msg.obj);
                }
                break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when it is active and a view holds focus, since the window
        // token comes from that focused view.
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.onDestroy();
    }

    /**
     * Methods here are called by page script through the "LP" name.
     */
    class GeneralizeJavaScriptInterface {
        @JavascriptInterface
        public void share() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Title, URL and message are read only on this first call; later calls reopen
                    // the same window with the same content.
                    if (share == null) {
                        share = new ShareUtils(mContext, shareTitle);
                        share.setShareUrl(shareUrl);
                        share.setShareText(shareMsg);
                        share.setPlatformActionListener(actionListener);
                    }
                    share.showShareWindow();
                }
            });
        }

        @JavascriptInterface
        public void setTitle(final String data) {
            // Blank titles are ignored. Non-blank titles go through the handler because the
            // TextView may only be changed on the UI thread.
            if (StringUtils.isNotBlank(data)) {
                Message msg = new Message();
                msg.obj = data;
                msg.what = 10;
                mHandler.sendMessage(msg);
            }
        }

    }

    private class webViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A dialog is created only when none is held, so several page starts in a row do not
            // stack dialogs.
            if (mContext != null && mDialog == null) {
                mDialog = showLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from navigating by itself; openLink decides what to
            // do with the clicked URL, given the page's base URL.
            AppUtils.openLink(view, url, h5url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String data = "网络异常！";
            // Replaces the page body with a network-error text by running a javascript: URL in the
            // failed view.
            view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL certificate error cancels the load instead of continuing it.
            handler.cancel();
        }
    }
}
