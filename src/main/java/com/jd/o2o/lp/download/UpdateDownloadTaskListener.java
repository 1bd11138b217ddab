/*
 * Handles the update download's callbacks in order: preDownload resets and shows the progress
 * dialog, updateProcess moves it to the task's percent, and finishDownload or errorDownload closes
 * it. On success the saved APK is opened with the package-archive MIME type. A missing file, a
 * missing installer or a download error shows a toast instead.
 */
package com.jd.o2o.lp.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import cn.zenrorio.saf.download.DownloadTask;
import cn.zenrorio.saf.download.DownloadTaskListener;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.utils.ToastUtils;

import java.io.File;

/**
 * App update download: shows the progress on the given dialog (if any) and, once the APK is saved,
 * hands it to the package installer.
 */
public class UpdateDownloadTaskListener extends DownloadTaskListener {

    private static final String TAG = "UpdateDownloadTaskListener";

    private ProgressDialog progressDialog;
    private Activity mContext;
    private String apkPath;

    public UpdateDownloadTaskListener(ProgressDialog progressDialog, Activity context, String apkPath) {
        this.progressDialog = progressDialog;
        this.mContext = context;
        this.apkPath = apkPath;
    }

    @Override
    public void preDownload(DownloadTask task) {
        if (progressDialog != null) {
            // A maximum of 100 lets the task's download percent be set directly as the progress
            // value.
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            // Checking isFinishing keeps the dialog from being attached to an activity that is
            // closing.
            if (!progressDialog.isShowing() && mContext != null && !mContext.isFinishing()) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void updateProcess(DownloadTask task) {
        if (progressDialog != null) {
            progressDialog.setProgress(task.getDownloadPercent());
        }
    }

    @Override
    public void finishDownload(DownloadTask task) {
        dismissProgress();
        // An explicit apkPath wins; the task's own file path is used only when apkPath is blank.
        String path = StringUtils.isNotBlank(apkPath) ? apkPath : task.getFilePath();
        File apk = new File(path);
        if (!apk.exists()) {
            L.e(TAG, "downloaded apk not found: " + path);
            ToastUtils.showLong(mContext, "下载失败，请重试");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the install screen start even from the fallback application context, which
        // is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The activity may already be gone after a long download; the app context can still start it.
            if (mContext != null) {
                mContext.startActivity(intent);
            } else {
                LPApp.getInstance().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            L.e("no installer for " + path, e);
            ToastUtils.showLong(mContext, "无法安装更新");
        }
    }

    @Override
    public void errorDownload(DownloadTask task, Throwable error) {
        dismissProgress();
        L.e("update download failed", error);
        ToastUtils.showLong(mContext, "下载失败，请重试");
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // dismiss is wrapped because it can throw if the dialog's window is already gone; the
            // error is only logged.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                L.e(TAG, e);
            }
        }
    }
}
