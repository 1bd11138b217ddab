/*
 * Adds no fields, so this response carries only what HttpResponse defines.
 */
package com.jd.o2o.lp.domain;

public class CheckRegisterRightResponse extends HttpResponse {
}
