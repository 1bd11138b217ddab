/*
 * End-task response whose result is a CommonResult with a success flag, code and message.
 */
package com.jd.o2o.lp.domain;

public class EndTaskResponse extends HttpResponse {

    public CommonResult result;

}
