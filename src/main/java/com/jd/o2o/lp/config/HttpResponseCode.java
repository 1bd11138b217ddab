package com.jd.o2o.lp.config;

/**
 * Response codes of the app's servers and gateway, as HttpResponse compares them.
 */
public enum HttpResponseCode {
	/**
	 * Codes are strings, so matching is by text, e.g. "0" not 0.
	 */
	SUCCESS("0"),
	REDIRECT("301"),
	GW_LOGIN_SESSION_EXPIRED("201"),
	GW_PLEASE_LOGIN("202"),
	GW_FORCE_UPDATE("203");

	private final String code;

	HttpResponseCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
