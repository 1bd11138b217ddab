/*
 * Carries the one-time initialization data (ids, version strings, channel, item id and a string
 * map) from the app into the reporting service as an Android Parcelable. The Parcel constructor
 * rebuilds an instance by reading the fields in the same order that writeToParcel writes them.
 * printInfo writes the string fields to the log.
 */
package com.weltetia.jdmanew.sdkinterface;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltetia.jdmanew.common.utils.MaCommonUtil;

import java.util.HashMap;

/**
 * 描    述：   一次性初始化的公用数据。
 */
public class MaInitCommonInfo implements Parcelable {
    /**
     * Each string field starts as "" so a default-built instance has no null strings; after
     * unparceling, a field is null if null was written.
     */
    public String uuid = "";/*uuid*/
  	public String siteId = "";/*siteId*/
  	public String osPlant = "";/*osPlant*/
  	public String appVersion = "";/*appVersion*/
  	public String appVersionC = "";/*appVersionC*/
  	public String appBuild = "";/*appBuild*/
  	public String channelInfo = "";/*channelInfo*/
  	public String itemId = "";/*itemId*/
  	/**
  	 * The no-arg constructor leaves map null, and printInfo does not log it.
  	 */
  	public HashMap<String, String> map;

	/**
	 * Android's Parcelable machinery looks up this static field to rebuild instances, for example
	 * when the service reads the "commoninfo" extra.
	 */
	public static final Creator<MaInitCommonInfo> CREATOR = new Creator<MaInitCommonInfo>()  
	{  
    	public MaInitCommonInfo createFromParcel(Parcel source)
    	{  
        	return new MaInitCommonInfo(source);  
    	}  
    	public MaInitCommonInfo[] newArray(int size)
    	{  
        	return new MaInitCommonInfo[size];  
    	}  
	};
  
  	public MaInitCommonInfo(){}
    /**
     * Reads in exactly the order writeToParcel writes; moving one line shifts every later value
     * into the wrong field. The map is read with HashMap's class loader.
     */
    public MaInitCommonInfo(Parcel source) {
      uuid=source.readString();
      siteId=source.readString();
      osPlant=source.readString();
      appVersion=source.readString();
      appVersionC=source.readString();
      appBuild=source.readString();
      channelInfo=source.readString();
      itemId=source.readString();
      map=source.readHashMap(HashMap.class.getClassLoader());
    }
    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
       dest.writeString(uuid);
       dest.writeString(siteId);
       dest.writeString(osPlant);
       dest.writeString(appVersion);
       dest.writeString(appVersionC);
       dest.writeString(appBuild);
       dest.writeString(channelInfo);
       dest.writeString(itemId);
       dest.writeMap(map);
    }
    /**
     * Prints the eight string fields as "[name:value]" pairs on one log line under the given tag.
     */
    public void printInfo(String LOG_TAG) {

    MaCommonUtil.MaCommonUtilLog(LOG_TAG, "[uuid:" + uuid + "]" + " [siteId:" + siteId + "]"
      + " [osPlant:" + osPlant + "]" + " [appVersion:" + appVersion + "]" + " [appVersionC:" + appVersionC + "]" + 
      " [appBuild:" + appBuild + "]" + " [channelInfo:" + channelInfo + "]" + " [itemId:" + itemId + "]");
    }
}
