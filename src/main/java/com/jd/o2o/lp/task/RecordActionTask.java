/*
 * Reports a user action to the server with the delivery man id, OS version, phone model and action
 * type code. The URL is built by AppUtils from the endpoint, the body and version "1.0", and the
 * request goes through RestClient directly rather than LPHttpClient. The parsed reply is kept in
 * response only to decide between 0 and -2, and onPostExecute adds nothing beyond the base class.
 */
package com.jd.o2o.lp.task;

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
import com.jd.o2o.lp.domain.RecordActionResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.EventBusManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RecordActionTask extends BaseAsyncTask<String, String[], Integer> {
    /**
     * Passed through unchanged as the actionType field of the body.
     */
    private int actionType;

    private RecordActionResponse response;
    private EventBus eventBus;
    public RecordActionTask(int type) {
        this.actionType = type;
        // Uses the shared bus from EventBusManager instead of one supplied by the caller, and
        // registers this task on it at construction.
        eventBus = EventBusManager.getInstance();
        eventBus.register(this);
    }
    @Override
    protected Integer onExecute(String... params) {
        try {

            JSONObject postBody = new JSONObject();
            postBody.put("deliveryManId",User.currentUser().id);
            postBody.put("osVersion", LPApp.getInstance().osVersion);
            postBody.put("mobileModel", LPApp.getInstance().mobileType);
            postBody.put("actionType", actionType);

            // The same body object is given both to the URL builder and to the post call below.
            String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.RECORD_ACTION_URL), postBody, "1.0").buildUrl();
            RestClient.post(urlString, postBody, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        response = RestUtil.parseAs(RecordActionResponse.class, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestException exception) {

                }
            });
            // A reply that was never parsed becomes the -2 result through the IOException catch.
            if (response == null) {
                throw new IOException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        } catch (Exception e) {
            // Non-IO exceptions also have their stack trace printed before returning -2.
            e.printStackTrace();
            return -2;
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only the base class handling runs; the parsed response is not used after onExecute.
        super.onPostExecute(result);
    }
}
