/*
 * Plain mutable holder of four public Long session fields, with no methods or validation.
 */
package com.weltetia.jdmanew.common.utils;

public class SessionParamInfo {
	
	/**
	 * 会话首次时间
	 */
	public Long firstSessionTime;
	
	/**
	 * 最后会话时间
	 */
	public Long lastSessionTime;
	
	/**
	 * 会话时间
	 */
	public Long curSessionTime;
	
	/**
	 * 当前会话号ID
	 */
	public Long curSession;

}
