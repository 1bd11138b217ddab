/*
 * Shows centered SuperToast messages with a dark info icon on the left, from a resource ID or a
 * string. The long variants pass 3500 and the short ones 2000 as the duration.
 */
package com.jd.o2o.lp.utils;

import android.app.Activity;
import android.view.Gravity;

import cn.zenrorio.saf.log.L;

import com.github.johnpersano.supertoasts.SuperToast;

public class ToastUtils {

    private static final String TAG = "ToastUtils";

    /**
     * 统一管理Toast提示工具类
     *
     * @param resId    所需要显示的内容的资源ID
     * @param duration 显示时长
     */
    public static void showToast(final Activity activity, int resId, final int duration) {
        // A null activity or a non-positive resource ID is only logged, so no toast appears.
        if (null == activity || resId <= 0) {
            L.d(TAG, "activity is null or  resId <= 0");
        } else {
            showToast(activity, activity.getString(resId), duration);
        }

    }

    public static void showToast(final Activity activity, final String strMsg, final int duration) {

        // A null activity is only logged.
        if (null == activity) {
            L.d(TAG, "activity is null or  resId <= 0");
        } else {
            // The toast is built on the calling thread, and only show() is posted through
            // runOnUiThread, so the display always runs on the UI thread.
            final SuperToast superToast = new SuperToast(activity);
            superToast.setDuration(duration);
            superToast.setText(strMsg);
            superToast.setGravity(Gravity.CENTER, 0, 0);

            superToast.setIcon(SuperToast.Icon.Dark.INFO, SuperToast.IconPosition.LEFT);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    superToast.show();
                }
            });
        }
    }


    public static void showLong(Activity activity, int resId) {
        showToast(activity, resId, 3500);
    }

    public static void showShort(Activity activity, int resId) {
        showToast(activity, resId, 2000);
    }

    public static void showLong(Activity activity, String strMsg) {
        showToast(activity, strMsg, 3500);
    }

    public static void showShort(Activity activity, String strMsg) {
        showToast(activity, strMsg, 2000);
    }
}
