/*
 * Static helpers for the app. Most of them prepare network requests: they add client identity to a
 * UrlBuilder and sign a JSON body. The gateway scheme serializes the body once, then sets a
 * signKey computed in Java for test builds or through an ISetSignKey callback otherwise. The plain
 * scheme signs the body with Md5Encrypt.getMd5 and does not add the body. Other helpers read the
 * current location from the app session key "gps_cur_location", format distances, draw QR codes,
 * move bitmaps between files, CustomSignRecode records and Base64, and format numbers. Shared
 * static state (dialog, mLocation, lastClickTime and the QR size) lives for the whole process, so
 * every caller sees the same values.
 */
package com.jd.o2o.lp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.JodaUtils;
import cn.zenrorio.saf.utils.NetworkUtils;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jd.o2o.lp.activity.R;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.db.CustomSignRecode;
import com.jd.o2o.lp.ui.dialog.CommonDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;

public class AppUtils {
    private final static String TAG = "AppUtils";
    /**
     * The one prompt dialog held at a time; prompt dismisses it before replacing it.
     */
    private static CommonDialog dialog;
    /**
     * Overwritten from the session on every getDistance call.
     */
    private static BDLocation mLocation;
    /**
     * Defaults only; the static block below replaces both before any method can run.
     */
    private static int QR_WIDTH = 200;
    private static int QR_HEIGHT = 200;

    static {
        // Runs once, when the class is first used, so LPApp.getInstance() must already return the
        // application; every createQRImage call then uses these sizes.
        QR_WIDTH = SAFUtils.dip2px(LPApp.getInstance(), LPApp.getInstance().getResources().getDimension(R.dimen.qrcode_width));
        QR_HEIGHT = SAFUtils.dip2px(LPApp.getInstance(), LPApp.getInstance().getResources().getDimension(R.dimen.qrcode_height));
        ;
    }

    /**
     * Adds clientOs, clientVersion and channel as query parameters and returns the same builder
     * for chaining; a null builder gives null.
     */
    public static UrlBuilder getUrlBuilder(UrlBuilder builder) {
        if (builder == null) {
            return null;
        }
        final LPApp app = LPApp.getInstance();

        builder.parameter("clientOs", app.clientOs)
                .parameter("clientVersion", app.clientVersion)
                .parameter("channel", LPApp.channel);
        return builder;
    }

    /**
     * Puts channel, clientOS and clientVersion into the caller's postBody, which the method
     * changes in place. It then serializes that body once, and the same string becomes both the
     * body parameter and the input to the signature, so the two match. Any exception is only
     * printed, and the builder comes back possibly without signKey or body. Fields added to
     * postBody after this call are neither sent nor signed, so addGWBody must run first.
     */
    public static UrlBuilder getGWUrlBuilder(final UrlBuilder builder, JSONObject postBody, String apiVersion, boolean isEncodeBody) {

        try {
            final LPApp app = LPApp.getInstance();
            postBody.put("channel", LPApp.channel);
            postBody.put("clientOS", app.clientOs);
            postBody.put("clientVersion", app.clientVersion);

            // The serialization comes after the three puts, so those fields are included in both
            // the body and the signature.
            final String bodyStr = JSON.toJSONString(postBody);
            builder.parameter("apiVersion", apiVersion);
            if (LPApp.isTest) {
                builder.parameter("signKey", Md5Encrypt.getInstance().getGWMd5(
                        postBody));
            } else {
                // In non-test builds, getJsonStr supplies the serialized body and the signature
                // reaches the builder only through setSignKey.
                Md5Encrypt.getInstance().getGWMd5ByC(
                        new ISetSignKey() {
                            @Override
                            public void setSignKey(String signKey) {
                                builder.parameter("signKey", signKey);
                            }

                            @Override
                            public String getJsonStr() {
                                return bodyStr;
                            }
                        });
            }
            L.d(TAG, bodyStr);
            // isEncodeBody is passed straight to UrlBuilder; the three-argument overload always
            // passes true.
            builder.parameter("body", bodyStr, isEncodeBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * The one-element array lets the anonymous callback write a result that the enclosing method
     * can return. The result stays "" if setSignKey has not run by the time getGWMd5ByC returns,
     * or if it throws IOException.
     */
    public static String md5ByC(final String bodyStr) {
        final String[] md5StrArray = {""};
        try {
            Md5Encrypt.getInstance().getGWMd5ByC(
                    new ISetSignKey() {
                        @Override
                        public void setSignKey(String signKey) {
                            md5StrArray[0] = signKey;
                        }

                        @Override
                        public String getJsonStr() {
                            return bodyStr;
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            L.e(TAG, e);
        }
        return md5StrArray[0];
    }

    /**
     * Enriches and returns the same postBody object. It adds the session location when one is
     * stored, and cityId from User.currentUser() when isUserCityId is true. It always adds
     * clientMode, clientUniqueNo, downloadChannel and the key "ipAdress" with its spelling as
     * sent.
     */
    public static JSONObject addGWBody(JSONObject postBody, boolean isUserCityId) {
        final LPApp app = LPApp.getInstance();
        if (app.session.get("gps_cur_location") != null) {
            // The session value must be a BDLocation; anything else throws ClassCastException,
            // which is not caught here.
            BDLocation location = (BDLocation) app.session.get("gps_cur_location");
            if (location != null) {
                postBody.put("longitude", location.getLongitude());
                postBody.put("latitude", location.getLatitude());
            }
        }
        if (isUserCityId) {
            postBody.put("cityId", User.currentUser().cityId);
        }
        postBody.put("clientMode", app.mobileType);
        postBody.put("clientUniqueNo", app.deviceid);
        postBody.put("downloadChannel", LPApp.channel);
        postBody.put("ipAdress", NetworkUtils.getIpAddress());
        return postBody;
    }

    public static UrlBuilder getGWUrlBuilder(UrlBuilder builder, JSONObject postBody, String apiVersion) {
        // Adds the gateway identity parameters first, then the body and signature with URL
        // encoding on. A null builder ends with null returned, because the exception is caught
        // inside the four-argument overload.
        return getGWUrlBuilder(getGWUrlBuilder(builder), postBody, apiVersion, true);
    }

    /**
     * Adds platCode, appVersion, deviceId and appName as query parameters; a null builder gives
     * null.
     */
    public static UrlBuilder getGWUrlBuilder(UrlBuilder builder) {
        if (builder == null) {
            return null;
        }
        final LPApp app = LPApp.getInstance();
        builder.parameter("platCode", app.clientOs)
                .parameter("appVersion", app.clientVersion)
                .parameter("deviceId", app.deviceid)
                .parameter("appName", "zhongbao");
        return builder;
    }

    /**
     * Signs postBody with getMd5 and adds only signKey, not the body. Only IOException is caught,
     * so builder must not be null.
     */
    public static UrlBuilder getUrlBuilder(UrlBuilder builder, JSONObject postBody) {
        try {
            builder = getUrlBuilder(builder);
            builder.parameter("signKey", Md5Encrypt.getInstance().getMd5(
                    postBody));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Adds location, device and channel fields to postBody before signing, so the signKey covers
     * them. It then adds the common client parameters, signKey and apiVersion. As in the
     * two-argument overload, only IOException is caught.
     */
    public static UrlBuilder getUrlBuilder(UrlBuilder builder, JSONObject postBody, String apiVersion) {
        try {
            final LPApp app = LPApp.getInstance();
            if (app.session.get("gps_cur_location") != null) {
                BDLocation location = (BDLocation) app.session.get("gps_cur_location");
                if (location != null) {
                    postBody.put("longitude", location.getLongitude());
                    postBody.put("latitude", location.getLatitude());
                }
            }
            postBody.put("clientMode", app.mobileType);
            postBody.put("clientUniqueNo", app.deviceid);
            postBody.put("downloadChannel", LPApp.channel);
            postBody.put("ipAdress", NetworkUtils.getIpAddress());
            builder = getUrlBuilder(builder);
            builder.parameter("signKey", Md5Encrypt.getInstance().getMd5(
                    postBody)).parameter("apiVersion", apiVersion);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * 获取日期串
     *
     * @return
     */
    public static String getDate(long timestamp) {
        // timestamp is milliseconds since the epoch, as java.util.Date expects.
        Date date = new Date(timestamp);

        return JodaUtils.formatDate(date);
    }

    /**
     * 获取日期串：格式由 pattern 指定
     *
     * @return
     */
    public static String getDate(long timestamp, String pattern) {
        Date date = new Date(timestamp);
        return JodaUtils.format(date, pattern);
    }

    /**
     * 计算两个经纬度之间的距离,单位：m
     *
     * @param startLatitude:开始的纬度
     * @param startLongitude:开始的经度
     * @param endLatitude:结束的纬度
     * @param endLongitude:结束的经度
     * @return
     */
    public static float distanceBetween(double startLatitude,
                                        double startLongitude, double endLatitude, double endLongitude) {
        // Location.distanceBetween writes the distance in meters into element 0 of the array; one
        // element is enough for the distance alone.
        float[] maxResults = new float[1];
        Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, maxResults);
        return maxResults[0];
    }

    /**
     * Formats the distance from the session location to the given point. Below 1000 m it uses
     * whole meters (850.4 gives "850 米"). Below 100 km it uses one decimal (12345 m gives "12.3
     * 千米"). Otherwise it uses whole km (150600 m gives "151 千米"). The decimal format is checked
     * before rounding, so 99960 m becomes 99.96 km and prints "100.0 千米".
     */
    public static String getDistance(double lat, double lon) {
        StringBuilder sb = new StringBuilder();
        final LPApp app = LPApp.getInstance();
        mLocation = (BDLocation) app.session.get("gps_cur_location");
        // The stored location counts as missing only when both coordinates are zero, while the
        // target point needs both coordinates non-zero on the next check.
        if (mLocation != null && (mLocation.getLatitude() != 0 || mLocation.getLongitude() != 0)) {

            if (lat != 0 && lon != 0) {
                float result = distanceBetween(lat, lon, mLocation.getLatitude(), mLocation.getLongitude());
                if (result >= 1000) {
                    float kmDistance = result / 1000;
                    if (kmDistance < 100) {
                        sb.append(String.format("%.1f 千米", kmDistance));
                    } else {
                        sb.append(String.format("%.0f 千米", kmDistance));
                    }
                } else {
                    sb.append(String.format("%.0f 米", result));
                }
            } else {
                sb.append("距离未知");
            }
        } else {
            sb.append("距离未知");
        }
        return sb.toString();
    }

    /**
     * Same formatting as the one-point overload, applied between two given points; if any of the
     * four coordinates is exactly zero it returns "距离未知".
     */
    public static String getDistance(double lat1, double lon1, double lat2, double lon2) {
        StringBuilder sb = new StringBuilder();
        final LPApp app = LPApp.getInstance();
        mLocation = (BDLocation) app.session.get("gps_cur_location");

        if (lat1 != 0 && lon1 != 0 && lat2 != 0 && lon2 != 0) {
            float result = distanceBetween(lat1, lon1, lat2, lon2);
            if (result >= 1000) {
                float kmDistance = result / 1000;
                if (kmDistance < 100) {
                    sb.append(String.format("%.1f 千米", kmDistance));
                } else {
                    sb.append(String.format("%.0f 千米", kmDistance));
                }
            } else {
                sb.append(String.format("%.0f 米", result));
            }
        } else {
            sb.append("距离未知");
        }
        return sb.toString();
    }

    /**
     * @param url     需要转换成二维码的url
     * @param tagImg
     */
    public static void createQRImage(String url, ImageView tagImg) {
        try {
            if (!StringUtils.isEmpty(url)) {
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                        BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
                // The pixels are stored row by row at index y * QR_WIDTH + x, which matches the
                // stride of QR_WIDTH passed to setPixels.
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                for (int y = 0; y < QR_HEIGHT; y++) {
                    for (int x = 0; x < QR_WIDTH; x++) {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * QR_WIDTH + x] = 0xff000000;
                        } else {
                            pixels[y * QR_WIDTH + x] = 0xffffffff;
                        }
                    }

                }

                Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
                if (bitmap != null) {
                    tagImg.setImageBitmap(bitmap);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by all callers, so a click on any view counts toward the next check.
     */
    private static long lastClickTime;

    /**
     * Returns true for a call less than 800 ms after the last accepted click and does not update
     * the time, so the window is measured from the last call that returned false. Trace: accepted
     * at t=1000, a call at 1500 returns true, a call at 1900 returns false (900 ms). A gap of zero
     * or less, or the first call with lastClickTime 0, counts as a new click.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * PNG is lossless, so the quality argument 0 has no effect; Base64.DEFAULT wraps the output
     * with line breaks.
     */
    public static String bitmap2Base64String(Bitmap bm) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 二進制保存
     *
     * @param bm
     * @param taskId
     * @param taskNo
     */
    public static boolean saveBitmap2FileAndDB(Bitmap bm, String taskId, String taskNo) {
        String bitmapPath = "";
        boolean isSave = false;
        if (SAFUtils.hasSdcard()) {
            File path = Environment.getExternalStorageDirectory();
            bitmapPath = path.getAbsolutePath() + "/" + new Random().nextLong();
            L.dWithTag(TAG, "bitmapPath=" + bitmapPath);
            File f;
            try {
                f = new File(bitmapPath);
                if (!f.exists()) {
                    f.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(f);
                // The file is written before the record is saved, so a saved record points to a
                // path that has been written.
                bm.compress(Bitmap.CompressFormat.PNG, 0, fos);
                fos.flush();

                //保存db
                CustomSignRecode recode = new CustomSignRecode(taskId, taskNo, bitmapPath);
                recode.save();
                isSave = true;
            } catch (Exception e) {
                e.printStackTrace();
                L.e("bitmap2Base64File is error", e);
            }
        } else {
            isSave = false;
        }
        return isSave;
    }

    /**
     * 从本地删除bit
     *
     * @param path
     * @return
     */
    public static boolean deleteBitmap4DB(String path) {
        // Deletes only the file at path and does not touch any CustomSignRecode record. It returns
        // true only when the file existed and File.delete succeeded; a blank path or missing
        // external storage gives false.
        boolean isSuccess = false;
        if (!StringUtils.isBlank(path) && SAFUtils.hasSdcard()) {
            File f = new File(path);
            if (f.exists()) {
                isSuccess = f.delete();
            }
        }
        return isSuccess;
    }


    /**
     * 从文件中取出bit
     *
     * @param recode
     * @return
     */
    public static Bitmap getBitmapFromFileAndDB(CustomSignRecode recode) {
        // Decodes in two passes, so a large image is never loaded at full size. It returns null
        // for a null record, a blank or missing path, or a FileNotFoundException.
        Bitmap bitmap = null;
        if (recode != null && !StringUtils.isBlank(recode.localPath)) {
            File file = new File(recode.localPath);
            if (file != null && file.exists()) {
                try {
                    // 获取分辨率
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
                    // returns no bitmap.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(new FileInputStream(file), null, option);
                    int width = 70;
                    int height = 70;

                    int ratio = 1;
                    // Doubles the sample size while both halved sides stay at or above 70 px, so
                    // each decoded side stays at least about 70 px. Trace for 600x400: ratio 1
                    // gives 300/200, pass; ratio 2 gives 150/100, pass; ratio 4 gives 75/50, stop;
                    // decoded at ratio 4 as about 150x100. An image under 140 px on a side keeps
                    // ratio 1.
                    while (option.outWidth / ratio / 2 >= width
                            && option.outHeight / ratio / 2 >= height) {
                        ratio *= 2;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = ratio;
                    // A new stream is opened because the bounds pass consumed the first one.
                    bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, options);
                } catch (FileNotFoundException e) { // ignore
                }
            }
        }
        return bitmap;
    }

    /**
     * Invalid Base64 or a null string throws inside the try, so any failure returns null.
     */
    public static Bitmap base64StringToBitmap(String base64String) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
            bitmap = bytes2Bimap(bitmapArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * An empty array gives null without decoding; decodeByteArray itself returns null for data it
     * cannot decode.
     */
    public static Bitmap bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * @param spkey
     * @return <p/>
     * sharedperferenct  的 封装
     */
    public static SharedPreferences getSharedPreferences(String spkey) {
        // MODE_PRIVATE keeps the preferences file named spkey readable only by this app.
        SharedPreferences sp = LPApp.getInstance().getSharedPreferences(
                spkey, Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * 获取相册(DCIM)目录路径
     *
     * @return DCIM 目录路径，以 / 结尾
     */
    public static String SDPath() {
        // The trailing slash lets callers append a file name directly.
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString() + "/";
    }

    /**
     * 显示提示对话框，已在显示时先关闭再重新显示
     *
     * @param mcContext
     * @param msg
     */
    public static void prompt(final Context mcContext, String msg) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The click listener reads the static field when clicked, and by then that field holds the
        // dialog created here, since any older one was dismissed above.
        dialog = CommonDialog.create(mcContext, "提示", msg);
        dialog.setPositiveButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.show();
    }

    public static String formatString(String number) {
        // The input needs a "." followed by at least one digit. Trace: "12.345" gives num ".34",
        // length 2 or more, so it returns "12.34". "12.5" gives num ".", length 1, so it returns
        // "12.5" plus "0", which is "12.50".
        String num = number.substring(number.indexOf("."), number.length() - 1);
        StringBuilder builder = new StringBuilder("");
        if (num.length() >= 2) {
            return number.substring(0, number.indexOf(".") + 3);
        } else {
            return builder.append(number.substring(0, number.indexOf(".") + 2)).append("0").toString();
        }

    }

    public static String formatFloat(float number) {
        String numberStr = number + "";
        // Truncates to one decimal without rounding: 3.79f prints as "3.79" and gives "3.7".
        return numberStr.substring(0, numberStr.indexOf(".") + 2);
    }

    public static String formatDouble(double number) {
        String numberStr = number + "";
        // Same one-decimal truncation as formatFloat, applied to the double's string form.
        return numberStr.substring(0, numberStr.indexOf(".") + 2);
    }

    public static int getWindowWidth(Context context) {
        // Returns the default display's width in physical pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        return mScreenWidth;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Loads a link in the web view when it is on the app's own hosts or on the host of the page
     * the screen opened; another site opens in the browser, away from the page's script bridges.
     */
    public static void openLink(WebView view, String url, String startUrl) {
        // A url with no host, such as a relative link, goes to the ACTION_VIEW branch. If no
        // activity can handle it, startActivity throws ActivityNotFoundException to the caller.
        String host = Uri.parse(url).getHost();
        if (host != null && (host.equals(Uri.parse(APIConstant.URL_HOST).getHost())
                || host.equals(Uri.parse(APIConstant.URL_H5_HOST).getHost())
                || host.equals(Uri.parse(String.valueOf(startUrl)).getHost()))) {
            view.loadUrl(url);
        } else {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }


}
