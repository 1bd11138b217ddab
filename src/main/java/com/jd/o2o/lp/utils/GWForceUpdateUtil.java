/*
 * Drives two app-update prompts that share a set of static fields. onGWForceUpdate answers a
 * forced-update event with a check-or-exit dialog and uploads the event content as a log.
 * checkUpdate turns a version-check response into an update dialog, a toast or an error log line.
 * Accepting an update calls onUpdateApp, which starts an APK download and hands a progress dialog
 * to the download listener. The static app field is assigned only in checkUpdate and read in
 * onUpdateApp, so onUpdateApp relies on checkUpdate having run first; clear() drops the held
 * dialog and progress bar.
 */
package com.jd.o2o.lp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;

import cn.zenrorio.saf.download.DownloadManager;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.domain.event.CheckUpdateEvent;
import com.jd.o2o.lp.domain.event.GWForceUpdateEvent;
import com.jd.o2o.lp.domain.request.CheckVersionResponse;
import com.jd.o2o.lp.download.UpdateDownloadTaskListener;
import com.jd.o2o.lp.task.CheckGWVersionTask;
import com.jd.o2o.lp.task.UploadExceptionLogTask;
import com.jd.o2o.lp.ui.dialog.CommonDialog;

public abstract class GWForceUpdateUtil {

    /**
     * Application instance assigned in checkUpdate and passed to DownloadManager.getInstance in
     * onUpdateApp.
     */
    private static LPApp app;
    private static Activity mContext;
    /**
     * Last update dialog built by checkUpdate; its click handlers dismiss it through this field,
     * and clear() nulls it.
     */
    private static CommonDialog dialog;
    private static ProgressDialog pBar;

    /**
     * A null activity returns at once, so neither the dialog nor the log upload happens.
     */
    public static void onGWForceUpdate(final Activity thisActivity, final GWForceUpdateEvent event) {
        if (null == thisActivity) {
            return;
        }

        mContext = thisActivity;

        // Dialog creation and show are posted to the activity's UI thread; the log upload below is
        // started without waiting for them.
        thisActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                /**
                 * 当前版本不是最新版本
                 */
                CommonDialog.create(thisActivity, "提示", event.msg)
                        .setPositiveButton("检测升级", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts a fresh version check; the dialog itself is not dismissed
                                // here.
                                AsyncTaskExecutor.executeAsyncTask(new CheckGWVersionTask(thisActivity));
                            }

                        })
                        .setNegativeButton("退出", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ends the whole process rather than only this activity.
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .show();
            }
        });

        // Runs on every call with a non-null activity, whichever button the user later taps.
        AsyncTaskExecutor.executeAsyncTask(new UploadExceptionLogTask("GWForceUpdate=" + event.content));

    }

    public static void checkUpdate(CheckUpdateEvent event, final Activity context) {
        app = LPApp.getInstance();

        final CheckVersionResponse response = event.response;
        // Defaults to true, so a null response or null result counts as already up to date and
        // only the optional toast appears.
        boolean isNewestVersion = true;
        if (null != response && null != response.result) {
            isNewestVersion = response.result.newest;
        }

        if (!isNewestVersion) {
            if (response.result != null && !StringUtils.isBlank(response.result.newestDownloadUrl)) {

                String msg = response.result.updateMessage;
                // Forced updates label the negative button as exit, optional ones as cancel.
                String s = response.result.forceUpdate ? "退出" : "取消";

                dialog = CommonDialog.create(context, "软件更新", msg);
                // Touching outside must not close it, so the user has to pick one of the two
                // buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        onUpdateApp(response.result.newestDownloadUrl, context);
                    }
                }).setNegativeButton(s, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // For a forced update the activity is finished and the process killed;
                        // otherwise only the dialog closes.
                        if (response.result.forceUpdate) {
                            if (context != null && context instanceof Activity) {
                                context.finish();
                            }
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();

            } else {
                // An outdated version with a blank download URL ends here with an optional failure
                // toast and an error log instead of a dialog.
                if (event.isShowToast) {
                    ToastUtils.showLong(context, "检测失败");
                }
                L.e("APK URL 为空");
            }

        } else {
            if (event.isShowToast) {
                ToastUtils.showLong(context, "已是最新版本");
            }
        }

    }

    public static void onUpdateApp(String url, Activity context) {

        // Needs both a non-blank URL and an available network; otherwise only the weak-network
        // toast is shown.
        if (StringUtils.isNotBlank(url) && SAFUtils.checkNetworkStatus(context)) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/lp/";
            // The name is LP plus the current millisecond count plus .apk, so each download gets
            // its own file under external storage /lp/.
            String fileName = "LP" + System.currentTimeMillis() + ".apk";
            String apkPathUrl = path + fileName;
            // Created and configured here but not shown; it goes to UpdateDownloadTaskListener
            // together with the full APK path.
            pBar = new ProgressDialog(context);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setTitle("正在下载");
            DownloadManager.getInstance(app)
                    .startDownload(
                            url,
                            path,
                            fileName,
                            new UpdateDownloadTaskListener(pBar, context, apkPathUrl));
        } else {
            ToastUtils.showLong(context, "网络不给力");
        }
    }


    /**
     * Releases the static dialog references; app stays set.
     */
    public static void clear() {
        dialog = null;
        pBar = null;
    }
}
