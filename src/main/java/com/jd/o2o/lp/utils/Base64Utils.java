package com.jd.o2o.lp.utils;

import android.util.Base64;

/**
 * Base64 decoding of keys.
 */
public class Base64Utils {

	public static byte[] decode(String text) {
		// Line breaks in the text are accepted. Malformed Base64 throws IllegalArgumentException.
		return Base64.decode(text, Base64.DEFAULT);
	}
}
