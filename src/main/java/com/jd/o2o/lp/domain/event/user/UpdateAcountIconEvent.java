package com.jd.o2o.lp.domain.event.user;

/**
 * 更新账户
 * 
 * 
 */
public class UpdateAcountIconEvent {}
