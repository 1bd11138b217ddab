package com.jd.o2o.lp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.SAFUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Photo picking for the ID-card and avatar screens. Request codes the screens handle in
 * onActivityResult: 1 gallery pick, 2 camera shot (written to DCIM/image.jpg), 3 crop result
 * (bitmap in the "data" extra).
 */
public class PhotoUtil {

    private static final String TAG = "PhotoUtil";

    public static final int REQUEST_GALLERY = 1;
    public static final int REQUEST_CAMERA = 2;
    public static final int REQUEST_CROP = 3;

    /**
     * File the camera writes to; the screens read it back from the same place.
     */
    public static final String CAMERA_FILE_NAME = "image.jpg";

    private static final AtomicInteger SEQ = new AtomicInteger();

    /**
     * Asks where the picture comes from: 相册 or 拍照.
     */
    public static void getPicDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("选择图片")
                .setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Index 0 is 相册; any other item opens the camera.
                        if (which == 0) {
                            pickFromGallery(activity);
                        } else {
                            takePhoto(activity);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void pickFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(activity, intent, REQUEST_GALLERY);
    }

    private static void takePhoto(Activity activity) {
        // The shot goes to public DCIM on external storage, so without a card the camera is not
        // opened.
        if (!SAFUtils.hasSdcard()) {
            Toast.makeText(activity, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is fixed, so each shot overwrites the last. The screens read this file rather
        // than the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, CAMERA_FILE_NAME)));
        start(activity, intent, REQUEST_CAMERA);
    }

    /**
     * Crops the picture to aspectX:aspectY and outputX x outputY; the result comes back as request 3
     * with the bitmap in the "data" extra.
     */
    public static void zoomPhoto(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
        // With no uri nothing is launched, and request 3 never comes back.
        if (uri == null) {
            Toast.makeText(activity, "图片获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // This is not a public platform action. Where no app handles it, start() shows a toast
        // instead.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        start(activity, intent, REQUEST_CROP);
    }

    /**
     * Saves the bitmap as a JPEG in the app folder and returns its name for
     * {@link FileUtil#getFileInputStream(String)} (also usable as the upload file name); null when it
     * could not be written.
     */
    public static String saveBitmapToSD(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Two pictures saved in the same millisecond still get different files.
        String fileName = "photo_" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet() + ".jpg";
        FileOutputStream out = null;
        try {
            // A bare name, so the file lands in FileUtil's app folder and is read back the same
            // way.
            out = FileUtil.openFileOutputStream(fileName, false);
            // Saved as JPEG at quality 80.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            return fileName;
        } catch (IOException e) {
            L.e("saveBitmapToSD failed", e);
            return null;
        } finally {
            // A close failure is only logged, and the name is still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    L.e(TAG, e);
                }
            }
        }
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No gallery, camera or crop app: the failure is logged, a toast is shown, and no
            // result comes back.
            L.e("no activity for " + intent, e);
            Toast.makeText(activity, "未找到可用的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
