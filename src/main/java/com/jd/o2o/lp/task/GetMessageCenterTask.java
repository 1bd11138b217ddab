/*
 * Fetches message-center data for a given request object and posts ShowNewMessageEvent with its
 * result. onExecute converts the request to JSON with fastjson, builds the URL via
 * AppUtils.getUrlBuilder with API version "1.0", and posts through RestClient. The handler first
 * parses the body as a plain HttpResponse and keeps a GetMessageCenterResponse only when that
 * status is OK. A missing response returns -2, and onPostExecute does nothing on failure.
 */
package com.jd.o2o.lp.task;

import android.content.Context;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.GetMessageCenterRequest;
import com.jd.o2o.lp.domain.GetMessageCenterResponse;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.event.ShowNewMessageEvent;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

@Deprecated
public class GetMessageCenterTask extends
        BaseAsyncTask<String, String[], Integer> {
    protected GetMessageCenterResponse response = null;
    /**
     * These two fields are static, so each new instance overwrites the context and bus shared by
     * all instances. onPostExecute uses whichever values were set last.
     */
    protected static Context context;
    protected static EventBus eventBus;
    protected static String TAG = GetMessageCenterTask.class.getSimpleName();

    /**
     * The cast in onExecute expects JSON.toJSON to turn this object into a JSONObject. Any other
     * result throws, is caught by the generic catch, and gives -2.
     */
    protected Object request;

    public GetMessageCenterTask(Context context, EventBus event,
                                GetMessageCenterRequest request) {
        GetMessageCenterTask.context = context;
        this.request = request;
        GetMessageCenterTask.eventBus = event;
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            JSONObject postBody = (JSONObject) JSON.toJSON(request);
            UrlBuilder builder = new UrlBuilder(
                    APIConstant.GET_MESSAGE_CENTER_URL);
            builder = AppUtils.getUrlBuilder(
                    builder, postBody, "1.0");
            String urlString = builder.buildUrl();

            RestClient.post(urlString, postBody, new HttpResponseHandler() {


                @Override
                public void onSuccess(String content,
                                      Map<String, List<String>> headers) {
                    try {
                        HttpResponse tem = RestUtil
                                .parseAs(HttpResponse.class, content);
                        // A non-OK status leaves response null, so an error reply ends as -2 and
                        // is never parsed into the full type.
                        if (tem.isOkStatus()) {
                            response = RestUtil.parseAs(
                                    GetMessageCenterResponse.class, content);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestException arg0) {

                }

            });

            if (response == null) {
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
        if (isOk(result, response)) {
            // Both the result and the shared bus must be non-null before the event is posted;
            // otherwise nothing happens.
            if (response.result != null) {
                if (eventBus != null) {
                    eventBus.post(new ShowNewMessageEvent(response.result));
                }
            }
        }
    }

}
