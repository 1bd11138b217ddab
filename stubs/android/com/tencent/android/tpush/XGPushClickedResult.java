/*
 * Stand-in for the XG push SDK's XGPushClickedResult (com.tencent.android.tpush).
 */
package com.tencent.android.tpush;

/** What the user did with a shown notification (opened or cleared it), with its custom content. */
public class XGPushClickedResult {

	/** The notification was opened. */
	public static final int NOTIFACTION_CLICKED_TYPE = 0;
	/** The notification was cleared. */
	public static final int NOTIFACTION_DELETED_TYPE = 2;

	private final int actionType;
	private final String customContent;

	XGPushClickedResult(int actionType, String customContent) {
		this.actionType = actionType;
		this.customContent = customContent;
	}

	public int getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult[actionType=" + actionType + ", customContent=" + customContent + "]";
	}
}
