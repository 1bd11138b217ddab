/*
 * Response wrapper whose result is read into a User.
 */
package com.jd.o2o.lp.domain;

public class RegisterResponse extends HttpResponse {
	// {"code":"0","msg":"msg","result":result}
	public User result;
}
