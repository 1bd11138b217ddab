/*
 * Prepares the SDK when the app starts: it records the app in the push app database, resets the
 * stored registration id when the SDK version code goes up, and hands the context to JdPushLog.
 * init is synchronized, so two threads cannot run these steps at the same time.
 */
package com.weltetia.cloud.jdpush.datahandle;

import android.content.Context;
import android.widget.Toast;

import com.weltetia.cloud.jdpush.constant.Constants;
import com.weltetia.cloud.jdpush.db.PushAppDbUtil;
import com.weltetia.cloud.jdpush.entity.PushApp;
import com.weltetia.cloud.jdpush.log.Log;
import com.weltetia.cloud.jdpush.util.CommonUtil;
import com.weltetia.cloud.jdpush.util.JdPushLog;
import com.weltetia.cloud.jdpush.util.SPUtil;

public class InitPushSdk {
    private static final String TAG = InitPushSdk.class.getSimpleName();
    /**
     * Runs initApp before checkSDKVersion, and sets JdPushLog.context last.
     */
    public synchronized static void init(Context context){
        Log.i(TAG, "init SDK");
        initApp(context);
        checkSDKVersion(context);
        JdPushLog.context = context;
    }

    private static void initApp(Context context){
        PushApp pushApp = new PushApp();
        try{
            // If the manifest meta-data is missing, appID is null and toString() throws; the catch
            // shows a toast and the record is saved without an appkey.
            Object appID = CommonUtil.getMetaData(context, Constants.DataKey.JD_CLOUD_APP_ID_KEY);
            pushApp.setAppkey(appID.toString());
        }catch (Exception e){
            Toast.makeText(context, "没有配置京东云推送的AppID", Toast.LENGTH_SHORT).show();
        }
        // The package name is always set, so the database row is updated even when no AppID is
        // configured.
        pushApp.setPackageName(CommonUtil.getPackageName(context));
        PushAppDbUtil dbUtil = new PushAppDbUtil(context);
        dbUtil.updateItem(pushApp);

    }

    /**
     * A stored version defaults to 0, so on first run 0 < 1 and the branch runs once; after that
     * the stored 1 is not less than 1 and nothing changes.
     */
    public static void checkSDKVersion(Context context){
        int version = SPUtil.getInt(context, Constants.DataKey.JD_CLOUD_SDK_VERSION_KEY, 0);
        Log.d(TAG, "check SDK Version =" + version);
        if(version < Constants.Config.JD_CLOUD_SDK_VERSION_CODE){
            Log.d(TAG, "check SDK, update new version");
            // An empty registration id sets up a fresh registration under the new SDK version.
            SPUtil.putString(context, Constants.DataKey.JD_PUSH_REGIST_ID, "");
            SPUtil.putInt(context, Constants.DataKey.JD_CLOUD_SDK_VERSION_KEY, Constants.Config.JD_CLOUD_SDK_VERSION_CODE);
        }
    }
}
