/*
 * Holds one public isFromRegist flag, false unless a caller sets it.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 获取钱包信息
 */
public class GetWalletinfoEvent {

    public boolean isFromRegist;
}
