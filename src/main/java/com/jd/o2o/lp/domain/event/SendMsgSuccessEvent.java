/*
 * Carries the mobile phone number string passed to its only constructor.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 验证码发送是否成功
 */
public class SendMsgSuccessEvent {

    public String mobilePhoneNumber;

    public SendMsgSuccessEvent(String mobilePhoneNumber){
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}
