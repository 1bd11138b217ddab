/*
 * Login reply whose result is the User object the server returns.
 */
package com.jd.o2o.lp.domain;

public class LoginResponse extends HttpResponse {
    public User result;
}
