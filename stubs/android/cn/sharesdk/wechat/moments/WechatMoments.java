/*
 * Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments): its name and share parameters.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/** The WechatMoments share platform (微信朋友圈). */
public final class WechatMoments {

	public static final String NAME = "WechatMoments";

	/** What to share to WechatMoments. */
	public static class ShareParams extends Platform.ShareParams {
	}

	private WechatMoments() {
	}
}
