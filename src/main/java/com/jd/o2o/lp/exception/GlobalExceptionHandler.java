/*
 * Installs the app-wide crash handler. register fills one GlobalExceptionInfo with package name,
 * version name, phone model, Android release, device id and the current time. It then starts a
 * HandlerThread and makes a new DefaultExceptionHandler the default for uncaught exceptions.
 */
package com.jd.o2o.lp.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.jd.o2o.lp.app.LPApp;

import java.util.Calendar;

public class GlobalExceptionHandler {

	static private HandlerThread handlerThread;

	static private Handler handler;

	static public void register(Context context, String threadName) {
		PackageManager pm = context.getPackageManager();

		GlobalExceptionInfo info = new GlobalExceptionInfo();

		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

			info.appVersion = pi.versionName;
			info.appName = pi.packageName;

			info.phoneModel = Build.MODEL;
			info.phone_plateform_Version = Build.VERSION.RELEASE;
			info.imei = LPApp.getInstance().deviceid;
			info.date_time = Calendar.getInstance().getTimeInMillis();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		handlerThread = new HandlerThread(threadName);

		handlerThread.start();

		handler = new Handler(handlerThread.getLooper());

		Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler(info, context));

	}

	static public void register(Context context) {
		// Uses the context's class name as the thread name.
		register(context, context.getClass().getName());
	}

}
