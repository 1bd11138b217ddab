package com.jd.o2o.lp.utils;

import android.os.Environment;

import cn.zenrorio.saf.log.L;
import cn.zenrorio.saf.utils.SAFUtils;

import com.jd.o2o.lp.app.LPApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Streams for the app's temporary upload files. A bare file name lives in the app folder
 * (external storage "lp/", or the app's private files when there is no card); an absolute path is
 * used as it is.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * The stream of the file, or null when it can't be opened.
     */
    public static FileInputStream getFileInputStream(String fileName) {
        // A null or empty name gives null rather than an exception. The caller closes the stream.
        if (fileName == null || fileName.length() == 0) {
            return null;
        }
        try {
            return new FileInputStream(resolve(fileName));
        } catch (Exception e) {
            L.e(TAG, "can't open " + fileName + ": " + e);
            return null;
        }
    }

    /**
     * Opens the file for writing, creating its folder first; append keeps what is already there.
     */
    public static FileOutputStream openFileOutputStream(String fileName, boolean append) throws IOException {
        if (fileName == null || fileName.length() == 0) {
            throw new IOException("no file name");
        }
        File file = resolve(fileName);
        File dir = file.getParentFile();
        // mkdirs is tried only when the folder is missing. A failure stops here, naming the
        // folder.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("can't create " + dir);
        }
        return new FileOutputStream(file, append);
    }

    private static File resolve(String fileName) {
        File file = new File(fileName);
        // Absolute paths bypass the app folder entirely.
        if (file.isAbsolute()) {
            return file;
        }
        return new File(getAppDir(), fileName);
    }

    private static File getAppDir() {
        // The folder is chosen again on every call, so a name written with a card is looked up
        // elsewhere once the card is gone.
        if (SAFUtils.hasSdcard()) {
            return new File(Environment.getExternalStorageDirectory(), "lp");
        }
        return LPApp.getInstance().getFilesDir();
    }
}
