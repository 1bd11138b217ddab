/*
 * Shows the signed-in user's work card with avatar, display name, ID and star rating, and lets the
 * user replace the avatar. onCreate fills the views from User.currentUser() and starts
 * GetStarAndScoreTask; the rating view is set separately when a StarBarStatusEvent arrives. After
 * a tap on the avatar, onActivityResult sends a picked or captured image to cropping, then saves
 * the cropped bitmap as a JPEG file and uploads it with UploadPicTask. A successful upload stores
 * the new picture URL on the user, redraws the avatar and posts two events on the event bus.
 */
package com.jd.o2o.lp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.app.SAFActivity;
import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.jd.o2o.lp.R;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.UpLoadImageResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.event.StarBarStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAccountStatusEvent;
import com.jd.o2o.lp.domain.event.user.UpdateAcountIconEvent;
import com.jd.o2o.lp.task.GetStarAndScoreTask;
import com.jd.o2o.lp.ui.RatingView;
import com.jd.o2o.lp.utils.AppUtils;
import com.jd.o2o.lp.utils.FileUtil;
import com.jd.o2o.lp.utils.PhotoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class WorkCardActivity extends BaseActivity {

    @InjectView
    TextView userName;

    @InjectView
    TextView userId;

    @InjectView
    ImageView userIcon;

    @InjectView
    ImageView star;

    @InjectView
    RatingView ratingView;

    @InjectView
    TextView title;

    /**
     * Reply from the latest upload, written in onExecute and read in onPostExecute.
     */
    private UpLoadImageResponse upLoadResponse;

    /**
     * Name pattern for the saved avatar file. %s takes the user id and %tF the date as
     * year-month-day, so all saves by one user on the same day share one name.
     */
    private static final String TMP_FILE_PATH_SEED = "icon_%s_%tF.jpg";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_card);
        initView();
    }

    private void initView() {
        title.setVisibility(View.VISIBLE);
        title.setText("我的工牌");

        app.imageLoader.displayImage(User.currentUser().picUrl, userIcon,R.mipmap.work_card_default);
        // The real name is shown when present, otherwise the delivery account name. The ID line
        // prefers deliveryManNo and falls back to the user id, both formatted through the user_id
        // string.
        if (StringUtils.isNotBlank(User.currentUser().realName)) {
            userName.setText(User.currentUser().realName);
        } else {
            userName.setText(User.currentUser().deliveryManName);
        }

        if (StringUtils.isNotBlank(User.currentUser().deliveryManNo)) {
            userId.setText(String.format(getString(R.string.user_id), User.currentUser().deliveryManNo));
        } else {
            userId.setText(String.format(getString(R.string.user_id), User.currentUser().id));
        }

        initLevel();
    }

    private void initLevel() {
        // Started asynchronously. The rating view is not set here but when a StarBarStatusEvent
        // arrives.
        GetStarAndScoreTask getStarAndScoreTask = new GetStarAndScoreTask(this, eventBus);
        AsyncTaskExecutor.executeAsyncTask(getStarAndScoreTask);
    }

    private void setStarLevel() {
        // levelStar must be a numeric string; anything else makes parseInt throw
        // NumberFormatException.
        final int starNum = Integer.parseInt(User.currentUser().levelStar);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // Measured with no constraints so the width is known before layout. The left padding is
        // half of that width's share for the star count; for example, width 200 with 3 stars gives
        // 200*3/5/2 = 60 px.
        star.measure(w, h);
        int width = star.getMeasuredWidth();
        star.setPadding(width*starNum/5/2, 0, 0, 0);

        final ClipDrawable drawable = (ClipDrawable) star.getDrawable();
        // The level is only changed by this handler from messages. The Timer thread just sends
        // messages and reads the level.
        mHandler = new SAFActivity.SafeHandler(this) {
            public void handleMessage(Message msg) {
                if (msg.what == 0x123) {
                    drawable.setLevel(drawable.getLevel() + 40);
                }
            };
        };
        final Timer timer = new Timer();
		/* 为了达到动态改变ImageView中前景图片的目的，必须使用Drawable的lavel属性，而且最大值只能是 10000 */
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 0x123;
                WorkCardActivity.this.mHandler.sendMessage(msg);
                // Ticks every 10 ms, and each tick adds 40 to the level. For 3 stars the timer
                // stops once the level reaches 3*10000/5 - 40 = 5960, after about 150 ticks or 1.5
                // s. The message is sent before this check, so one more step can land after it
                // passes.
                if (drawable.getLevel() >= starNum*10000 / 5 - 40) {//评星是步长设置
                    timer.cancel();
                }
            }
        }, 0, 10);
    }

    @OnClick(id = R.id.iv_menu)
    void clickMenuIcon() {
        finish();
    }

    @OnClick(id = R.id.user_icon)
    void clickIcon() {
        PhotoUtil.getPicDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled; cancelled picks or crops are ignored without a
        // message.
        if (resultCode == Activity.RESULT_OK) {
            // Request 1 crops the image at the URI in the returned intent. Request 2 crops
            // DCIM/image.jpg on external storage and needs an SD card. Request 3 carries the
            // cropped bitmap in the extras.
            if (requestCode == 1) {
                PhotoUtil.zoomPhoto(this, data.getData(),170,241,170,241);
            }else if (requestCode == 2) {
                if ( SAFUtils.hasSdcard()) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File tempFile = new File(path, "image.jpg");
                    Uri uri = Uri.fromFile(tempFile);
                    PhotoUtil.zoomPhoto(this, uri,170, 241, 170, 241);
                } else {
                    toast("未找到存储卡，无法存储照片！");
                }
            }else if (requestCode == 3) {
                if (data != null && data.getExtras() != null) {
                    getImageFromCrop(data.getExtras());
                } else {
                    toast("剪切失败!");
                }
            }
        }
    }

    private void getImageFromCrop(Bundle extras) {
        // The crop result is read from the "data" extra as a Bitmap.
        Bitmap bm = extras.getParcelable("data");
        upLoad(bm);
    }

    private void upLoad(Bitmap bm) {
        // If the saved file cannot be opened as a stream, no upload starts and the user gets no
        // message.
        String fileName = saveBitmapToSD(bm);
        FileInputStream fileInputStream = FileUtil.getFileInputStream(fileName);
        if (fileInputStream != null) {
            UploadPicTask task = new UploadPicTask(fileInputStream, fileName);
            AsyncTaskExecutor.executeAsyncTask(task);
        }
    }

    private String saveBitmapToSD(Bitmap bitmap) {
        String fileName = null;
        try {
            // For example, user id 1024 gives icon_1024_ followed by the date and .jpg. The bitmap
            // is written as JPEG at quality 60. On IOException the name is still returned, so
            // upLoad decides by whether the file opens.
            fileName = String.format(TMP_FILE_PATH_SEED, User.currentUser().id, new Date());
            FileOutputStream fileOutputStream = FileUtil.openFileOutputStream(fileName, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Sends the saved file as the multipart part "photo", with deliveryManId and apiVersion 1.0 in
     * the URL. It then parses the reply body into upLoadResponse.
     */
    class UploadPicTask extends BaseAsyncTask<String, String[], Integer> {
        FileInputStream fileInputStream;
        String fileName;
        public UploadPicTask(FileInputStream fileInputStream, String fileName) {
            this.fileInputStream = fileInputStream;
            this.fileName = fileName;
        }
        @Override
        protected Integer onExecute(String... params) {
            UrlBuilder builder = new UrlBuilder(APIConstant.UPLOAD_USER_ICON);
            builder = AppUtils.getUrlBuilder(builder);
            builder.parameter("deliveryManId", "" + User.currentUser().id);
            builder.parameter("apiVersion", "1.0");
            String urlString = builder.buildUrl();
            RestClient restClient = RestClient.post(urlString);
            try {
                restClient.part("photo", fileName, "UTF-8", fileInputStream);

                String body = restClient.body();
                upLoadResponse = RestUtil.parseAs(UpLoadImageResponse.class, body);
                // An empty or unparsable reply becomes -2, just like a transport error.
                if (upLoadResponse == null) throw new IOException();
            } catch (RestException e) {
                e.printStackTrace();
                return -2;
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // All three checks must hold: isOk, a result object and a non-blank picUrl. Otherwise
            // nothing changes and no message is shown.
            if (isOk(result, upLoadResponse) && upLoadResponse.result != null && StringUtils.isNotBlank(upLoadResponse.result.picUrl)) {
                User.currentUser().setPicUrl(upLoadResponse.result.picUrl);
                app.imageLoader.displayImage(upLoadResponse.result.picUrl, userIcon, R.mipmap.work_card_default);
                // Notifies event-bus subscribers that the icon and the account status changed.
                eventBus.post(new UpdateAcountIconEvent());
                eventBus.post(new UpdateAccountStatusEvent());
            }
        }
    }

    @Subscribe
    public void onStarBarStatusEvent(StarBarStatusEvent event) {
        ratingView.setRating(event.getLevel());
    }

}
