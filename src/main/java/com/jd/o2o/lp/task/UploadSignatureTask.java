package com.jd.o2o.lp.task;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import cn.zenrorio.saf.eventbus.EventBus;
import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.db.CustomSignRecode;
import com.jd.o2o.lp.domain.event.SignRecodeEvent;
import com.jd.o2o.lp.domain.event.SignRecodeOkEvent;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Uploads one customer signature saved offline (CustomSignActivity without WiFi): the PNG file of
 * the record goes Base64-encoded as signStr with its taskId and taskNo to SAVE_FACE_SIGN_URL. On
 * success it posts SignRecodeOkEvent(record), which marks the record uploaded and asks for the next.
 */
public class UploadSignatureTask extends BaseAsyncTask<String, String[], Integer> {

    private static final String TAG = "UploadSignatureTask";

    private Activity mContext;
    private EventBus eventBus;
    private CustomSignRecode recode;
    private HttpResponse saveFaceSignResponse;

    public UploadSignatureTask(View showLoading, Activity context, EventBus eventBus, CustomSignRecode recode) {
        super(showLoading);
        this.mContext = context;
        this.eventBus = eventBus;
        this.recode = recode;
    }

    @Override
    protected Integer onExecute(String... params) {
        if (recode == null || StringUtils.isBlank(recode.localPath)) {
            return -1;
        }
        try {
            File file = new File(recode.localPath);
            if (!file.exists()) {
                L.e(TAG, "signature file missing: " + recode.localPath);
                // Its row could never be sent and would be picked first again, so it is dropped.
                recode.executeQuery("delete from custom_sign_recode where _id = ?", String.valueOf(recode.id));
                return -1;
            }
            // The file holds the PNG written by AppUtils.saveBitmap2FileAndDB, so its bytes are the
            // same image the online path encodes with AppUtils.bitmap2Base64String.
            String imgSignature = Base64.encodeToString(readFile(file), Base64.DEFAULT);

            JSONObject postBody = new JSONObject();
            postBody.put("taskId", toTaskId(recode.taskId));
            postBody.put("taskNo", recode.taskNo);
            postBody.put("signStr", imgSignature);
            String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.SAVE_FACE_SIGN_URL), postBody, "1.0").buildUrl();
            RestClient.post(urlString, postBody, new HttpResponseHandler() {
                @Override
                public void onSuccess(String content, Map<String, List<String>> header) {
                    try {
                        saveFaceSignResponse = RestUtil.parseAs(HttpResponse.class, content);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(RestException exception) {
                }
            });
            if (saveFaceSignResponse != null) {
                return 0;
            }
            throw new IOException();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return -2;
    }

    /**
     * The record keeps the id as text; the online upload sends it as a number.
     */
    private static Object toTaskId(String taskId) {
        try {
            return Long.valueOf(taskId.trim());
        } catch (Exception e) {
            return taskId;
        }
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (isOk(result, saveFaceSignResponse)) {
            if (eventBus != null) {
                eventBus.post(new SignRecodeOkEvent(recode));
            }
        } else if (result != null && result == -1 && recode != null && eventBus != null) {
            eventBus.post(new SignRecodeEvent());
        } else {
            L.e(TAG, "signature upload failed for task " + (recode != null ? recode.taskNo : null)
                    + (saveFaceSignResponse != null ? ": " + saveFaceSignResponse.msg : ""));
        }
    }
}
