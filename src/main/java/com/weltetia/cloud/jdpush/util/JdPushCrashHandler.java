/*
 * Installs one shared handler for uncaught exceptions: it logs the thread name and stack trace
 * through JdPushLog, then passes the exception on to the handler it replaced.
 */
package com.weltetia.cloud.jdpush.util;

import android.content.Context;

/**
 * 推送服务进程的未捕获异常：写入推送日志，再交给原来的处理器
 */
public class JdPushCrashHandler implements Thread.UncaughtExceptionHandler {
	private static JdPushCrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private JdPushCrashHandler() {
	}

	public static synchronized JdPushCrashHandler getInstance() {
		if (instance == null) {
			instance = new JdPushCrashHandler();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		// Checking for this instance stops a second init from saving itself as the previous
		// handler, which would make it call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		JdPushLog.PrintLog("crash", thread.getName(), android.util.Log.getStackTraceString(ex));
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
