/*
 * Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo): its name.
 */
package cn.sharesdk.sina.weibo;

/** The SinaWeibo share platform. */
public final class SinaWeibo {

	public static final String NAME = "SinaWeibo";

	private SinaWeibo() {
	}
}
