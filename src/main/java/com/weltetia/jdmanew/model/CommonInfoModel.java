package com.weltetia.jdmanew.model;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.weltetia.jdmanew.JDMaUtils;
import com.weltetia.jdmanew.common.utils.MaCommonUtil;
import com.weltetia.jdmanew.common.utils.NetUtils;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The part every report shares: the app's init info (MaInitCommonInfo) and the device, network and
 * SDK details, given as the top-level object of an upload whose "data" array holds the records.
 */
public class CommonInfoModel {
    private static final String LOG_TAG = CommonInfoModel.class.getSimpleName();

    private static CommonInfoModel sInstance;

    private final Context mContext;
    private MaInitCommonInfo mInitInfo;

    private CommonInfoModel(Context context, MaInitCommonInfo initInfo) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mInitInfo = initInfo;
    }

    /**
     * Process-wide instance; a non-null init info replaces the one held, so a service bound again
     * with new info reports it.
     */
    public static synchronized CommonInfoModel getInstance(Context context, MaInitCommonInfo initInfo) {
        if (sInstance == null) {
            sInstance = new CommonInfoModel(context, initInfo);
        } else if (initInfo != null) {
            sInstance.mInitInfo = initInfo;
        }
        return sInstance;
    }

    /**
     * Returns a new object on every call, since callers add the "data" array to it. bussinessType is
     * 0 (exception) or 1 (statistic); method names the report kind ("bp.report" for statistics).
     */
    public JSONObject dataToJson(Context context, int bussinessType, String method) {
        Context ctx = context != null ? context : mContext;
        JSONObject json = new JSONObject();
        try {
            MaInitCommonInfo info = mInitInfo;
            if (info != null) {
                // Extra entries first, so the named fields below cannot be overwritten by them.
                if (info.map != null) {
                    for (Map.Entry<String, String> entry : info.map.entrySet()) {
                        if (entry.getKey() != null) {
                            json.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                        }
                    }
                }
                json.put("uuid", nonNull(info.uuid));
                json.put("siteId", nonNull(info.siteId));
                json.put("osPlant", nonNull(info.osPlant));
                json.put("appVersion", nonNull(info.appVersion));
                json.put("appVersionC", nonNull(info.appVersionC));
                json.put("appBuild", nonNull(info.appBuild));
                json.put("channelInfo", nonNull(info.channelInfo));
                json.put("itemId", nonNull(info.itemId));
            }
            json.put("type", bussinessType);
            json.put("method", nonNull(method));
            json.put("sdkVersion", MaCommonUtil.SDK_VERSION);
            json.put("osVersion", spilitSubString(Build.VERSION.RELEASE, 12));
            json.put("brand", spilitSubString(Build.MANUFACTURER, 30));
            json.put("model", spilitSubString(Build.MODEL, 30));
            if (ctx != null) {
                DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
                json.put("screen", dm.widthPixels + "*" + dm.heightPixels);
                json.put("netType", NetUtils.getNetworkType(ctx));
            }
            json.put("ip", JDMaUtils.getIPAddress());
            json.put("reportTime", MaCommonUtil.getCurrentMicrosecond());
        } catch (JSONException e) {
            // Only a NaN or infinite number makes put fail; what was added so far is kept.
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "dataToJson: " + e);
        }
        return json;
    }

    /**
     * The user name as a lower-case hex SHA-256 digest of its UTF-8 bytes, so the same user always
     * maps to the same id without the name itself being sent; "" for a null or empty name.
     */
    public static String getEncryptLoginUserName(String loginUserName) {
        if (loginUserName == null || loginUserName.length() == 0) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(loginUserName.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            MaCommonUtil.MaCommonUtilLog(LOG_TAG, "getEncryptLoginUserName: " + e);
            return "";
        }
    }

    /**
     * The first maxLength characters of str (all of it when shorter); "" for null.
     */
    public static String spilitSubString(String str, int maxLength) {
        if (str == null) {
            return "";
        }
        return str.length() > maxLength ? str.substring(0, Math.max(0, maxLength)) : str;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
