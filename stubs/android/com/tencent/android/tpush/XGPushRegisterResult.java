/*
 * Stand-in for the XG push SDK's XGPushRegisterResult (com.tencent.android.tpush).
 */
package com.tencent.android.tpush;

/** The outcome of a registration: the device token. */
public class XGPushRegisterResult {

	private final String token;

	XGPushRegisterResult(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult[token=" + token + "]";
	}
}
