/*
 * Converts an int to and from a four-byte big-endian header; for example, 258 becomes 00 00 01 02.
 */
package com.weltetia.cloud.jdpush.util;

/**
 * 消息头：4字节长度，高位在前
 */
public class NumberUtil {

	public static byte[] getByteArray(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static int getIntArray(byte[] bytes) {
		// Masking with 0xff stops bytes above 127 from sign-extending.
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
	}
}
