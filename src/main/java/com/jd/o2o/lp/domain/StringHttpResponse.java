/*
 * Generic response whose result is taken as a plain string.
 */
package com.jd.o2o.lp.domain;

public class StringHttpResponse extends HttpResponse {
	public String result;
}
