/*
 * Returns the device id stored in preferences; on first use it creates a 32-character hex id and
 * saves it together with its version name.
 */
package com.weltetia.cloud.jdpush.util;

import android.content.Context;
import android.text.TextUtils;

import com.weltetia.cloud.jdpush.constant.Constants;

import java.util.UUID;

/**
 * 设备UUID：第一次使用时生成（32位十六进制），之后从本地读取
 */
public class UUIDUtil {

	/**
	 * Synchronized so that two threads on first use cannot each create and store a different id.
	 */
	public static synchronized String getUUID(Context context) {
		String uuid = SPUtil.getString(context, Constants.DataKey.JD_CLOUD_UUID_KEY, "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			SPUtil.putString(context, Constants.DataKey.JD_CLOUD_UUID_KEY, uuid);
			SPUtil.putString(context, Constants.DataKey.JD_CLOUD_UUID_VERSION, Constants.Config.JD_CLOUD_UUID_VERSION_NAME);
		}
		return uuid;
	}
}
