/*
 * Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends): its name and share parameters.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** The Wechat share platform (微信好友). */
public final class Wechat {

	public static final String NAME = "Wechat";

	/** What to share to Wechat. */
	public static class ShareParams extends Platform.ShareParams {
	}

	private Wechat() {
	}
}
