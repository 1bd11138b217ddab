/*
 * Gates grabbing an order on a per-session limit. grabOrder checks whether a GrabLimit is already
 * cached under grab_limit in the app session; if so checkGrabLimit decides at once, otherwise
 * GetGrabLimitTask is started with the same context, bus and order. Under the limit a
 * GrabOrderEvent is posted on the given EventBus; over it, the limit's message appears in a reused
 * static dialog.
 */
package com.jd.o2o.lp.utils;

import android.content.Context;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;

import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.GrabLimitResponse;
import com.jd.o2o.lp.domain.OrderDetailResponse;
import com.jd.o2o.lp.domain.event.GrabOrderEvent;
import com.jd.o2o.lp.task.GetGrabLimitTask;
import com.jd.o2o.lp.ui.dialog.CommonDialog;

public class GrabOrderUtil {

    private static CommonDialog dialog;
    private static LPApp app;

    public static void grabOrder(Context mContext, OrderDetailResponse.OrderData item, EventBus eventBus) {

        if (app == null) app = LPApp.getInstance();

        if (app.session.get("grab_limit") != null) {
            checkGrabLimit(mContext, item, eventBus);
        } else {
            AsyncTaskExecutor.executeAsyncTask(new GetGrabLimitTask(mContext, eventBus, item));
        }

    }

    public static void checkGrabLimit(Context mContext, OrderDetailResponse.OrderData item, EventBus eventBus) {
        if (app == null) app = LPApp.getInstance();
        // The cast expects a non-null GrabLimit in the session; underLimit reads its fields
        // without a null check.
        GrabLimitResponse.GrabLimit grabLimit = (GrabLimitResponse.GrabLimit) app.session.get("grab_limit");
        if (underLimit(grabLimit)) {//未超限制
            grabOrder(eventBus, item);
        } else {//超限制了
            showLimitDialog(mContext, grabLimit.message);//弹出提示框
        }
    }

    private static boolean underLimit(GrabLimitResponse.GrabLimit grabLimit) {
        if (app == null) app = LPApp.getInstance();
        boolean isUnderLimit = false;

        // A threshold of -1 means no limit.
        if (grabLimit.orderThresholds == -1) {
            isUnderLimit = true;
        } else {
            int alreadyGrabNum = 0;
            // A missing massion_count counts as zero grabs; with threshold 3, counts 0 to 2 pass
            // and 3 is refused.
            if(app.session.get("massion_count") != null){
                alreadyGrabNum = (Integer) app.session.get("massion_count");
            }
            if (alreadyGrabNum < grabLimit.orderThresholds) {
                isUnderLimit = true;
            }
        }

        return isUnderLimit;
    }

    private static void showLimitDialog(Context mContext, String content) {
        // A dialog still on screen is kept, with its earlier message, instead of being rebuilt.
        if (dialog == null || !dialog.isShowing()) {
            dialog = CommonDialog.create(mContext, "提示", content);
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Overload taking the bus first; it only wraps the order in an event and posts it.
     */
    private static void grabOrder(EventBus eventBus, OrderDetailResponse.OrderData order) {
        GrabOrderEvent event = new GrabOrderEvent(order);
        eventBus.post(event);
    }

}
