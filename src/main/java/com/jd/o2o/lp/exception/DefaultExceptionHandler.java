/*
 * Handles any exception that no thread catches. It prints the stack trace into the
 * GlobalExceptionInfo given at construction, starts SaveLogTask to post that trace with the user
 * id, OS version and phone model to the crash endpoint, then sleeps 500 ms and kills its own
 * process. The info object is state shared between threads: handleException writes it and the task
 * reads it later, so stack_trace must be set before the task starts.
 */
package com.jd.o2o.lp.exception;

import android.content.Context;
import android.os.Environment;

import cn.zenrorio.saf.http.rest.HttpResponseHandler;
import cn.zenrorio.saf.http.rest.RestClient;
import cn.zenrorio.saf.http.rest.RestException;
import cn.zenrorio.saf.http.rest.UrlBuilder;
import cn.zenrorio.saf.utils.AsyncTaskExecutor;

import com.alibaba.fastjson.JSONObject;
import com.jd.o2o.lp.app.BaseAsyncTask;
import com.jd.o2o.lp.app.LPApp;
import com.jd.o2o.lp.config.APIConstant;
import com.jd.o2o.lp.domain.User;
import com.jd.o2o.lp.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.List;
import java.util.Map;

public class DefaultExceptionHandler implements UncaughtExceptionHandler {

	private UncaughtExceptionHandler defaultExceptionHandler;

	private GlobalExceptionInfo info;

	public DefaultExceptionHandler(UncaughtExceptionHandler exceptionHandler, GlobalExceptionInfo info) {
		this.defaultExceptionHandler = exceptionHandler;
		this.info = info;
	}

	/**
	 * Captures whatever default handler is installed when this runs, so it records the handler
	 * that was in place before this one, as long as it is built before being installed.
	 */
	public DefaultExceptionHandler(GlobalExceptionInfo info, Context context) {
		this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.info = info;
	}

	public void uncaughtException(Thread thread, Throwable ex) {

		// handleException returns true for every throwable, so this condition is always false and
		// control always reaches the else branch; the stored handler is not called.
		if (!handleException(ex) && defaultExceptionHandler != null) {

			defaultExceptionHandler.uncaughtException(thread, ex);
		} else {

			try {

				// Waits 500 ms after the upload task is started, giving it that long to run before
				// the process ends; an interrupt only cuts the wait short.
				Thread.sleep(500);

			} catch (InterruptedException e) {
			}

			android.os.Process.killProcess(android.os.Process.myPid());

			System.exit(10);

		}

	}

	/**
	 * A null throwable skips collection and upload, yet this still returns true, so the process is
	 * still killed.
	 */
	private boolean handleException(Throwable ex) {
		if (ex != null) {
			collectCrashExceptionInfo(ex);
		}
		return true;

	}

	private void collectCrashExceptionInfo(Throwable ex) {
		Writer writer = new StringWriter();

		PrintWriter printWriter = new PrintWriter(writer);

		ex.printStackTrace(printWriter);

		this.info.stack_trace = writer.toString();

		printWriter.close();
		// Must come after the assignment above, because SaveLogTask reads info.stack_trace when it
		// runs.
		sendToServer();

	}

	private void sendToServer() {
		AsyncTaskExecutor.executeAsyncTask(new SaveLogTask());
	}

	/**
	 * 将捕获的内容写入到SD卡中
	 */
	private void writeToSDCard() {
		File file;
		String status = Environment.getExternalStorageState();
		if (status.equals("mounted")) { // 判断是否插入SDCard存储卡
			file = new File(Environment.getExternalStorageDirectory(), "/jd/lp/logs");
		} else {
			// 存储于内部存储空间
			file = LPApp.getInstance().getCacheDir();
		}
		if (!file.exists()) { // 不存在该文件夹
			boolean isFind = file.mkdirs();
			if (!isFind) {
				file = LPApp.getInstance().getCacheDir();
				if (!file.exists()) { // 再次判断是否存在缓存文件
					file.mkdirs();
				}
			}
		}
		FileOutputStream outputStream;
		try {
			// 注意参数，如果打开该文件并向其中写入数据，则所有的内容会被清除。
			File mCrashFile = new File(file, "logs.txt");
			outputStream = new FileOutputStream(mCrashFile);
			outputStream.write(this.info.stack_trace.getBytes());
			outputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one crash report: builds a JSON body, passes it with API version "1.0" to
	 * AppUtils.getUrlBuilder to make the URL, and posts it. Both callbacks are empty and onExecute
	 * returns 0 in every case, so a failed upload is neither retried nor reported.
	 */
	class SaveLogTask extends BaseAsyncTask<String, String[], Integer> {
		@Override
		protected Integer onExecute(String... params) {
			JSONObject postBody = new JSONObject();
			postBody.put("deliveryManId", User.currentUser().id);
			postBody.put("osVersion", LPApp.getInstance().osVersion);
			postBody.put("mobileModel", LPApp.getInstance().mobileType);
			postBody.put("crashReason", info.stack_trace);

			final String urlString = AppUtils.getUrlBuilder(new UrlBuilder(APIConstant.CRASH_URL), postBody, "1.0").buildUrl();

			RestClient.post(urlString, postBody, new HttpResponseHandler() {

				@Override
				public void onSuccess(String content, Map<String, List<String>> headers) {
				}

				@Override
				public void onFail(RestException e) {
					
				}

			});
			return 0;
		}

	}

}
