/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework). No share service is rebuilt: share()
 * hands the title, text and link to Android's ACTION_SEND chooser and reports the outcome to the
 * listener.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashMap;

/** A share target such as Wechat or QZone, named by its NAME constant. */
public class Platform {

	/** Share type: a web page (title, text and link). */
	public static final int SHARE_WEBPAGE = 4;
	/** The action code passed to the listener for a share. */
	public static final int ACTION_SHARE = 9;

	/** What to share; platforms' own ShareParams extend it. */
	public static class ShareParams {
		public String title;
		public String text;
		public String imageUrl;
		public Bitmap imageData;
		public String url;
		public int shareType;
		private String site;
		private String siteUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		/** The name of the site the shared page belongs to. */
		public void setSite(String site) {
			this.site = site;
		}

		/** The link of the site; used as the link when url is not set. */
		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}

	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the system chooser with a text/plain ACTION_SEND intent (subject = title, text = text
	 * and link on its own line), then tells the listener onComplete, or onError if no activity
	 * could be started.
	 */
	public void share(ShareParams params) {
		ShareParams p = params != null ? params : new ShareParams();
		String link = p.url != null ? p.url : p.siteUrl;
		StringBuilder body = new StringBuilder();
		if (p.text != null) {
			body.append(p.text);
		}
		if (link != null && link.length() > 0) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (p.title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, p.title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, p.title != null ? p.title : (p.site != null ? p.site : name));
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			// This stub reports completion once the chooser opens, unlike ShareSDK, where each
			// platform shares through its own service and reports afterwards.
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			if (listener != null) {
				listener.onError(this, ACTION_SHARE, e);
			}
			return;
		}
		if (listener != null) {
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("platform", name);
			result.put("text", body.toString());
			listener.onComplete(this, ACTION_SHARE, result);
		}
	}

	@Override
	public String toString() {
		return "Platform[" + name + "]";
	}
}
