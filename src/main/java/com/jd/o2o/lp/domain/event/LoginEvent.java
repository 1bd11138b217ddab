package com.jd.o2o.lp.domain.event;

/**
 * 登陆注册
 */
public class LoginEvent {
}
