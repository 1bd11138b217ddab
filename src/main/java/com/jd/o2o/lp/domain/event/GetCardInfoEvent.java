/*
 * Holds three public flags that all stay false until a caller sets them.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 获取邀请卡信息
 */
public class GetCardInfoEvent {

    public boolean neddLogin;
    public boolean isLoginSuccess;
    public boolean isFromRegist;
}
