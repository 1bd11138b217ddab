/*
 * Sends one gateway request in the background and turns its JSON reply into an HttpResponse that
 * is posted on the shared event bus. The constructor checks the network, registers the activity on
 * the bus and stores the request, response class, version and url. onExecute builds the body and
 * hands it to LPHttpClient, whose success callback fills the response field, and onPostExecute
 * then routes on that field. The activity and bus are static, so every instance shares the ones
 * set by the last constructor that found a network.
 */
package com.jd.o2o.lp.app;

import android.app.Activity;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.SAFUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.utils.EventBusManager;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class SimpleGWAsyncTask extends BaseAsyncTask<Object, Object[], Integer> {

    protected static String TAG = SimpleGWAsyncTask.class.getSimpleName();
    /**
     * Static, so constructing a second task replaces the activity seen by every earlier task as
     * well.
     */
    protected static Activity context;

    /**
     * Set only by the success callback. It stays null when no reply arrives or parsing fails, and
     * a null here sends onPostExecute to onFail.
     */
    protected HttpResponse response = null;
    protected Object request;
    /**
     * Raw class handed to fastjson in parserResponse. It must be an HttpResponse type, otherwise
     * the cast there fails inside the try and the parsed result is null.
     */
    protected Class responseClass;
    protected static LPApp app = LPApp.getInstance();
    protected static EventBus eventBus;
    /**
     * 默认版本号
     */
    public static final String DEFAULT_VERSION = "1.0";
    private String version = DEFAULT_VERSION;

    /**
     * 请求地址
     */
    private String url = "";

    /**
     * Optional extra fields merged over the serialized request, so a key present in both takes
     * this map's value.
     */
    protected Map<String, Object> requestParams;

    public SimpleGWAsyncTask(Activity context, Object request, Class responseClass, String version, String url) {
        // With no network only a toast is shown and no field is set, so url stays empty and
        // version stays DEFAULT_VERSION.
        if (!SAFUtils.checkNetworkStatus(context)) {
            ToastUtils.showLong(context, context.getResources().getString(R.string.network_error));
        } else {
            SimpleGWAsyncTask.context = context;
            eventBus = EventBusManager.getInstance();
            // Registers the caller so that its handler for the posted response type receives it
            // from onPostExecute.
            eventBus.register(context);
            this.request = request;
            this.responseClass = responseClass;
            this.version = version;
            this.url = url;
        }
    }

    @Override
    protected Integer onExecute(Object... params) throws RestException {
        L.d(TAG, "onExecute");
        // Example: a request that serializes to {"id":1} plus requestParams {"id":2,"page":3}
        // gives the body {"id":2,"page":3}.
        JSONObject postBody = createPostBody(request);
        if (requestParams != null && !requestParams.isEmpty()) {
            for (String key : requestParams.keySet()) {
                postBody.put(key, requestParams.get(key));
            }
        }
        LPHttpClient.request(url, postBody, eventBus, true, version, new LPHttpClient.ResponseHandle() {
            @Override
            public void onSuccess(String content, Map<String, List<String>> header) {
                try {
                    L.e(TAG, "onTaskExecute.onSuccess==>content[" + content + "]");
                    // Parse errors do not reach the catch below, because parserResponse logs them
                    // itself and returns null.
                    response = parserResponse(content);
                } catch (final IOException e) {
                    e.printStackTrace();
                    L.e(e.getMessage(), e);
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFail(RestException exception) {
                try {
                    L.d(TAG, "onTaskExecute.onFail==>exception[" + SAFUtils.printObject(exception) + "]");
                    if (exception != null && "retry".equals(exception.getErrorCode())) {
                        throw new RuntimeException(exception);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(e.getMessage(), e);
                }
            }
        });
        // Always 0, so what onPostExecute does depends on whether response was set, not on this
        // value.
        return 0;
    }

    /**
     * post内容
     */
    protected JSONObject createPostBody(Object request) {
        JSONObject postBody = new JSONObject();
        // A null request yields an empty body. Otherwise the request must serialize to a JSON
        // object, since any other JSON value fails the cast.
        if (null != request) {
            postBody = (JSONObject) JSON.toJSON(request);
        }
        return postBody;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (result == null) {
            L.d(TAG, "onPostExecute.result[null]");
        } else {
            L.d(TAG, "onPostExecute.result[" + result + "]" + "httresponse[" + SAFUtils.printObject(response) + "]");
            // Both checks are needed: with result 0 but a null response, the isOkStatus call in
            // the two-argument overload would throw.
            if (result != null && result == 0 && response != null) {
                onPostExecute(response, result);
            } else {
                L.d(TAG, "onPostExecute.result is null or result != Constant.RESULT_SUCCESS]" + "httresponse[" + SAFUtils.printObject(response) + "]");
                // The exception argument is always null on this path; onFail is empty by default
                // and is overridden to react.
                onFail(null, response);
            }
        }
    }

    public void onFail(RestException exception, HttpResponse response) {

    }

    public void onPostExecute(HttpResponse response, Integer result) {
        // Posts only when isOkStatus holds; a non-OK response is neither posted nor passed to
        // onFail.
        if (response.isOkStatus()) {
            eventBus.post(response);
        }
    }

    public HttpResponse parserResponse(String jsonString) throws IOException {
        HttpResponse response = null;
        try {
            response = (HttpResponse) JSON.parseObject(jsonString, responseClass);
        } catch (Exception e) {
            e.printStackTrace();
            L.e("parserResponse is error", e);
        }
        return response;
    }
}
