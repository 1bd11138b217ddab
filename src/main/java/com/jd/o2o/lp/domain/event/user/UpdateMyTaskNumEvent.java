/*
 * Carries a task count in num, which is 0 until a sender assigns it.
 */
package com.jd.o2o.lp.domain.event.user;

/**
 * 我的任务
 *
 */
public class UpdateMyTaskNumEvent {
	public int num;
}
