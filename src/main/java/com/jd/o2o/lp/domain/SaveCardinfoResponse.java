/*
 * Response whose result is kept as a raw string rather than parsed into an object.
 */
package com.jd.o2o.lp.domain;

public class SaveCardinfoResponse extends HttpResponse {
	// {"code":"0","msg":"msg","result":"result"}
	public String result;
}
