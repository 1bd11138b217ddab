/*
 * Holds the title, content and extras text of a notification, built either directly or by reading
 * a JSON string.
 */
package com.weltetia.cloud.jdpush.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification
 */
public class JDPushMsg {
	private String title;
	private String content;
	private String extras;
	
	public JDPushMsg() {}

	public JDPushMsg(String title, String content, String extras) {
		super();
		this.title = title;
		this.content = content;
		this.extras = extras;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getExtras() {
		return extras;
	}
	public void setExtras(String extras) {
		this.extras = extras;
	}
	
	@Override
	public String toString() {
		return "JDPushMsg [title=" + title + ", content=" + content + ", extras=" + extras + "]";
	}

	/**
	 * 解析消息JSON，title/content 也兼容首字母大写的键，解析失败返回null
	 */
	public static JDPushMsg parseJson(String content) {
		JDPushMsg notification = null;
		
		// A null or empty string gives null without parsing. Invalid JSON prints a stack trace and
		// also gives null.
		if(!TextUtils.isEmpty(content)){
			try {
				JSONObject json = new JSONObject(content);
				String title = "";
				if(json.has("title"))
					title = json.getString("title");
				// The capitalised key is used only when the lowercase key is missing or empty. For
				// example, {"title":"","Title":"Hi"} gives title "Hi".
				if (TextUtils.isEmpty(title)){
					if(json.has("Title"))
						title = json.getString("Title");
				}
				
				String text = "";
				if (json.has("content"))
					text = json.getString("content");
				if(TextUtils.isEmpty(text)){
					if(json.has("Content"))
						text = json.getString("Content");
				}
				
				// A missing extras key gives an empty string, never null. A nested object is
				// returned as its JSON text by getString.
				String extraData = "";
				if (json.has("extras"))
					extraData = json.getString("extras");
				
				notification = new JDPushMsg(title, text, extraData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return notification;
	}
}
