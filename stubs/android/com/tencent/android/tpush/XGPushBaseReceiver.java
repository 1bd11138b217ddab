/*
 * Stand-in for the XG push SDK's XGPushBaseReceiver (com.tencent.android.tpush). The push service
 * talks to the app by broadcasts; this receiver turns them into the message objects and calls the
 * subclass's callbacks.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver. Declare the subclass in the manifest for ACTION_PUSH_MESSAGE
 * and ACTION_FEEDBACK.
 * <ul>
 * <li>ACTION_PUSH_MESSAGE, extras EXTRA_CONTENT, EXTRA_CUSTOM_CONTENT: onTextMessage.</li>
 * <li>ACTION_FEEDBACK, extra EXTRA_TYPE: TYPE_REGISTER (EXTRA_ERROR_CODE, EXTRA_TOKEN),
 * TYPE_UNREGISTER (EXTRA_ERROR_CODE), TYPE_SET_TAG and TYPE_DELETE_TAG (EXTRA_ERROR_CODE,
 * EXTRA_TAG_NAME), TYPE_NOTIFICATION_SHOWED (EXTRA_TITLE, EXTRA_CONTENT),
 * TYPE_NOTIFICATION_CLICKED (EXTRA_ACTION_TYPE, an XGPushClickedResult type, and
 * EXTRA_CUSTOM_CONTENT).</li>
 * </ul>
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** The error code of a call that succeeded. */
	public static final int SUCCESS = 0;

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG_NAME = "tagName";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final String EXTRA_ACTION_TYPE = "actionType";

	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_SET_TAG = 3;
	public static final int TYPE_DELETE_TAG = 4;
	public static final int TYPE_NOTIFICATION_SHOWED = 5;
	public static final int TYPE_NOTIFICATION_CLICKED = 6;

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(content, customContent));
			return;
		}
		if (!ACTION_FEEDBACK.equals(intent.getAction())) {
			return;
		}
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS);
		String tagName = intent.getStringExtra(EXTRA_TAG_NAME);
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
		case TYPE_REGISTER:
			onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
			break;
		case TYPE_UNREGISTER:
			onUnregisterResult(context, errorCode);
			break;
		case TYPE_SET_TAG:
			onSetTagResult(context, errorCode, tagName);
			break;
		case TYPE_DELETE_TAG:
			onDeleteTagResult(context, errorCode, tagName);
			break;
		case TYPE_NOTIFICATION_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult(intent.getStringExtra(EXTRA_TITLE), content));
			break;
		case TYPE_NOTIFICATION_CLICKED:
			int actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_CLICKED_TYPE);
			onNotifactionClickedResult(context, new XGPushClickedResult(actionType, customContent));
			break;
		default:
			break;
		}
	}
}
