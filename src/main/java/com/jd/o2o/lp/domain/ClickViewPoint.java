package com.jd.o2o.lp.domain;

import android.os.Bundle;
import android.view.View;

import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.jd.o2o.lp.app.LPApp;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Click event record; sets its type to "3" through the base constructor.
 */
public class ClickViewPoint extends BasePoint {

    public String click_ts; // 时间戳
    public String event_id; // 事件ID, 一般采用被触发的方法名，即可如果没有采用方法名，可自己定义
    public String event_func; // 事件所触发的方法
    public String event_param; // 事件参数
    public String next_page_name; // 下一个页面的名称
    public String next_page_param; // 下一页面参数
    public String search_screening; // 搜索条件，可以不带
    public String search_result; // 搜索结果 可以不带

    /**
     * @param click_ts
     * @param net_type
     * @param page_name 当前页面
     * @param page_param 当前页面的参数
     * @param event_id 事件ID, 一般采用被触发的方法名，即
     * @param event_func 事件所触发的方法
     * @param event_param 事件参数
     * @param next_page_name 下一个页面的名称
     * @param next_page_param 下一页面参数
     * @param search_screening 搜索条件，可以不带
     * @param search_result 搜索结果 可以不带
     */
    public ClickViewPoint(String click_ts, String net_type, String page_name, String page_param,
            String event_id, String event_func, String event_param, String next_page_name, String next_page_param,
            String search_screening, String search_result) {
        // Type "3" marks a click event. The base class has already assigned page_name and
        // page_param, so assigning them again here has no effect.
        super("3", net_type, page_name, page_param);
        this.page_name = page_name;
        this.page_param = page_param;
        this.click_ts = click_ts;
        this.event_id = event_id;
        this.event_func = event_func;
        this.event_param = event_param;
        this.next_page_name = next_page_name;
        this.next_page_param = next_page_param;
        this.search_screening = search_screening;
        this.search_result = search_result;

    }

    /**
     * 创建ClickViewPoint 的对象
     * 
     * @param actOrFrag 当前调用的Activity 或者Fragment
     * @param view 触发的View
     * @param method 触发的Method
     * @param eventId 事件ID,如果为空，那么事件ID 就是 Method的名字
     * @param objs 第一个 < objs[0] : Object > Bundle 或者String，即事件参数
     *            第二个 < objs[1]: Object > 事件触发的下一步Activity 或者 Fragmnet 的
     *            simpleName 即事件参数
     *            第三个 < objs[2]: Object > 事件触发的下一步Activity 或者 Fragmnet 的
     *            Bundler 或者String，即事件参数
     */
    public static ClickViewPoint newInstance(Object actOrFrag, View view, Method method, String eventId,
            Object... objs) {
        String click_ts = System.currentTimeMillis() + "";// 时间戳
        String page_name = checkPageName(actOrFrag); // 当前页面
        String page_param = ""; // 当前页面的参数
        String event_id = eventId; // 事件ID
        // A blank eventId falls back to the method name; with no method either, event_id stays
        // blank.
        if (StringUtils.isBlank(eventId) && method != null) {
            event_id = method.getName();
        }
        String event_func = ""; // 事件所触发的方法
        if (method != null) {
            event_func = method.getName();
        }

        // 事件参数
        String event_param = page_param;
        String next_page_name = ""; // 下一个页面的名称
        String next_page_param = ""; // 下一页面参数

        // objs[0] becomes the page parameter. objs[1] and objs[2] are used only when at least
        // three arguments are passed, so two arguments leave the next page empty.
        if (objs != null) {
            // 第一个参数是 String、Bundle 或者Map
            if (objs.length >= 1 && objs[0] != null) {
                if (objs[0] instanceof Bundle) {
                    page_param = ((Bundle) objs[0]).toString();
                } else if (objs[0] instanceof String) {
                    page_param = (String) objs[0];
                } else if (objs[0] instanceof Map) {
                    // A Map is serialised to JSON text, for example {"id":1}.
                    page_param = JSON.toJSON(objs[0]).toString();

                } else {
                    page_param = "";
                }
            }
            // 第二、三个参数是下一页面的名称和参数
            if (objs.length >= 3) {
                if (objs[1] instanceof String) {
                    next_page_name = (String) objs[1]; // 下一个页面的名称

                } else {
                    next_page_name = "";
                }
                // instanceof already returns false for null, so the null check adds nothing.
                if (objs[2] instanceof Bundle && objs[2] != null) {
                    next_page_param = ((Bundle) objs[2]).toString();
                } else if (objs[2] instanceof String) {
                    next_page_param = (String) objs[2];
                } else {
                    next_page_param = "";
                }
            }
        }
        String search_screening = ""; // 搜索条件，可以不带
        String search_result = ""; // 搜索结果，可以不带

        // Network type is reported as "WIFI" or "NON-WIFI".
        String net_type = SAFUtils.isWiFiActive(LPApp.getInstance()) ? "WIFI" : "NON-WIFI";

        ClickViewPoint clickViewPoint = new ClickViewPoint(click_ts, net_type, page_name, page_param, event_id,
                event_func, event_param, next_page_name, next_page_param, search_screening, search_result);

        return clickViewPoint;

    }

    @Override
    public String toString() {
        return SAFUtils.printObject(this);
    }

}
