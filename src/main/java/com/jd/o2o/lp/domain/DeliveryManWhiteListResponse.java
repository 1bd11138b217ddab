/*
 * Response whose result is a bare boolean for white-list membership; it stays at Java's default
 * false until set.
 */
package com.jd.o2o.lp.domain;

/**
 * @description 获取用户在白名单中存在与否
 */
public class DeliveryManWhiteListResponse extends HttpResponse {
    public boolean result;
}
