package com.weltetia.jdmanew;

import android.content.Context;

import com.weltetia.jdmanew.record.JDMaCore;
import com.weltetia.jdmanew.record.JDMaDbImpl;
import com.weltetia.jdmanew.sdkinterface.MaInitCommonInfo;

/**
 * Factory Class
 * 
 */
public class JDMaFactory {

	/*
	 * using database to store info
	 */
	public static final int RECORD_BY_DB = 0;

	/*
	 * using file to store info
	 */
	public static final int RECORD_BY_FILE = 1;

	/*
	* shared JDMaCore instance
	*/
	private static JDMaCore mInstance = null;

	/**
	 * The constructor is used only for its side effect of setting the shared mInstance; any type
	 * other than RECORD_BY_DB leaves it null.
	 */
	protected JDMaFactory(final int type, final Context context, MaInitCommonInfo maInitCommonInfo) {
		if (type == RECORD_BY_DB) {
			mInstance = new JDMaDbImpl(context, maInitCommonInfo);
		}
	}

	/**
	 * get JdMaCore implements
	 */
	public synchronized static JDMaCore getJDMaInstance(final int type, final Context context, MaInitCommonInfo maInitCommonInfo) {
		// Later calls return the first instance whatever type, context or info they pass.
		if (mInstance == null) {
			// The application context is stored so the shared core does not hold on to an
			// Activity.
			new JDMaFactory(type, context.getApplicationContext(), maInitCommonInfo);
		}
		return mInstance;
	}

	/*
	@brife 
		Destroy the current JDMaCore and clear the instance
	*/
	public static synchronized void clearInstance() {
		if (mInstance != null) {
			mInstance.destroy();
		}
		// Cleared even when destroy was not called, so the next getJDMaInstance builds a fresh
		// core.
		mInstance = null;
	}
}
