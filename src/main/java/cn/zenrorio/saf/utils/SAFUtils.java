package cn.zenrorio.saf.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;

/**
 * Device, network, screen-unit and debugging helpers.
 */
public class SAFUtils {

    /** Bounding box of China (mainland, Hainan, Taiwan included), in degrees. */
    private static final double CHINA_MIN_LATITUDE = 3.86;
    /**
     * The bounds are inclusive. The box also takes in parts of neighbouring countries, so a true
     * result is only a rough match.
     */
    private static final double CHINA_MAX_LATITUDE = 53.56;
    private static final double CHINA_MIN_LONGITUDE = 73.66;
    private static final double CHINA_MAX_LONGITUDE = 135.05;

    private SAFUtils() {
    }

    /**
     * Renders an object as JSON text for logs; strings are returned as they are, null as "null".
     * Never throws: an object fastjson cannot serialize falls back to String.valueOf.
     */
    public static String printObject(Object object) {
        if (object == null) {
            return "null";
        }
        // Text is returned as it is, so strings are not wrapped in JSON quotes.
        if (object instanceof CharSequence) {
            return object.toString();
        }
        try {
            return JSON.toJSONString(object);
        } catch (Throwable t) {
            try {
                return String.valueOf(object);
            } catch (Throwable ignored) {
                // toString itself may throw. The class name is the last fallback.
                return object.getClass().getName();
            }
        }
    }

    /**
     * @return true when an active network is connected
     */
    public static boolean checkNetworkStatus(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return true when the active connected network is WiFi
     */
    public static boolean isWiFiActive(Context context) {
        NetworkInfo info = activeNetwork(context);
        // The connected check comes first, so a WiFi network that is still connecting gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network.
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            // e.g. a missing ACCESS_NETWORK_STATE permission
            return null;
        }
    }

    /**
     * Hides the soft keyboard shown for any of the views.
     */
    public static void hideSoftInputFromWindow(Context context, View... views) {
        // A null context or view array does nothing; null entries are skipped below.
        if (context == null || views == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                // Every view's window token is tried, so passing all the fields of a form hides
                // the keyboard whichever one has focus.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * The context must not be null.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds non-negative values: 3dp at density 1.5 is 4.5 + 0.5,
        // giving 5px. Negative values round toward zero: -3dp gives -4.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // 5px at density 3 is 1.67 + 0.5, truncated to 2dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * @return true when external storage is mounted read-write
     */
    public static boolean hasSdcard() {
        // A read-only mount reports MEDIA_MOUNTED_READ_ONLY and so gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isHoneycombOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isICSOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Rough check that a position lies in China, by its bounding box
     * (latitude 3.86..53.56 N, longitude 73.66..135.05 E); (0,0) and other invalid fixes fail.
     */
    public static boolean positionInChina(double latitude, double longitude) {
        // NaN fails every comparison, so a NaN coordinate gives false.
        return latitude >= CHINA_MIN_LATITUDE && latitude <= CHINA_MAX_LATITUDE
                && longitude >= CHINA_MIN_LONGITUDE && longitude <= CHINA_MAX_LONGITUDE;
    }
}
