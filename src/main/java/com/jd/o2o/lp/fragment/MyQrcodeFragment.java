/*
 * Shows the current user's invite page. It builds an invite URL with the user id, draws it as a QR
 * code, then adds platform, cookie and device id and loads the result into a JavaScript-enabled
 * WebView. The page can call the share method exposed as "LP", which opens a share window. Share
 * results come back through a platform listener that posts numbered messages to a Handler, which
 * closes the window and toasts the outcome. Each finished page load sets the title and shows the
 * right button only on the invite page.
 */
package com.jd.o2o.lp.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.Injector;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.StringUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.BaseFragment;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.menu.DisplayMenuEvent;
import com.jd.o2o.lp.menu.MenuManager;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.MyPlatformActionListener;
import com.jd.o2o.lp.utils.ShareUtils;

import java.lang.reflect.Method;
import java.util.HashMap;

 public class MyQrcodeFragment extends BaseFragment {

	@InjectView
	WebView webView;

	@InjectView
	TextView title;
	
	@InjectView
	TextView right;

	@InjectView
	ImageView qrcode;
	
	private ShareUtils share;
	
	/**
	 * Full invite URL set in initView; every intercepted link is handed to AppUtils.openLink
	 * together with it.
	 */
	private String loadUrl = null;
	private Dialog mDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_myqrcode, container, false);
		Injector.injectInto(this, v);
		ShareSDK.initSDK(getActivity());
		initView();
		return v;
	}

	@OnClick(id = R.id.left_button)
	void clickLeft() {
		// Back steps through WebView history first and posts the menu event only when no history
		// is left.
		if (webView.canGoBack()) {
			webView.goBack();
		}else{
			eventBus.post(new DisplayMenuEvent(MenuManager.MenuType.MINE));
		}
	}
	
	/**
	 * The after attribute names pointClickView below, whose (Method, View) parameters are passed
	 * on to the click data point.
	 */
	@OnClick(id = R.id.right_button,after = "pointClickView")
	void clickRight() {
		// Same parameter scheme as initView but on the my-invite address and without a QR code.
		UrlBuilder builder = new UrlBuilder(APIConstant.MY_INVITE_URL);
		builder.parameter("introducerId", "" + User.currentUser().id);
		builder.parameter("platForm", "andriod");
		String cookie = AppPrefs.get(mContext).getCookie();
		// The cookie parameter is added only when a non-blank cookie is stored.
		if(StringUtils.isNotBlank(cookie)) {
			builder.parameter("cookie", cookie);
		}
		builder.parameter("deviceId", app.deviceid);
		String url =  builder.buildUrl();
		webView.loadUrl(url);
	}
	
	public void pointClickView(Method method, View view) {
		dataPoint4ClickEvent(this, view, method, "MyInvite");
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	void initView() {
		right.setVisibility(View.VISIBLE);
		right.setText(getResources().getString(R.string.my_invite));
		UrlBuilder builder = new UrlBuilder(APIConstant.INVITE_FREIND_URL);
		builder.parameter("introducerId", "" + User.currentUser().id);
		// 邀请链接的二维码
		AppUtils.createQRImage(builder.buildUrl(), qrcode);
		builder.parameter("platForm", "andriod");
		String cookie = AppPrefs.get(mContext).getCookie();
		if(StringUtils.isNotBlank(cookie)) {
			builder.parameter("cookie", cookie);
		}
		builder.parameter("deviceId", app.deviceid);
		loadUrl = builder.buildUrl();
		// 不记录带cookie的完整地址
		L.e("loadUrl : " + APIConstant.INVITE_FREIND_URL);
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);// 设置可以访问文件
		webSettings.setBuiltInZoomControls(false);// 不显示缩放控件
		webSettings.setDefaultTextEncodingName("UTF-8");
		// Makes the interface object reachable from page script as LP, e.g. LP.share(title, text,
		// imgUrl, shareUrl).
		webView.addJavascriptInterface(new PayJavaScriptInterface(), "LP");
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(loadUrl);
	}
	
	/**
	 * 打开分享
	 * 
	 */
	class PayJavaScriptInterface {
		@JavascriptInterface
		public void share(final String title, final String text, final String imgUrl, final String shareUrl) {
			// JavascriptInterface methods are not called on the UI thread, so the share window is
			// opened through runOnUiThread.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// ShareUtils is built once; later share calls reuse the first title, text,
					// image and URL even if the page passes new ones.
					if(share == null) {
						share = new ShareUtils(mContext, title, text, imgUrl, shareUrl);
						share.setPlatformActionListener(actionListener);
					}
					share.showShareWindow();
				}
			});
		}
	}
	
	/**
	 * 设置title
	 *
	 * @param titleStr
	 */
	private void setTitle(String titleStr) {
		// Blank or null titles show as empty text.
		if (StringUtils.isNotBlank(titleStr)) {
			title.setText(titleStr);
		} else {
			title.setText("");
		}
	}
	
	private class MyWebViewClient extends WebViewClient{
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			if(mDialog != null) {
				mDialog.dismiss();
			}
			String title = view.getTitle();
			setTitle(title);
			// The right button stays visible only when the page title is exactly "邀请好友"; any other
			// page, such as the my-invite page, hides it.
			if(!"邀请好友".equals(title)) {
				right.setVisibility(View.GONE);
			} else {
				right.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.openLink(view, url, loadUrl);
			// Returning true stops the WebView from loading the URL itself, leaving navigation to
			// AppUtils.openLink.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String data = "网络异常！";
			// On a load error the page body is replaced with the network error text through a
			// javascript: URL.
			view.loadUrl("javascript:document.body.innerHTML=\"" + data + "\"");
		}
		
	}
	
	/**
	 * Maps share outcomes to message codes for myHandler: cancel is 1, complete is 2, error is 3.
	 */
	private MyPlatformActionListener actionListener = new MyPlatformActionListener() {
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			myHandler.sendEmptyMessage(3);
		}

		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			myHandler.sendEmptyMessage(2);
		}

		public void onCancel(Platform arg0, int arg1) {
			myHandler.sendEmptyMessage(1);
		}
		
		public void pointClickView(){
			dataPoint4ClickEvent(MyQrcodeFragment.this, null, null, "InviteButton");
		}
	};

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message closes the share window first; code 1 then shows no toast.
			if(share != null) {
				share.dismiss();
			}
			switch (msg.what) {
			case 1:
				break;
			case 2:
				toast("分享成功");
				break;
			case 3:
				toast("分享失败");
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes any open share window when the fragment resumes, for example after returning from
		// a share app.
		if(share != null) {
			share.dismiss();
		}
	}
}
