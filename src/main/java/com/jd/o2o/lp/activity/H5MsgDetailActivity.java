package com.jd.o2o.lp.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;

import com.jd.o2o.lp.app.BaseActivity;

/**
 * 消息详情: the page of a message's link (msgLink) titled with the message's title (msgTitle);
 * opened ("lp/h5_msgdetail") from the message center, the popup message and the poster.
 */
public class H5MsgDetailActivity extends BaseActivity {

	@InjectView
	TextView title;
	@InjectView
	WebView webView;
	@InjectExtra(key = "msgLink")
	String msgLink;
	@InjectExtra(key = "msgTitle")
	String msgTitle;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_msgdetail);
		// A missing msgTitle extra leaves the title empty.
		title.setText(msgTitle);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, links in the page would be handed to a browser app instead of
		// staying in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(msgLink);
	}

	@OnClick(id = R.id.common_left)
	void clickLeft() {
		// Back walks the page history first; the screen closes only from the first page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
