/*
 * Response body whose result field carries a WalletInfo wallet record.
 */
package com.jd.o2o.lp.domain;

/**
 * 钱包
 *
 */
public class WalletInfoResponse extends HttpResponse {
    public WalletInfo result;
}
