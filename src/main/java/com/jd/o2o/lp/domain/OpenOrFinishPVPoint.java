/*
 * Page-view tracking point that adds a millisecond page timestamp to the fields BasePoint keeps;
 * newInstance fills it from the page object, optional args and the current Wi-Fi state, always
 * with event type "1".
 */
package com.jd.o2o.lp.domain;

import android.os.Bundle;

import cn.zenrorio.saf.utils.SAFUtils;

import com.jd.o2o.lp.app.LPApp;

public class OpenOrFinishPVPoint extends BasePoint {

    public String page_ts;

    public OpenOrFinishPVPoint(String event_type, String page_ts, String net_type, String page_name, String page_param) {
        super(event_type, net_type, page_name, page_param);
        this.page_ts = page_ts;
    }

    public static OpenOrFinishPVPoint newInstance(Object obj, String pageName, Object... args) {
        String page_ts = System.currentTimeMillis() + "";

        String page_name = checkPageName(obj);

        String pageArgs = "";
        // pageArgs stays empty unless two or more args are passed; then only args[0] is read, as a
        // Bundle's toString, a String as is, or empty for any other type.
        if (args != null && args.length > 1) {
            if(args[0] instanceof Bundle){
                pageArgs = ((Bundle)args[0]).toString();
            }else if(args[0] instanceof String){
                pageArgs = (String)args[0];
            }else{
                pageArgs = "";
            }
        }

        String net_type = "WIFI";

        // Anything other than active Wi-Fi, as SAFUtils reports it, is labelled NON-WIFI.
        boolean netState = SAFUtils.isWiFiActive(LPApp.getInstance());
        if (!netState) {
            net_type = "NON-WIFI";
        }
        OpenOrFinishPVPoint pvp = new OpenOrFinishPVPoint("1", page_ts, net_type, page_name, pageArgs);
        return pvp;
    }

}
