/*
 * HTTP response wrapper whose result payload is read into a CommonResult.
 */
package com.jd.o2o.lp.domain;

public class PerfectMyInfoResponse extends HttpResponse {
	/** {"code":"0","msg":"msg","result":"result"} */
	public CommonResult result;
}
