package com.jd.o2o.lp.task;

import android.app.Activity;
import android.content.Context;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.ShowRedPointEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.prefs.AppPrefs;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Asks the gateway whether the courier has messages newer than the last one seen (the marker the
 * message center and the pop-up poll store per user), keeps the answer in
 * User.currentUser().hasUnreadMsg and posts ShowRedPointEvent so the red dots follow it.
 */
public class UnReadMessageTask extends BaseAsyncTask<String, String[], Integer> {

    private static final String TAG = "UnReadMessageTask";

    private Activity mContext;
    private EventBus eventBus;
    private HttpResponse response;
    private boolean hasUnread;

    public UnReadMessageTask(Activity context, EventBus eventBus) {
        this.mContext = context;
        this.eventBus = eventBus;
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            Context context = mContext != null ? mContext : LPApp.getInstance();
            String userId = "" + User.currentUser().id;
            AppPrefs prefs = AppPrefs.get(context);

            JSONObject postBody = new JSONObject();
            postBody.put("deliveryManId", User.currentUser().id);
            postBody.put("lastMessageId", prefs.getLastMessageId(userId));
            postBody.put("lastSendTime", prefs.getLastSendTime(userId));

            LPHttpClient.request(APIConstant.GET_UNREAD_MESSAGE, postBody, eventBus, true, "1.0",
                    new LPHttpClient.ResponseHandle() {
                        @Override
                        public void onSuccess(String content, Map<String, List<String>> header) {
                            try {
                                response = RestUtil.parseAs(HttpResponse.class, content);
                                hasUnread = readFlag(JSON.parseObject(content).get("result"));
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                L.e(TAG, e);
                            }
                        }

                        @Override
                        public void onFail(RestException exception) {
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

    /**
     * The result is a flag; a count (more than 0 unread) is read the same way.
     */
    private static boolean readFlag(Object result) {
        if (result == null) {
            return false;
        }
        if (result instanceof Number) {
            return ((Number) result).doubleValue() > 0;
        }
        if (result instanceof String && StringUtils.isNumber((String) result)) {
            return Double.parseDouble(((String) result).trim()) > 0;
        }
        Boolean flag = TypeUtils.castToBoolean(result);
        return flag != null && flag;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isOk(result, response)) {
            User.currentUser().isUnReadMsg(hasUnread);
            if (eventBus != null) {
                eventBus.post(new ShowRedPointEvent());
            }
        }
    }
}
