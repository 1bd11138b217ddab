/*
 * Response to a send-verification-code request, where result wraps the token used for
 * verification-code login.
 */
package com.jd.o2o.lp.domain;

public class SendIdentifyCodeResponse extends HttpResponse {
	// {"code":"0","msg":"msg","result":{"verifyCodeToken":"验证码登录token"}}
	public SendIdentifyCodeResult result;

	public static class SendIdentifyCodeResult {
		/**
		 * 验证码登录token
		 */
		public String verifyCodeToken;

	}
}
