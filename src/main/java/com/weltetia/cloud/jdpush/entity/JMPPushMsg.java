/*
 * Holds one received push message: the ids aid, rid and mid, a title and content read from a
 * nested JSON string, and a read flag. parseJson fills only the ids, title and content. The two
 * JSONObject fields are set only through their setters. The read flag is kept as an int, 0 or 1,
 * behind boolean accessors.
 */
package com.weltetia.cloud.jdpush.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class JMPPushMsg {

	/**
	 * Only state 1 counts as read.
	 */
	public boolean isRead() {
		return state == 1;
	}

	/**
	 * Maps true to 1 and false to 0, the only values this class ever stores.
	 */
	public void setState(boolean read) {
		if (read) {
			this.state = 1;
		} 
		else {
			this.state = 0;
		}
	}

	public JSONObject getMsgJson() {
		return mMsgJson;
	}

	public void setMsgJson(JSONObject mJson) {
		this.mMsgJson = mJson;
	}

	public JSONObject getContentJson() {
		return mContentJson;
	}

	public void setContentJson(JSONObject jsonContent) {
		this.mContentJson = jsonContent;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	private JSONObject mMsgJson = null;
	private JSONObject mContentJson = null;
	/**
	 * The string fields start empty, but parseJson can overwrite title and content with null.
	 */
	private String appId = "";
	private String mid = "";
	private String rid = "";
	private String title = "";
	private String content = "";
	private int state = 0;// 0代表未读,1代表已读

	/**
	 * Needs the keys aid, rid, mid and ct. If any is missing, or ct is not JSON text, the method
	 * returns null.
	 */
	public static JMPPushMsg parseJson(String json) {

		if (TextUtils.isEmpty(json)){
			return null;
		}
		
		JMPPushMsg push = null;

		try {
			JSONObject jsonObject = new JSONObject(json);
			String appId = jsonObject.getString("aid");
			String rId = jsonObject.getString("rid");
			String mid = jsonObject.getString("mid");

			String tmpContent = jsonObject.getString("ct");

			JSONObject contentJson = new JSONObject(tmpContent);
			String title = null;
			String content = null;
			// The lowercase key wins whenever it is present, even if its value is empty. When
			// neither key exists, the value stays null. For example, ct {"Title":"A"} gives title
			// "A" and content null.
			if (contentJson.has("title")){
				title = contentJson.getString("title");
			}
			else if(contentJson.has("Title")){
				title = contentJson.getString("Title");
			}

			if (contentJson.has("content")){
				content = contentJson.getString("content");
			}
			else if(contentJson.has("Content")){
				content = contentJson.getString("Content");
			}

			push = new JMPPushMsg();
			push.setAppId(appId);
			push.setRid(rId);
			push.setMid(mid);
			push.setTitle(title);
			push.setContent(content);
		} 
		catch (Exception e) {
			return null;
		}

		return push;
	}
}
