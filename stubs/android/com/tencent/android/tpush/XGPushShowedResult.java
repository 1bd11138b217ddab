/*
 * Stand-in for the XG push SDK's XGPushShowedResult (com.tencent.android.tpush).
 */
package com.tencent.android.tpush;

/** A notification the service showed: its title and content. */
public class XGPushShowedResult {

	private final String title;
	private final String content;

	XGPushShowedResult(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "XGPushShowedResult[title=" + title + ", content=" + content + "]";
	}
}
