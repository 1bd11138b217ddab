package com.jd.o2o.lp.domain.event;

/**
 * 获取保险信息
 */
public class InsuranceEvent {
}
