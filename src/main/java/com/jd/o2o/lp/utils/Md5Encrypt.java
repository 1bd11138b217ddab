package com.jd.o2o.lp.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.security.MessageDigest;

/**
 * Request signatures: the Java MD5 of the JSON body (test builds and the app server's calls), or
 * the native gateway key of utils.z (release builds).
 */
public class Md5Encrypt {

	private static final Md5Encrypt INSTANCE = new Md5Encrypt();

	public static Md5Encrypt getInstance() {
		return INSTANCE;
	}

	/**
	 * Gateway signature computed in Java.
	 */
	public String getGWMd5(JSONObject body) {
		// Hashes the exact serialized string, so the other side must serialize the body to the
		// same bytes.
		return md5(JSON.toJSONString(body));
	}

	/**
	 * Gateway signature of the native library.
	 */
	public void getGWMd5ByC(ISetSignKey request) throws IOException {
		try {
			z.applySignKey(request);
		} catch (LinkageError e) {
			throw new IOException(e);
		}
	}

	/**
	 * Signature of the app server's calls.
	 */
	public String getMd5(JSONObject body) throws IOException {
		return md5(JSON.toJSONString(body));
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two lowercase hex digits, 32 in all. The & 0xff turns byte -1
				// into "ff" rather than a sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
	}
}
