package com.jd.o2o.lp.domain;

/**
 * Response wrapper whose result is read into a CommonResult.
 */
public class PosInfoResponse extends HttpResponse {
	// {"code":"0","msg":"msg","result":"result"}
	public CommonResult result;
}
