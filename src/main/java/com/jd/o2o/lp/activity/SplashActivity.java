/*
 * Launch screen: it records the display size, fetches remote configuration and an RSA public key
 * in the background, offers an app update if one is needed, and then routes to the next screen.
 * GetCFGInfoTask fetches and parses the configuration. Its onPostExecute either stores the result
 * and passes it to checkUpdate, or falls back to the cached copy and calls loadingNext.
 * checkUpdate either calls doUpdateEvent, shows a confirm dialog, or moves on. onUpdateAppEvent,
 * delivered through the event bus, either starts the APK download or moves on. loadingNext is the
 * single exit that picks the next screen and finishes this activity.
 */
package com.jd.o2o.lp.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import cn.zenrorio.saf.download.DownloadManager;
import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.config.Constant;
import com.jd.o2o.lp.domain.CfgInfoResponse;
import com.jd.o2o.lp.domain.event.UpdateAppEvent;
import com.jd.o2o.lp.download.UpdateDownloadTaskListener;
import com.jd.o2o.lp.prefs.AppPrefs;
import com.jd.o2o.lp.task.GetGrabLimitTask;
import com.jd.o2o.lp.task.RsaPublicKeyTask;
import com.jd.o2o.lp.ui.dialog.CommonDialog;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 启动页面
 */
public class SplashActivity extends BaseActivity {

    /**
     * Written by the HTTP success callback inside GetCFGInfoTask and read in onPostExecute; null
     * means no configuration was parsed.
     */
    private CfgInfoResponse cfgInfoResponse;
    /**
     * Kept as a field so checkUpdate builds the update dialog only once and the cancel handler can
     * dismiss it.
     */
    private CommonDialog dialog;
    /**
     * Handed to UpdateDownloadTaskListener, which receives the download progress for this bar.
     */
    private ProgressDialog pBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initData();
    }

    private void initData() {
        // Screen size and density are copied into static Constant fields so other screens can read
        // them. After that, both network tasks are started without waiting for each other.
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
        L.i("device screen: " + width + "*" + height + " desity: " + density);
        Constant.height = height;
        Constant.width = width;
        Constant.density = density;

        GetCFGInfoTask getCFGInfoTask = new GetCFGInfoTask();
        AsyncTaskExecutor.executeAsyncTask(getCFGInfoTask);
        AsyncTaskExecutor.executeAsyncTask(new RsaPublicKeyTask(mContext, eventBus));
    }

    private void loadingNext() {
        // The 500 ms delay keeps the splash visible before routing. finish() takes the splash off
        // the back stack.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String uri;
                Bundle bundle = new Bundle();
                // A null last version (first run) or one that differs from app.version leads to
                // "lp/learn". A matching version with a non-blank token and logout status 1 leads
                // to "lp/main", flagged as REGISTER_LOGIN, and also starts GetGrabLimitTask. Any
                // other case leads to "lp/login".
                if (appPrefs.getLastVersion() == null) {
                    uri = "lp/learn";
                } else if (appPrefs.getLastVersion().equals(app.version)) {
                    if (StringUtils.isNotBlank(AppPrefs.get(SplashActivity.this).getUserToken()) && appPrefs.getLogoutStatus() == 1) {
                        AsyncTaskExecutor.executeAsyncTask(new GetGrabLimitTask());
                        uri = "lp/main";
                        bundle.putInt("registerType", Constant.REGISTER_LOGIN);
                    } else {
                        uri = "lp/login";
                    }
                } else {
                    uri = "lp/learn";
                }
                router.open(uri, SplashActivity.this, bundle);
                finish();
            }
        }, 500);
    }

    @Subscribe
    public void onUpdateAppEvent(UpdateAppEvent event) {
        // A download starts only when a URL is present and the network is up; otherwise startup
        // continues as if there were no update.
        if (StringUtils.isNotBlank(event.url) && SAFUtils.checkNetworkStatus(mContext)) {
            String url = event.url;
            String path = Environment.getExternalStorageDirectory().getPath() + "/lp/";
            // The millisecond timestamp gives each download its own name, for example
            // LP1700000000000.apk under /lp/ on external storage.
            String fileName = "LP" + System.currentTimeMillis() + ".apk";
            String apkPathUrl = path + fileName;
            pBar = new ProgressDialog(mContext);
            pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pBar.setTitle("正在下载");
            DownloadManager.getInstance(app).startDownload(url, path, fileName, new UpdateDownloadTaskListener(pBar, mContext, apkPathUrl));
        } else {
            loadingNext();
        }

    }

    /**
     * 更新版本
     *
     * @param cfgInfoResponse
     */
    public void checkUpdate(final CfgInfoResponse cfgInfoResponse) {
        // Versions are compared by plain string equality, so any server version that differs,
        // older or newer, counts as a candidate update.
        String serverVersion = cfgInfoResponse.result.updateInfo.appVersion;
        String clientVersion = app.clientVersion;
        if (!clientVersion.equals(serverVersion)) {
            // A forced update skips the dialog and goes straight to doUpdateEvent. An optional
            // update asks first, and cancelling continues startup.
            if (cfgInfoResponse.result.updateInfo.isUpdated && cfgInfoResponse.result.updateInfo.isForcedUpdated) {
                doUpdateEvent(cfgInfoResponse.result.updateInfo.apkURL);
            } else if (cfgInfoResponse.result.updateInfo.isUpdated) {
                if (dialog == null) {
                    dialog = CommonDialog.create(mContext, "软件更新", cfgInfoResponse.result.updateInfo.appUpdateDescription);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    doUpdateEvent(cfgInfoResponse.result.updateInfo.apkURL);
                                }
                            }).
                                    setNegativeButton("取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                            loadingNext();
                                        }
                                    });
                    dialog.show();
                }
            } else {// 不需要更新
                loadingNext();
            }
        } else {
            loadingNext();
        }
    }

    /**
     * 获取配置信息
     */
    class GetCFGInfoTask extends BaseAsyncTask<String, String[], Integer> {

        @Override
        protected Integer onExecute(String... params) {
            try {
                UrlBuilder builder = new UrlBuilder(APIConstant.CFG_INFO_URL);
                builder = AppUtils.getUrlBuilder(builder);
                builder.parameter("apiVersion", "1.1");
                String urlString = builder.buildUrl();
                RestClient.get(urlString, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> headers) {
                        try {

                            cfgInfoResponse = RestUtil.parseAs(CfgInfoResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException error) {

                    }
                });
                if (cfgInfoResponse == null) throw new IOException();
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
            // On success, the stale Constant configuration data is cleared before the new response
            // is stored in the session and in prefs, then the update check runs. On failure, any
            // cached configuration from prefs is put back into the session so startup can still
            // route.
            if (isOk(result, cfgInfoResponse)) {
                Constant.clearCfgInfoData();
                app.session.put("cfgInfo", cfgInfoResponse);
                appPrefs.setCFGInfo(cfgInfoResponse);
                checkUpdate(cfgInfoResponse);
            } else {
                if (appPrefs.getCFGInfo() != null) {
                    app.session.put("cfgInfo", appPrefs.getCFGInfo());
                }
                loadingNext();
            }
        }
    }

}
