/*
 * Fetches the current delivery man's grab limit and caches it in the app session under
 * "grab_limit". When an order item and a bus were supplied, it then runs
 * GrabOrderUtil.checkGrabLimit on that item. onExecute builds the URL with AppUtils.getUrlBuilder
 * from the post body and API version "1.0", then posts through RestClient. It returns -2 if no
 * GrabLimitResponse was parsed. Failures are silent: nothing is shown or posted.
 */
package com.jd.o2o.lp.task;

import android.content.Context;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.GrabLimitResponse;
import com.jd.o2o.lp.domain.OrderDetailResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.GrabOrderUtil;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GetGrabLimitTask extends
        BaseAsyncTask<String, String[], Integer> {

    private GrabLimitResponse limitResponse;
    private EventBus eventBus;
    private OrderDetailResponse.OrderData item;
    private Context mContext;

    /**
     * With this constructor eventBus, item and mContext stay null, so a successful run only
     * updates the session value.
     */
    public GetGrabLimitTask() {

    }

    public GetGrabLimitTask(Context mContext, EventBus eventBus,
                            OrderDetailResponse.OrderData item) {
        super();
        this.eventBus = eventBus;
        this.item = item;
        this.mContext = mContext;
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            JSONObject postBody = new JSONObject();
            // The same body object is handed to the URL builder and to the POST, so both carry the
            // same deliveryManId.
            postBody.put("deliveryManId", User.currentUser().id);
            UrlBuilder builder = new UrlBuilder(APIConstant.GET_GRAB_LIMIT);
            builder = AppUtils.getUrlBuilder(
                    builder, postBody, "1.0");
            String urlString = builder.buildUrl();
            RestClient.post(urlString, postBody,
                    new HttpResponseHandler() {

                        @Override
                        public void onSuccess(String content,
                                              Map<String, List<String>> headers) {
                            try {
                                limitResponse = RestUtil.parseAs(
                                        GrabLimitResponse.class,
                                        content);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(RestException arg0) {

                        }

                    });
            // A failed call or parse error leaves limitResponse null, and the IOException catch
            // maps that to -2.
            if (limitResponse == null) {
                throw new IOException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        } catch (Exception e) {

            return -2;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // A parsed response whose result is null counts as a failure too, leaving the previous
        // session value in place.
        if (isOk(result, limitResponse) && limitResponse.result != null) {
            LPApp.getInstance().session.put(
                    "grab_limit",
                    limitResponse.result);
            if (eventBus != null) {
                // The limit check runs only after the fresh limit is in the session, and only when
                // both a bus and an item are present.
                if (item != null) {
                    GrabOrderUtil.checkGrabLimit(mContext, item,
                            eventBus);
                }
            }

        }
    }

}
