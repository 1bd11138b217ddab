/*
 * Stand-in for ShareSDK's WechatFavorite platform (cn.sharesdk.wechat.favorite): its name and share parameters.
 */
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

/** The WechatFavorite share platform (微信收藏). */
public final class WechatFavorite {

	public static final String NAME = "WechatFavorite";

	/** What to share to WechatFavorite. */
	public static class ShareParams extends Platform.ShareParams {
	}

	private WechatFavorite() {
	}
}
