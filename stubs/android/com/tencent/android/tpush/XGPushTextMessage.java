/*
 * Stand-in for the XG push SDK's XGPushTextMessage (com.tencent.android.tpush).
 */
package com.tencent.android.tpush;

/** A pass-through message: its content and the sender's custom content (JSON text). */
public class XGPushTextMessage {

	private final String content;
	private final String customContent;

	XGPushTextMessage(String content, String customContent) {
		this.content = content;
		this.customContent = customContent;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage[content=" + content + ", customContent=" + customContent + "]";
	}
}
