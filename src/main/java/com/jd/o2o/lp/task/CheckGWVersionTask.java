/*
 * Asks the version-check endpoint (API version "1.0") through the SimpleGWAsyncTask base. On an OK
 * CheckVersionResponse it posts a CheckUpdateEvent carrying the response and the isShowToast flag.
 * Both failure paths show a toast only when isShowToast is true, so a background check stays
 * silent.
 */
package com.jd.o2o.lp.task;

import android.app.Activity;

import cn.zenrorio.saf.http.rest.RestException;

import com.jd.o2o.lp.app.SimpleGWAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.event.CheckUpdateEvent;
import com.jd.o2o.lp.domain.request.CheckVersionRequest;
import com.jd.o2o.lp.domain.request.CheckVersionResponse;
import com.jd.o2o.lp.utils.ToastUtils;

public class CheckGWVersionTask extends SimpleGWAsyncTask {
    /**
     * The one-argument constructor keeps this false. When it is true, both failure paths toast,
     * and the flag is also handed to listeners inside the event.
     */
    private boolean isShowToast = false;

    public CheckGWVersionTask(Activity context) {
        super(context, new CheckVersionRequest(),
                CheckVersionResponse.class, "1.0", APIConstant.SUBUPDATE_CHECK_VERSION);
        isShowToast = false;
    }

    public CheckGWVersionTask(Activity context, boolean isShowToast) {
        super(context, new CheckVersionRequest(),
                CheckVersionResponse.class, "1.0", APIConstant.SUBUPDATE_CHECK_VERSION);
        this.isShowToast = isShowToast;
    }

    @Override
    public void onPostExecute(HttpResponse response, Integer result) {
        // The instanceof test guards the cast below. An OK status on any other response type falls
        // into the failure branch.
        if (response.isOkStatus() && response instanceof CheckVersionResponse) {
            eventBus.post(new CheckUpdateEvent((CheckVersionResponse) response, isShowToast));
        } else {
            if (isShowToast) {
                ToastUtils.showLong(context, "检测失败");
            }
        }
    }

    @Override
    public void onFail(RestException exception, HttpResponse httpResponse) {
        super.onFail(exception, httpResponse);
        if (isShowToast) {
            ToastUtils.showLong(context, "检测失败");
        }
    }
}
