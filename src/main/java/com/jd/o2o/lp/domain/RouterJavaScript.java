/*
 * Bridge exposed to a web page through the Android JavaScript interface: the page reports a status
 * code, and the bridge opens the matching native screen through the Router, then closes the
 * hosting activity. isFromRegist is passed on only to the profile screen.
 */
package com.jd.o2o.lp.domain;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.route.Router;

import com.jd.o2o.lp.utils.ToastUtils;

public class RouterJavaScript {

    private Activity context;
    protected Router router;
    private boolean isFromRegist = false;

    public RouterJavaScript(Activity context, Router router,boolean isFromRegist) {
        this.context = context;
        this.router = router;
        this.isFromRegist = isFromRegist;
    }

    /**
     * Callable from page script because of the annotation. Codes "1", "4" and any unrecognised
     * value all open lp/main with registerType 0, "3" opens lp/main with registerType 1, and only
     * "2" opens lp/person_info.
     */
    @JavascriptInterface
    public void redirectUrl(String code) {
        /**
         * 1:通过
         * 2:未培训
         * 3:已经培训
         * 4:快递员
         **/
        ToastUtils.showShort(context, code);
        if (code.equals("1")) {
            L.i("审核通过");
            Bundle extras = new Bundle();
            extras.putInt("registerType", 0);
            router.open("lp/main", context, extras);
            ToastUtils.showShort(context, "绑定京东钱包成功，马上开始抢单!");
        } else if (code.equals("2")) {
            L.i("审核第一关未培训");
            Bundle extras = new Bundle();
            extras.putBoolean("isFromLesson", false);
            extras.putBoolean("isFromRegist",isFromRegist);
            router.open("lp/person_info", context, extras);
            ToastUtils.showShort(context, "绑定京东钱包成功，马上完善资料!");
        } else if (code.equals("3")) {
            L.i("审核第一关已经培训");
            Bundle extras = new Bundle();
            extras.putInt("registerType", 1);
            router.open("lp/main", context, extras);
            ToastUtils.showShort(context, "绑定京东钱包成功，马上完成第一关!");
        } else if (code.equals("4")) {
            Bundle extras = new Bundle();
            extras.putInt("registerType", 0);
            router.open("lp/main", context, extras);
            ToastUtils.showShort(context, "绑定京东钱包成功，马上开始抢单!");
        } else {
            Bundle extras = new Bundle();
            extras.putInt("registerType", 0);
            router.open("lp/main", context, extras);
            ToastUtils.showShort(context, "绑定京东钱包成功，马上开始抢单!");
        }

        // Runs after every branch, so the hosting activity closes once the next screen has been
        // requested.
        context.finish();
    }
}
