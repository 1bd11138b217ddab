/*
 * Loads the delivery man's star level and score total and publishes them as a StarBarStatusEvent.
 * onExecute posts the user id through LPHttpClient (API version "1.0"), logs the raw body, and
 * parses it into a ScoreAndLevelResponse. No parsed response yields -2, while any other exception
 * yields -1. onPostExecute maps the returned level name to a numeric star value using the
 * StarLevel constants and posts it with scoreTotal.
 */
package com.jd.o2o.lp.task;

import android.content.Context;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.log.L;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.ScoreAndLevelResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.StarBarStatusEvent;
import com.jd.o2o.lp.http.LPHttpClient;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GetStarAndScoreTask extends
        BaseAsyncTask<String, String[], Integer> {

    private ScoreAndLevelResponse response;
    private EventBus eventBus;
    private Context mContext;

    public GetStarAndScoreTask(Context context, EventBus eventBus) {
        super();
        this.eventBus = eventBus;
        mContext = context;
    }

    @Override
    protected Integer onExecute(String... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("deliveryManId", User.currentUser().id);

            LPHttpClient.request(APIConstant.GET_STARSCORE_AND_LEVEL,json,eventBus,false,"1.0",new LPHttpClient.ResponseHandle() {

                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        // The whole response body is logged at error level before it is parsed.
                        L.e(content);
                        response = RestUtil.parseAs(
                                ScoreAndLevelResponse.class,
                                content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestException exception) {

                }
            });

            // A failed call or parse error leaves response null here, which the IOException catch
            // turns into -2.
            if (response == null) {
                throw new IOException();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -2;
        } catch (Exception e) {
            // Unexpected exceptions return -1 here rather than -2. This keeps them apart from the
            // case where no response was parsed.
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isOk(result, response)) {
            if (response.result != null) {
                // level stays 0 when levelNo matches none of LEVEL_0 to LEVEL_5, including a null
                // levelNo, because each comparison calls equals on the constant's name. For
                // example, a levelNo equal to LEVEL_3's name yields LEVEL_3's score.
                int level = 0;
                String levelNo = response.result.levelNo;
                if (ScoreAndLevelResponse.StarLevel.LEVEL_0.getLevelName().equals(levelNo)) {
                    level = ScoreAndLevelResponse.StarLevel.LEVEL_0.getLevelScore();
                } else if (ScoreAndLevelResponse.StarLevel.LEVEL_1.getLevelName().equals(levelNo)) {
                    level = ScoreAndLevelResponse.StarLevel.LEVEL_1.getLevelScore();
                } else if (ScoreAndLevelResponse.StarLevel.LEVEL_2.getLevelName().equals(levelNo)) {
                    level = ScoreAndLevelResponse.StarLevel.LEVEL_2.getLevelScore();
                } else if (ScoreAndLevelResponse.StarLevel.LEVEL_3.getLevelName().equals(levelNo)) {
                    level = ScoreAndLevelResponse.StarLevel.LEVEL_3.getLevelScore();
                } else if (ScoreAndLevelResponse.StarLevel.LEVEL_4.getLevelName().equals(levelNo)) {
                    level = ScoreAndLevelResponse.StarLevel.LEVEL_4.getLevelScore();
                } else if (ScoreAndLevelResponse.StarLevel.LEVEL_5.getLevelName().equals(levelNo)) {
                    level = ScoreAndLevelResponse.StarLevel.LEVEL_5.getLevelScore();
                }
                StarBarStatusEvent event = new StarBarStatusEvent(level, response.result.scoreTotal);
                // eventBus is not null-checked here, so a null bus would throw once a result
                // arrives.
                eventBus.post(event);
            }
        }
    }

}
