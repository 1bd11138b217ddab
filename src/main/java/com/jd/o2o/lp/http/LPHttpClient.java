/*
 * Sends gateway requests: request adds gateway fields to the JSON body, builds a URL from it,
 * attaches the stored cookie and issues a GET through RestClient, then sorts the reply by status.
 * Force-update, single-login failure and other error statuses are posted on a static EventBus
 * instead of reaching the caller, while ok and redirect replies reach the caller's onSuccess and
 * then refresh the stored cookie from Set-Cookie. The public overload sets that static bus, so it
 * must be used before any callback can post.
 */
package com.jd.o2o.lp.http;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestConstant;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.event.GWForceUpdateEvent;
import com.jd.o2o.lp.domain.event.GWHttpErrorEvent;
import com.jd.o2o.lp.domain.event.GWLogoutEvent;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LPHttpClient {

    public static final String TAG = "LPHttpClient";

    /**
     * onSuccess gets the raw body only for ok or redirect statuses; onFail gets the RestClient
     * failure.
     */
    public static interface ResponseHandle {
        public void onSuccess(String content, Map<String, List<String>> header);
        public void onFail(RestException exception);
    }

    /**
     * One bus is shared by all requests; callbacks post to whichever bus the most recent public
     * request call set.
     */
    static EventBus eventBus;

    /**
     * The header map must be mutable, because setRequestCookie puts the Cookie entry into it.
     */
    protected static void request(String baseUrl, final JSONObject json, boolean isUserCityId, Map<String, String> header, String apiVersion, final ResponseHandle responseHandle) {

        final String baseGWUrl = baseUrl;

        // The retry count is a global static: it is set to 1 for this call and set back to 3 at
        // the end of either callback, so other calls made in between also see 1.
        RestConstant.DEFAULT_RETRY_NUM = 1;
        // Runs before getGWUrl, so the URL is built from the body including whatever addGWBody
        // adds.
        AppUtils.addGWBody(json, isUserCityId);
        final String gwUrl = getGWUrl(baseGWUrl, json, apiVersion);

        setRequestCookie(header);
        RestClient.get(gwUrl, header, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content, Map<String, List<String>> header) {
                L.d(TAG, content);
                // With a null handler or a blank body, neither caller callback runs.
                if (responseHandle != null && StringUtils.isNotBlank(content)) {
                    try {
                        HttpResponse res = RestUtil.parseAs(HttpResponse.class, content);
                        // 服务器时间（foot.opt）存入session，供收入、取消倒计时等使用
                        if (res != null && res.foot != null) {
                            // The server time is saved before any status check, so it is stored
                            // even for force-update or error replies.
                            LPApp.getInstance().session.put(Constant.SERVER_DATE, res.foot.opt);
                        }
                        // Force update is checked first, so a reply that is both force-update and
                        // single-login failure posts only GWForceUpdateEvent.
                        if (res != null && res.isForceUpdate()) {
                            eventBus.post(new GWForceUpdateEvent(res.msg, content));
                            return;
                        }

                        if (res != null && res.isSingleLoginFail()) {
                            eventBus.post(new GWLogoutEvent(res.msg, content));
                            return;
                        }

                        if (res != null && res.isOkStatus()) {
                            // The cookie is stored after the caller's onSuccess returns, so during
                            // that callback AppPrefs still holds the previous cookie.
                            responseHandle.onSuccess(content, header);
                            // 只在正确返回里面才取cookie
                            getResponseCookie(header);
                        }else if (res != null && res.isRedirectStatus()) {
                            responseHandle.onSuccess(content, header);
                            // 只在正确返回里面才取cookie
                            getResponseCookie(header);
                        } else {
                            // For any other status the caller's handler is not called; only the
                            // error event is posted.
                            eventBus.post(new GWHttpErrorEvent(content));
                        }

                    } catch (IOException e) {
                        // A parse failure is only logged; the caller gets neither onSuccess nor
                        // onFail.
                        e.printStackTrace();
                        L.e(TAG, e);
                    }

                }
                RestConstant.DEFAULT_RETRY_NUM = 3;
            }

            @Override
            public void onFail(RestException exception) {
                if (responseHandle != null) {
                    responseHandle.onFail(exception);
                }
                RestConstant.DEFAULT_RETRY_NUM = 3;

            }
        });

    }

    /**
     * Starts each call with a new empty header map, so the only header added here is Cookie.
     */
    public static void request(String baseUrl, final JSONObject json, EventBus eventBus, boolean isUserCityId, String apiVersion, final ResponseHandle responseHandle) {
        LPHttpClient.eventBus = eventBus;
        Map<String, String> header = new HashMap<String, String>();
        request(baseUrl, json, isUserCityId, header, apiVersion,responseHandle);
    }

    /**
     * Keeps the name=value part before the first ';' of each Set-Cookie value and joins them,
     * replacing the whole stored cookie; for "a=1; Path=/" and "b=2; HttpOnly" it stores
     * "a=1;b=2;". With no Set-Cookie entry the stored cookie is left unchanged.
     */
    public static void getResponseCookie(Map<String, List<String>> header) {
        List<String> cookieList = header.get("Set-Cookie");

        if (cookieList != null) {
            StringBuilder cookies = new StringBuilder();
            for (String s : cookieList) {
                String c = s.split(";")[0];
                cookies.append(c).append(";");
            }
            AppPrefs.get(LPApp.getInstance()).setCookie(cookies.toString());
        }
    }

    private static void setRequestCookie(Map<String, String> header) {
        // The stored string is sent unchanged; a blank stored cookie adds no header.
        String cookie = AppPrefs.get(LPApp.getInstance()).getCookie();
        if (header != null && StringUtils.isNotBlank(cookie)) {
            header.put("Cookie", cookie);
        }
    }

    /**
     * 生成请求网关的url
     */
    public static String getGWUrl(String baseUrl, JSONObject json, String apiVersion) {
        // The base URL, the filled body and the API version all go into AppUtils.getGWUrlBuilder,
        // and the body is carried in the URL of the GET.
        UrlBuilder builder = new UrlBuilder(baseUrl);
        builder = AppUtils.getGWUrlBuilder(builder, json, apiVersion);
        return builder.buildUrl();
    }





}
