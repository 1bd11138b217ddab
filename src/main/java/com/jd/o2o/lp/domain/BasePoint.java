/*
 * Base record for tracking points. At construction it stamps the event type, the current user id,
 * the last known Baidu location, the network type, the page name and parameter, and the report
 * time. Subclasses such as ClickViewPoint pass their own type code to the constructor. toString
 * dumps all fields through SAFUtils.printObject.
 */
package com.jd.o2o.lp.domain;

import android.text.format.Time;

import cn.zenrorio.saf.utils.SAFUtils;

import com.baidu.location.BDLocation;
import com.jd.o2o.lp.location.LocationManager;

/**
 * 供其他Point 继承的extend
 */
public class BasePoint {
    public String type;
    public String uid;
    public String lon;
    public String lat;
    public String net_type;
    public String page_name;
    public String page_param;
    public String report_time;
    public String user_site_cy_name = "";
    public String user_site_province_nam = "";
    public String user_site_city_name = "";
    /**
     * Instance initializers run before the constructor body, so this field is already set when the
     * constructor calls getLastLocation.
     */
    LocationManager locationManager = LocationManager.getInstance();

    public BasePoint(String type, String net_type, String page_name, String page_param) {
        this.type = type;
        // User.currentUser() must return a non-null user, since its id is read directly.
        this.uid = User.currentUser().id + "";

        // With no known location, lon and lat stay null and the city name keeps its "" default;
        // otherwise the city name becomes "city:cityCode".
        BDLocation bdLocation = locationManager.getLastLocation();
        if (bdLocation != null) {
            lon = bdLocation.getLongitude() + "";
            lat = bdLocation.getLatitude() + "";
            user_site_city_name = bdLocation.getCity() + ":" + bdLocation.getCityCode();
        }
        this.net_type = net_type;
        this.page_name = page_name;
        this.page_param = page_param;

        // report_time holds the current time.
        Time time = new Time();
        time.setToNow();

        this.report_time = time.toString();
    }

    /**
     * Gives the simple class name of the passed activity or fragment, or "" for null.
     */
    protected static String checkPageName(Object actOrFrag) {
        return actOrFrag != null ? actOrFrag.getClass().getSimpleName() : "";
    }

    @Override
    public String toString() {
        return SAFUtils.printObject(this);
    }

}
