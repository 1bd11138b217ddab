/*
 * Serializable request body pairing a mobile phone number with the SMS verification code entered
 * for it.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;

public class RegisterIdentifiyCodeRequest implements Serializable {
	
	private static final long serialVersionUID = -2626766742726427009L;
	
	/**
	 * 手机号
	 */
	public String mobilePhoneNumber;
	
	/**
	 * 短信验证码
	 */
	public String identifyCode;

}
