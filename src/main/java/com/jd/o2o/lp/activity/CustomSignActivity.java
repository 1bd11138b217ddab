/*
 * Lets a customer sign for a task with a finger, then uploads the signature or stores it locally,
 * depending on whether Wi-Fi is active. On creation a drawing view is placed in the tablet frame,
 * and any existing signature is shown: it is fetched from the server over Wi-Fi, or read from a
 * local record otherwise. Touch events on PaintView draw strokes into an off-screen bitmap and set
 * isSigned. Confirm checks isSigned before sending that bitmap as Base64 or saving it to file and
 * database. Resign clears the image, the strokes and the local record, and the two background
 * tasks hand their parsed replies to onPostExecute through activity fields.
 */
package com.jd.o2o.lp.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.R;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.GetFaceSignResponse;
import com.jd.o2o.lp.domain.HttpResponse;
import com.jd.o2o.lp.domain.db.CustomSignRecode;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 客户签字.
 */

public class CustomSignActivity extends BaseActivity {

    /**
     * Task number from the launching intent; it is the key for reading and deleting local records
     * and is sent as taskNo in both requests.
     */
    @InjectExtra(key = "taskNoValue")
    private String taskNoValue; // 任务NO
    /**
     * Task id from the intent; it is sent as taskId on upload and converted to a string when
     * saving offline.
     */
    @InjectExtra(key = "taskIdValue")
    private long taskIdValue; // 任务Id

    @InjectView
    TextView title;
    @InjectView
    TextView btnResign;
    @InjectView
    TextView btnConfirm;
    @InjectView
    ImageView frameImg;
    @InjectView(id = R.id.tablet_view)
    private FrameLayout tabletView;

    private PaintView mView;
    /**
     * Set by any down, move or up touch and cleared by resign; confirm refuses to save or upload
     * while it is false, so a signature loaded from the server or local storage does not count as
     * signed.
     */
    private boolean isSigned = false; // 是否画了签字
    static final int BACKGROUND_COLOR = Color.WHITE;

    /**
     * Written inside the HTTP success callback during GetSignatureTask.onExecute and read in its
     * onPostExecute; it stays null when no reply is parsed.
     */
    GetFaceSignResponse getFaceSignResponse;
    /**
     * Plays the same role for UploadSignatureTask and is reset to null at the start of each
     * upload, so an earlier reply is never mistaken for the current one.
     */
    HttpResponse saveFaceSignResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_sign);

        initView();
        getFaceSign();
    }

    private void initView() {
        title.setText("客户签名");
        title.setVisibility(View.VISIBLE);

        // The constructor already allocates the cache bitmap; clear then runs init again, so the
        // view starts with a fresh empty bitmap.
        mView = new PaintView(this);
        mView.clear();
        mView.requestFocus();
        tabletView.addView(mView);

    }

    private void getFaceSign() {

        // Only Wi-Fi selects the server; any other connection falls through to the local record.
        boolean isWifi = SAFUtils.isWiFiActive(this);

        if (isWifi) {
            // 有网时从网络取
            AsyncTaskExecutor.executeAsyncTask(new GetSignatureTask(showLoading()));
        } else {
            //从本地取
            if (!StringUtils.isBlank(taskNoValue)) {
                CustomSignRecode customSignRecode = new CustomSignRecode()
                        .selectByTaskNo(taskNoValue);
                // A local record is shown only while it is still marked as not uploaded.
                if (customSignRecode != null && !customSignRecode.isUpload) {
                    Bitmap bitmap = AppUtils.getBitmapFromFileAndDB(customSignRecode);
                    if (bitmap != null && frameImg != null) {
                        frameImg.setImageBitmap(null);
                        frameImg.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    @OnClick(id = R.id.menu_back)
    void clickMenuIcon() {
        finish();
    }

    @OnClick(id = R.id.btn_sign_resign)
    void clickBtnResign() {
        isSigned = false;
        frameImg.setImageBitmap(null);
        mView.clear();
        // 删除本地缓存签字
        if (!StringUtils.isBlank(taskNoValue)) {
            // The database delete runs on its own thread, so the screen clears at once and the
            // record disappears a little later.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new CustomSignRecode().deleteByTaskNo(taskNoValue);
                }
            }).start();
        }
    }

    @OnClick(id = R.id.btn_sign_confirm)
    void clickBtnConfirm() {
        if (isSigned) {
            boolean isWifi = SAFUtils.isWiFiActive(this);
            if (isWifi) {
                // 有网，直接上传
                AsyncTaskExecutor.executeAsyncTask(new UploadSignatureTask(showLoading()));
            } else {
                // 无网，保存到本地
                if (mView != null) {
                    // The saved image is the off-screen cache, which holds only committed strokes;
                    // taskIdValue + "" turns the long id into a string, e.g. 1024 becomes "1024".
                    boolean isOk = AppUtils.saveBitmap2FileAndDB(mView.getCachebBitmap(), taskIdValue + "", taskNoValue);
                    L.d("saveBitmap2FileAndDB[" + isOk + "]");
                    toast("签字保存" + (isOk ? "成功" : "失败"));
                }
            }
        } else {
            toast("对不起，请先签字。");
        }
    }

    /**
     * Signature pad that keeps finished strokes in cachebBitmap and the stroke in progress in path
     * until the finger lifts.
     */
    class PaintView extends View {
        private Paint paint;// 画笔
        private Canvas cacheCanvas;// 定义cacheBitmap上的Canvas对象
        private Bitmap cachebBitmap;// 定义一个内存中的图片，该图片将作为缓冲区
        private Path path;
        private Context mContext;
        /**
         * The previous touch point, used as the control point of the next curve segment.
         */
        private float cur_x, cur_y;// 记录手指移动时的前一个位置

        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        public PaintView(Context context) {
            super(context);
            mContext = context;
            init();
        }

        private void init() {// 初始化
            paint = new Paint();
            paint.setAntiAlias(true); // 抗锯齿
            paint.setStrokeWidth(6f); // 笔画宽度
            paint.setStyle(Paint.Style.STROKE); // 绘图样式，对于设置文字和几何图形都有效
            paint.setColor(Color.BLACK); // 颜色
            path = new Path();// 路径

            // The cache is as wide as the display and as tall as the display minus 105 dp
            // converted to pixels; a new bitmap starts fully transparent, so a saved image carries
            // only the strokes.
            WindowManager wm = (WindowManager) getWindowManager();
            try {
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight() - SAFUtils.dip2px(mContext, 105);
                cachebBitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cachebBitmap);
                // 设置整个Canvas的背影
                cacheCanvas.drawColor(Color.TRANSPARENT);

            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the bitmap and canvas keep their earlier values (null on the
                // first call), and only a garbage collection is requested.
                System.gc();
            }
        }

        /* 清除画布 */
        public void clear() {
            // Does nothing until a canvas exists; otherwise init replaces the bitmap and canvas,
            // which drops every earlier stroke.
            if (cacheCanvas != null) {
                cacheCanvas.drawPaint(paint);
                init();
                invalidate();
            }
        }

        /**
         * 将cacheBitmap作为背影绘制到view中
         */
        protected void onDraw(Canvas canvas) {
            // Committed strokes are drawn first and the live path on top, so a stroke is visible
            // while the finger is still moving.
            canvas.drawBitmap(cachebBitmap, 0, 0, null);
            canvas.drawPath(path, paint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            Bitmap newBitmap;
            Canvas newCanvas;

            // The cache only grows, with each side taking the larger of its current and new size.
            // Example: with a 1080x1605 cache and a 1080x1700 view, a 1080x1700 bitmap is made and
            // the old one is copied to its top left; with a 1080x1500 view nothing changes.
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;

            if (curW >= w && curH >= h) { // 如果当前图片面积大于或等于需要改变的尺寸
                return;
            }

            if (curW < w)
                curW = w;
            if (curH < h)
                curH = h;

            // 创建新的图片
            newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.ARGB_8888);

            newCanvas = new Canvas();
            newCanvas.setBitmap(newBitmap);

            if (cachebBitmap != null) {
                newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            cachebBitmap = newBitmap;
            cacheCanvas = newCanvas;
        }

        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isSigned = true;

                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    isSigned = true;

                    // Adds a quadratic segment with the previous point as control and the current
                    // touch as end, which smooths the line; the previous point then moves forward.
                    path.quadTo(cur_x, cur_y, x, y);// 贝塞尔曲线
                    cur_x = x;
                    cur_y = y;
                    break;
                case MotionEvent.ACTION_UP:
                    isSigned = true;

                    // Commits the stroke into the cache, then empties the path so onDraw does not
                    // paint it twice and the next stroke starts on its own.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
                default:
                    break;
            }
            // Redraws after every event; returning true keeps the view receiving the rest of the
            // gesture.
            invalidate();
            return true;
        }

    }

    /**
     * 获得签字
     */
    class GetSignatureTask extends BaseAsyncTask<String, String[], Integer> {

        public GetSignatureTask(View showLoading) {
            super(showLoading);
        }

        @Override
        protected Integer onExecute(String... params) {
            try {
                JSONObject postBody = new JSONObject();
                postBody.put("taskNo", taskNoValue);
                // The URL comes from AppUtils.getUrlBuilder, given the endpoint, the body and
                // "1.0".
                String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.GET_FACE_SIGN_URL), postBody, "1.0").buildUrl();
                RestClient.post(urlString, postBody, new HttpResponseHandler() {
                    @Override
                    public void onSuccess(String content, Map<String, List<String>> header) {
                        try {
                            getFaceSignResponse = RestUtil
                                    .parseAs(GetFaceSignResponse.class, content);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(RestException exception) {

                    }
                });
                // Non-null only if onSuccess has parsed a reply by the time post returns;
                // otherwise the thrown IOException, like any other exception, ends in -2.
                if (getFaceSignResponse != null) {
                    return 0;
                }
                throw new IOException();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            return -2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // A result of 0 guarantees a reply; its result string is Base64 image data that is
            // decoded into the frame. An empty string is not decoded, and msg is shown instead.
            if (result != null && result == 0 && !"".equals(getFaceSignResponse.result)) {
                String code = getFaceSignResponse.result;
                Bitmap bitmap = AppUtils.base64StringToBitmap(code);

                frameImg.setImageBitmap(null);
                frameImg.setImageBitmap(bitmap);
            } else {
                // When the request fails without any reply, nothing is shown.
                if (getFaceSignResponse != null)
                    toast(getFaceSignResponse.msg);
            }
        }

    }

    /**
     * 上传 签字
     */
    class UploadSignatureTask extends BaseAsyncTask<String, String[], Integer> {

        public UploadSignatureTask(View showLoading) {
            super(showLoading);
        }

        @Override
        protected Integer onExecute(String... params) {
            saveFaceSignResponse = null;
            try {
                // Only the cache bitmap is encoded, so strokes still in progress are not sent.
                String imgSignature = AppUtils.bitmap2Base64String(mView.getCachebBitmap());

                JSONObject postBody = new JSONObject();
                postBody.put("taskId", taskIdValue);
                postBody.put("taskNo", taskNoValue);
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
            }
            return -2;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // isOk, which comes from the base class, judges the code and the reply together; the
            // server message is shown on success and a fixed failure text otherwise.
            if (isOk(result, saveFaceSignResponse)) {
                toast(saveFaceSignResponse.msg);
            } else {
                toast("面签保存失败");
            }
        }
    }

}
