/*
 * Holds one public CombOrderPush reference, null until a caller assigns it.
 */
package com.jd.o2o.lp.domain.event;

import com.jd.o2o.lp.domain.CombOrderPush;

/**
 * 合单推送
 */
public class CombinePushEvent {
	public CombOrderPush orderPush;
}
