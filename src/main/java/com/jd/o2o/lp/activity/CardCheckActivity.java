/*
 * Collects a courier's real name, ID number and two ID photos, uploads the photos one after
 * another, then submits everything as one card record. initView pre-fills the fields from a card
 * record kept in the session and wires text listeners to isNextEnable, which gates the next
 * button. Photos come back through onActivityResult, where the outer type field, set by the tapped
 * image view, picks which view gets the cropped bitmap. nextBtnClick validates and calls upload,
 * which starts UploadPicTask for the hand photo; that task chains a second upload for the front
 * photo, which in turn starts SaveInfoTask with both URLs from urlMaps.
 */
package com.jd.o2o.lp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrorio.saf.eventbus.Subscribe;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.RestUtil;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.inject.annotation.InjectExtra;
import cn.zenrorio.saf.inject.annotation.InjectView;
import cn.zenrorio.saf.inject.annotation.OnClick;
import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;
import cn.zenrorio.saf.utils.Lists;
import cn.zenrorio.saf.utils.SAFUtils;
import cn.zenrorio.saf.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseActivity;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.GetCardResponse;
import com.jd.o2o.lp.domain.SaveCardinfoResponse;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.domain.WalletInfo;
import com.jd.o2o.lp.domain.event.GetWalletinfoEvent;
import com.jd.o2o.lp.http.LPHttpClient;
import com.jd.o2o.lp.task.GetWBankInfoTask;
import com.jd.o2o.lp.ui.ClearEditText;
import com.jd.o2o.lp.utils.FileUtil;
import com.jd.o2o.lp.utils.PhotoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The upload and save tasks are inner classes so they can read the views and write uploadResponse
 * and urlMaps on this activity.
 */
public class CardCheckActivity extends BaseActivity {

    @InjectView
    ClearEditText nameText;
    @InjectView
    ClearEditText cardText;
    @InjectView
    ImageView handCard;
    @InjectView
    ImageView frontCard;
    @InjectView
    TextView nextBtn;
    @InjectView
    TextView title;
    /**
     * Set by the caller. It is passed to GetWBankInfoTask after a successful save, and in
     * onDestroy it decides whether the main screen is opened.
     */
    @InjectExtra(key = "isFromRegist")
    private boolean isFromRegist;

    /**
     * Streams over the saved photo files, filled by upload(): the unsuffixed stream and fileName
     * belong to the hand photo from handCard, and the suffixed pair to the front photo from
     * frontCard.
     */
    FileInputStream fileInputStream = null;
    FileInputStream fileInputStream1 = null;

    private String fileName;
    private String fileName1;
    /**
     * Written by UploadPicTask.onExecute on the worker thread and read in its onPostExecute. It is
     * reset to null before each upload, so an earlier success cannot carry over.
     */
    private SaveCardinfoResponse uploadResponse;
    /**
     * Server URLs of the uploaded photos, with key "1" for the hand photo and "2" for the front
     * photo; SaveInfoTask reads both.
     */
    Map<String, String> urlMaps = new HashMap<>();
    /**
     * Holds 1 or 2, set by the image click handlers and read by getImageFromCrop: 1 puts the crop
     * into handCard, and any other value puts it into frontCard.
     */
    private int type = 1;
    private Handler mHandler = new Handler();



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkcard);


        initView();
    }

    private void initView() {
        title.setVisibility(View.VISIBLE);
        title.setText("身份验证");
        cardText.setHint("请输入本人身份证号");
        nameText.setHint("请输入真实姓名");
        // Pre-fills the name, the number and up to two photos from a card record stored in the
        // session; when there is no record, nothing is filled.
        if (app.session.get(" card_info_key") != null) {
            GetCardResponse.CardInfo cardInfo= (GetCardResponse.CardInfo) app.session.get(" card_info_key");
            cardText.setText(cardInfo.cardNo);
            nameText.setText(cardInfo.realName);
            // Only entry 0 is checked before entry 0 is read. Entry 1 is read only when the list
            // has a second entry.
            if (Lists.isNoBlank(cardInfo.cardUrls) && StringUtils.isNotEmpty(cardInfo.cardUrls.get(0).cardUrl)){
                app.imageLoader.displayImage(cardInfo.cardUrls.get(0).cardUrl, handCard, R.mipmap.camera);
                if (cardInfo.cardUrls.size() > 1) {
                    app.imageLoader.displayImage(cardInfo.cardUrls.get(1).cardUrl, frontCard, R.mipmap.camera);
                }
            }

        }

        // Both watchers re-run isNextEnable after every edit, so clearing either field disables
        // the next button at once.
        cardText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNextEnable();
            }
        });

        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isNextEnable();
            }
        });
        // Runs the same check once more two seconds after setup, so image views that gain a
        // drawable without any text edit are also counted.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isNextEnable();
            }
        }, 2000);
    }

    /**
     * Records which view the chosen photo is for before the picker opens; the value must hold
     * until onActivityResult delivers the cropped image.
     */
    @OnClick(id = R.id.hand_imageview)
    void handCardClick(){
        type = 1;
        PhotoUtil.getPicDialog(this);
    }

    @OnClick(id = R.id.front_imageview)
    void frontCardClick(){
        type = 2;
        PhotoUtil.getPicDialog(this);
    }

    @OnClick(id = R.id.next_button)
    void nextBtnClick(){
        // Checks run in order and only the first failure is shown; for example, an empty name
        // hides any ID number error.
        if (StringUtils.isEmpty(nameText.getText().toString())) {
            toast("真实姓名不能为空");
        }else if (StringUtils.isEmpty(cardText.getText().toString())){
            toast("身份证号码不能为空");
        }else if (!checkCardNo(cardText.getText().toString())){
            toast("身份证号码不合法");
        }else if (handCard.getDrawable() == null || frontCard.getDrawable() == null){
            toast("图片不能为空");
        }else {
            upload();
        }
    }

    @OnClick(id = R.id.tv_left)
    void clickLeft(){
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Codes 1 and 2 pass an image Uri to PhotoUtil.zoomPhoto
        // with the same size arguments: the picked content for 1, or image.jpg in the public DCIM
        // folder for 2. Code 3 carries the cropped bitmap in its extras.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) { // 从相册中选取图片时
                PhotoUtil.zoomPhoto(this, data.getData(), SAFUtils.px2dip(mContext, 310), SAFUtils.px2dip(mContext, 218),
                        SAFUtils.px2dip(mContext, 310), SAFUtils.px2dip(mContext, 218));
            } else if (requestCode == 2) { // 当点击拍照按钮时

                // The camera branch needs external storage because the photo is read from a fixed
                // file there.
                if (SAFUtils.hasSdcard()) {
                    File path = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    File tempFile = new File(path, "image.jpg");
                    PhotoUtil.zoomPhoto(this, Uri.fromFile(tempFile), SAFUtils.px2dip(mContext, 310), SAFUtils.px2dip(mContext, 218),
                            SAFUtils.px2dip(mContext, 310), SAFUtils.px2dip(mContext, 218));
                } else {
                    toast("未找到存储卡，无法存储照片！");
                }

            } else if (requestCode == 3) { // 取得裁剪后的图片
                if (data != null && data.getExtras() != null) {
                    getImageFromCrop(data.getExtras());
                } else {
                    toast("剪切失败!");
                }
            }
        }
    }

    private void getImageFromCrop(Bundle extras) {

        // The cropped image arrives as a Bitmap under the "data" extra; when there is no bitmap,
        // both views and the button stay unchanged.
        Bitmap bm = extras.getParcelable("data");
        if (bm != null) {
            if (type == 1) {
                handCard.setImageBitmap(bm);
            }else {
                frontCard.setImageBitmap(bm);
            }
            if (isNextEnable()) {
                nextBtn.setEnabled(true);
            }else {
                nextBtn.setEnabled(false);
            }
        }
    }

    private void upload() {
        // Each photo is written to a file so it can be streamed as a multipart part; the returned
        // name is also sent as the part's file name.
        if (handCard.getDrawable() != null) {
            BitmapDrawable bd = (BitmapDrawable) handCard.getDrawable();
            Bitmap bm = bd.getBitmap();
            fileName = PhotoUtil.saveBitmapToSD(bm);
            fileInputStream = FileUtil.getFileInputStream(fileName);
        }

        if (frontCard.getDrawable() != null) {
            BitmapDrawable bd = (BitmapDrawable) frontCard.getDrawable();
            Bitmap bm = bd.getBitmap();
            fileName1 = PhotoUtil.saveBitmapToSD(bm);
            fileInputStream1 = FileUtil.getFileInputStream(fileName1);
        }

        // Only the hand photo upload starts here. The front photo is sent from
        // UploadPicTask.onPostExecute after the first upload succeeds, so the two uploads never
        // run at the same time.
        if (fileInputStream != null) {
            UploadPicTask uploadPicTask = new UploadPicTask(fileInputStream, fileName, 1);
            AsyncTaskExecutor.executeAsyncTask(uploadPicTask);
        }


    }

    private boolean checkCardNo(String cardNO){
        // Accepts exactly 15 or 18 characters: all digits except the last, which may be a digit or
        // a letter. For example, 17 digits plus "X" match the second group, while 16 characters
        // match neither, because matches() must cover the whole string.
        Pattern idNumPattern = Pattern.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
        Matcher idNumMatcher = idNumPattern.matcher(cardNO);
        return idNumMatcher.matches();
    }


    /**
     * Uploads one photo; its type of 1 or 2 picks the urlMaps key and whether the next step is
     * another upload or the save. This type field hides the activity's own type.
     */
    class UploadPicTask extends BaseAsyncTask<String, String[], Integer> {
        FileInputStream fileInputStream;
        String fileName;
        int type;

        public UploadPicTask(FileInputStream fileInputStream, String fileName, int type) {
            super(loading());
            this.fileInputStream = fileInputStream;
            this.fileName = fileName;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stays disabled across the whole chain; each failure branch below and the end of
            // SaveInfoTask turn it back on.
            nextBtn.setEnabled(false);

        }

        @Override
        protected Integer onExecute(String... arg0) {
            UrlBuilder builder = new UrlBuilder(APIConstant.UPLOAD_USER_CARD);
            String urlString = builder.buildUrl();
            RestClient restClient = RestClient.get(urlString);
            // Cleared first so that onPostExecute sees null when the request throws.
            uploadResponse = null;

            try {
                // Sends the stream as the "photo" multipart part and parses the reply body. An
                // IOException leaves uploadResponse null but still returns 0, while a
                // RestException returns -2.
                restClient.part("photo", fileName, "UTF-8", fileInputStream);
                String response = restClient.body();
                uploadResponse = RestUtil.parseAs(SaveCardinfoResponse.class, response);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RestException e){
                e.printStackTrace();
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Success is judged from uploadResponse, not from the returned code, and its result
            // field is stored as the photo URL.
            if (type == 1){
                if (uploadResponse!=null && uploadResponse.isOkStatus()) {
                    urlMaps.put("1", uploadResponse.result);
                    // When there is no front stream, the chain ends here with only key "1" stored.
                    if(fileInputStream1!=null){
                        uploadResponse = null;
                        UploadPicTask uploadPicTask = new UploadPicTask(fileInputStream1, fileName1, 2);
                        AsyncTaskExecutor.executeAsyncTask(uploadPicTask);
                    }

                } else {
                    nextBtn.setEnabled(true);
                    toast("图片上传失败!");
                }
            }else {
                if (uploadResponse!=null && uploadResponse.isOkStatus()) {
                    urlMaps.put("2", uploadResponse.result);
                    SaveInfoTask saveInfoTask = new SaveInfoTask();
                    AsyncTaskExecutor.executeAsyncTask(saveInfoTask);
                } else {
                    nextBtn.setEnabled(true);
                    toast("图片上传失败!");
                }
            }


        }

    }

    /**
     * Sends the name, the ID number and both photo URLs as one record, then starts the wallet
     * lookup on success.
     */
    class SaveInfoTask extends BaseAsyncTask<String, String[], Integer> {

        private SaveCardinfoResponse saveResponse;

        public SaveInfoTask() {
            super(loading());
        }

        @Override
        protected Integer onExecute(String... arg0) {
            try {
                // Builds {"card": {deliveryManId, realName, cardNo, cardUrls: [{cardUrl, cardType
                // 1}, {cardUrl, cardType 2}]}}, where each cardType matches its urlMaps key.
                JSONObject postBody = new JSONObject();
                JSONObject params = new JSONObject();
                Map<String, Object> card;
                List<Map<String, Object>> cardsList =  new ArrayList<>();
                card = new HashMap<>();
                card.put("cardUrl", urlMaps.get("1"));
                card.put("cardType", 1);
                cardsList.add(card);

                card = new HashMap<>();
                card.put("cardUrl", urlMaps.get("2"));
                card.put("cardType", 2);
                cardsList.add(card);
                postBody.put("deliveryManId", User.currentUser().id);
                postBody.put("realName", nameText.getText().toString());
                postBody.put("cardNo", cardText.getText().toString());
                postBody.put("cardUrls", cardsList);
                params.put("card", postBody);
                // saveResponse is set only inside onSuccess, and only when parsing works; onFail
                // leaves it null.
                LPHttpClient.request(APIConstant.SAVE_CARD_INDO,
                       params,eventBus,false,"2.0",new LPHttpClient.ResponseHandle() {
                            @Override
                            public void onSuccess(String content, Map<String, List<String>> headers) {
                                try {
                                    saveResponse = RestUtil.parseAs(SaveCardinfoResponse.class, content);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void onFail(RestException e) {

                            }
                        });

                // A null response after the request call returns is turned into an IOException,
                // which is caught below and still returns 0; onPostExecute then decides from
                // saveResponse.
                if(saveResponse == null) {
                    throw new IOException();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RestException e) {
                e.printStackTrace();
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // On success, GetWBankInfoTask starts with isFromRegist. Otherwise the server message
            // is shown when there is one, or the null-response case is logged. The button is
            // re-enabled in every case.
            if (saveResponse!=null && saveResponse.isOkStatus()) {

                GetWBankInfoTask getWBankInfoTask = new GetWBankInfoTask(isFromRegist, mContext, eventBus);
                AsyncTaskExecutor.executeAsyncTask(getWBankInfoTask);

            } else if (saveResponse != null && StringUtils.isNotBlank(saveResponse.msg)) {
                toast(saveResponse.msg);
            } else if (isGWErrorAndResponseIsNull(saveResponse)) {
                L.e("isGWErrorAndResponseIsNull");
            }

            nextBtn.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only in the registration flow does leaving this screen open the main screen, with
        // registerType 0.
        if(isFromRegist){
            Bundle extras = new Bundle();
            extras.putInt("registerType", 0);
            router.open("lp/main", mContext, extras);
            finish();
        }}

    /**
     * Opens the wallet binding web page only when the wallet info in the session says a bank
     * registration is needed; the event's own isFromRegist flag is passed on as isFirstRegUser.
     */
    @Subscribe
    public void getGetWalletinfoEvent(GetWalletinfoEvent event){
        if (app.session.get(" wallet_info_key") != null) {
        WalletInfo bankinfo = (WalletInfo) app.session.get(" wallet_info_key");
        if (bankinfo.needBankRegist){
            Bundle extras = new Bundle();
            extras.putBoolean("h5post", true);
            extras.putBoolean("h5get", false);
            extras.putString("h5url", "");
            extras.putBoolean("isFirstRegUser", event.isFromRegist);
            extras.putString("title", "京东钱包绑定");

            router.open("lp/h5_reorcharge", mContext, extras);
        }

        }
    }

    /**
     * Enables or disables nextBtn and returns the same state: true needs both image views to hold
     * a drawable and both text fields to be non-empty. The ID number format is not checked here;
     * nextBtnClick does that.
     */
    private boolean isNextEnable(){
        if (handCard.getDrawable() != null && frontCard.getDrawable() != null && StringUtils.isNotEmpty(cardText.getText().toString()) && StringUtils.isNotEmpty(nameText.getText().toString())){
            nextBtn.setEnabled(true);
            return true;
        }else {
            nextBtn.setEnabled(false);
            return false;
        }
    }


}
