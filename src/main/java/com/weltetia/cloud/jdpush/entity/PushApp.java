/*
 * Holds one application's registration details and converts them to and from two forms. A Bundle
 * carries only the appkey, the package name and the registered flag. A JSON string carries eight
 * fields; action, state and the secret key are not among them. In both forms the boolean flags are
 * written as the strings "true" or "false" and read back with Boolean.parseBoolean.
 */
package com.weltetia.cloud.jdpush.entity;

import android.os.Bundle;

import org.json.JSONObject;

/**
 * PushApp 应用级别信息
 * 
 */
public class PushApp {
	/**
	 * Unique application id.
	 */
	private String appkey;  // 应用id,唯一标示
	private String packageName;
	private String action;
	private String createTime; //创建时间
	private String appName;
	private String updateTime; //更新时间
	private boolean isRegisted; //是否注册成功
	private boolean isDel;  //是否删除
	private int state;
	private String sceretkey; //标示密钥
	/**
	 * Id returned once registration succeeds.
	 */
	private String rid; //注册后返回的id
	
	public PushApp() {}
	public PushApp(String appkey, String packageName, String action) {
		super();
		this.appkey = appkey;
		this.packageName = packageName;
		this.action = action;
	}
	
	
	public String getAppkey() {
		return appkey;
	}
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String aciton) {
		this.action = aciton;
	}
	public boolean isDel() {
		return isDel;
	}
	public boolean isRegisted() {
		return isRegisted;
	}
	public void setRegisted(boolean isRegisted) {
		this.isRegisted = isRegisted;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getSceretkey() {
		return sceretkey;
	}
	public void setSceretkey(String sceretkey) {
		this.sceretkey = sceretkey;
	}
	public String getRid() {
		return rid;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setDel(boolean isDel) {
		this.isDel = isDel;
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
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	@Override
	public String toString() {
		return "PushApp [appkey=" + appkey + ", packageName=" + packageName
				+ ", action=" + action 
				+ ", isRegisted=" + isRegisted
				+ ", isDel=" + isDel
				+ ", state=" + state 
				+ ", sceretkey=" + sceretkey 
				+ ", rid=" + rid 
				+ "]";
	}

	
	
	/**
	 * pushApp must not be null. The flag is stored as a string, so getInstance can read it back
	 * with getString.
	 */
	public static Bundle getBundle(PushApp pushApp){
		Bundle bundle = new Bundle();
		bundle.putString("appkey", pushApp.getAppkey());
		bundle.putString("package", pushApp.getPackageName());
		bundle.putString("isRegisted", Boolean.toString(pushApp.isRegisted()));
		return bundle;
	}
	
	/**
	 * Fields absent from the Bundle come back as defaults. A missing isRegisted key gives null,
	 * and parseBoolean(null) is false.
	 */
	public static PushApp getInstance(Bundle bundle){
		String appkey = bundle.getString("appkey");
		String packageName = bundle.getString("package");
		String isRegistedStr = bundle.getString("isRegisted");
		PushApp app = new PushApp();
		app.setAppkey(appkey);
		app.setPackageName(packageName);
		app.setRegisted(Boolean.parseBoolean(isRegistedStr));
		return app;
	}
	
	/**
	 * A null field value makes put remove that key, so parseJson later reads it back as null. Any
	 * exception, including a null pushApp, gives null.
	 */
	public static String toJson(PushApp pushApp){
		try{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("appkey", pushApp.getAppkey());
			jsonObject.put("packageName", pushApp.getPackageName());
			jsonObject.put("isRegisted", Boolean.toString(pushApp.isRegisted()));
			jsonObject.put("createTime", pushApp.getCreateTime());
			jsonObject.put("isDel", Boolean.toString(pushApp.isDel()));
			jsonObject.put("rid", pushApp.getRid());
			jsonObject.put("updateTime", pushApp.getUpdateTime());
			jsonObject.put("appName", pushApp.getAppName());
			return jsonObject.toString();
		}catch (Exception e){
			return null;
		}
	}
	
	/**
	 * A null or malformed string gives null rather than a partly filled object. A missing flag key
	 * reads as false. parseBoolean ignores case, so "TRUE" reads as true. action, state and the
	 * secret key stay at their defaults.
	 */
	public static PushApp parseJson(String json){
		PushApp pushApp = null;
		try{
			pushApp = new PushApp();
			JSONObject jsonObject = new JSONObject(json);
			pushApp.setAppkey(jsonObject.has("appkey") ? jsonObject.getString("appkey") : null);
			pushApp.setPackageName(jsonObject.has("packageName") ? jsonObject.getString("packageName") : null);
			pushApp.setRegisted(Boolean.parseBoolean(jsonObject.has("isRegisted") ? jsonObject.getString("isRegisted") : null));
			pushApp.setCreateTime(jsonObject.has("createTime") ? jsonObject.getString("createTime") : null);
			pushApp.setDel(Boolean.parseBoolean(jsonObject.has("isDel") ? jsonObject.getString("isDel") : null));
			pushApp.setRid(jsonObject.has("rid") ? jsonObject.getString("rid") : null);
			pushApp.setUpdateTime(jsonObject.has("updateTime") ? jsonObject.getString("updateTime") : null);
			pushApp.setAppName(jsonObject.has("appName") ? jsonObject.getString("appName") : null);
		}catch (Exception e){
			pushApp = null;
		}
		return pushApp;
	}
	
}
