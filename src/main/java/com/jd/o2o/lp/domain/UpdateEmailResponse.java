package com.jd.o2o.lp.domain;

/**
 * Response wrapper for an email update, with the result read into a CommonResult.
 */
public class UpdateEmailResponse extends HttpResponse {
	// {"code":"0","msg":"msg","result":"result"}
	public CommonResult result;
}
