/*
 * Response body whose result field carries the outcome of a charge as a string.
 */
package com.jd.o2o.lp.domain;

/**
 * 个人充值
 *
 */
public class WalletChargeResponse extends HttpResponse {
    public String result;
}
