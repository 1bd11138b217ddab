/*
 * Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone): its name.
 */
package cn.sharesdk.tencent.qzone;

/** The QZone share platform. */
public final class QZone {

	public static final String NAME = "QZone";

	private QZone() {
	}
}
