/*
 * Writes debug messages tagged with their caller's file, method and line to the Android log, and
 * can also append them to a text file on external storage. SetSaveandPrintLog stores the two flags
 * and creates the file. PrintLog instead decides on each call through CommonUtil checks on the
 * shared context field, and saveLog keeps one RandomAccessFile open across calls.
 */
package com.weltetia.cloud.jdpush.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 打印工具类
 * 
 * 开放接口：PrintLog
 */
public class JdPushLog
{

    static public boolean isSaveLog     = false;
    static public boolean isPrintLog    = false;

    public static void SetSaveandPrintLog(boolean isSave,Boolean isPrint)
    {
    	isSaveLog = isSave;
    	isPrintLog = isPrint;
    	if(isSaveLog)
    	{//put <uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" /> in AndroidManifest.xml
	    	// A failure to create the file is swallowed, and saveLog later opens the path in "rw"
	    	// mode itself.
	    	File temp = new File(LOG_FILE);
	    	if (!temp.exists()) {
				try {
					temp.createNewFile();
				}
				catch (IOException e)
				{
				}
			}
    	}
    }

    static public RandomAccessFile accessFile           = null;
    static public Context          context              = null;
    final static public String     LOG_FILE             = Environment.getExternalStorageDirectory() + "/JDPush_log.txt";

    public static void PrintLog(String tag, String... args)
    {
    	StackTraceElement[] elements =   Thread.currentThread().getStackTrace();
        // Stack frame 3 is read as the calling site, so calling PrintLog through another helper
        // would report that helper instead.
        String description = "\n\n"+"文件名：" +elements[3].getFileName()+ "\n"+ "函数名：" +elements[3].getMethodName()
        		+ "\n"+"行号："+elements[3].getLineNumber();
        description+="\n"+"Content:";
        for (String arg : args)
        {
            description += " ";
            description += arg;
        }
        if (CommonUtil.IsEnabelPrintLog(context))
        {
            Log.v("jdpush", description);
        }
        if (CommonUtil.IsEnabelSaveLog(context))
            saveLog(description);
    }

    /**
     * 将日志写入文件中
     */
    private static void saveLog(String log) {
        try {
            // The file is opened on first use, then kept open and reused by later calls.
            if (accessFile == null)
                accessFile = new RandomAccessFile(LOG_FILE, "rw");

            long pos = accessFile.length();
            // Seeking to the current length makes every write an append after the existing
            // content.
            accessFile.seek(pos);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy MM dd HH mm ss");
            Date date            = new Date();
            accessFile.writeBytes("________________________" + sdf.format(date) + "\r\n");

            // getBytes encodes with the platform default charset, while writeBytes keeps only the
            // low byte of each char.
            accessFile.write(log.getBytes());
            accessFile.writeBytes("\r\n");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
