/*
 * Wraps an Android SQLException as a checked exception, keeping it as the cause.
 */
package com.weltetia.cloud.jdpush.db;

import android.database.SQLException;

/**
 * 数据库操作异常
 */
public class DBException extends Exception {
	public DBException(SQLException e) {
		super(e);
	}
}
