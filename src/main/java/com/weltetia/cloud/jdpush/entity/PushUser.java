/*
 * Holds one push user as stored by the database helper: a row id, user and app ids, a registration
 * id, an enable flag and two time strings. Objects are built by setters, the full constructor, or
 * parseJson. parseJson never sets id, because that value comes from the database row.
 */
package com.weltetia.cloud.jdpush.entity;

import com.weltetia.cloud.jdpush.log.Log;

import org.json.JSONObject;

public class PushUser {
	private static final String TAG = PushUser.class.getSimpleName();

	/**
	 * Row id, read from the integer key column as a string.
	 */
	private String id;
	private String userid;
	private String appid;
	private String rid;
	private boolean enable;
	private String createTime;
	private String updateTime;

	public PushUser() {}
	public PushUser(String id, String userid, String appid, String rid,
			boolean enable, String createTime, String updateTime) {
		super();
		this.id = id;
		this.userid = userid;
		this.appid = appid;
		this.rid = rid;
		this.enable = enable;
		this.createTime = createTime;
		this.updateTime = updateTime;
	}

	@Override
	public String toString() {
		return "PushUser [id=" + id + ", userid=" + userid + ", appid="
				+ appid + ", rid=" + rid + ", enable=" + enable + ", createTime="
				+ createTime + ", updateTime=" + updateTime + "]";
	}
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getUserid() {
		return userid;
	}
	
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getAppid() {
		return appid;
	}
	
	public void setAppid(String appid) {
		this.appid = appid;
	}
	
	public String getRid() {
		return rid;
	}
	
	public void setRid(String rid) {
		this.rid = rid;
	}
	
	public boolean isEnable() {
		return enable;
	}
	
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	/**
	 * Keys that are missing leave their fields at null, or false for enable. For example,
	 * {"userid":"u1","enable":true} gives userid "u1", enable true, and null for everything else.
	 * Malformed JSON, or an enable value getBoolean cannot read, logs the message and returns
	 * null.
	 */
	public static PushUser parseJson(String json){
		PushUser pushUser = null;
		try{
			JSONObject jsonObject = new JSONObject(json);
			pushUser = new PushUser();
			if(jsonObject.has("userid")) pushUser.setUserid(jsonObject.getString("userid"));
			if(jsonObject.has("appid")) pushUser.setAppid(jsonObject.getString("appid"));
			if(jsonObject.has("rid")) pushUser.setRid(jsonObject.getString("rid"));
			if(jsonObject.has("enable")) pushUser.setEnable(jsonObject.getBoolean("enable"));
			if(jsonObject.has("createTime")) pushUser.setCreateTime(jsonObject.getString("createTime"));
			if(jsonObject.has("updateTime")) pushUser.setUpdateTime(jsonObject.getString("updateTime"));
		}catch (Exception e){
			Log.e(TAG, e.getMessage());
			pushUser = null;
		}
		return pushUser;
	}
}
