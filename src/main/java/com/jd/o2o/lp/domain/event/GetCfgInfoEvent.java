package com.jd.o2o.lp.domain.event;

/**
 * 获取配置信息事件
 */
public class GetCfgInfoEvent {
}
