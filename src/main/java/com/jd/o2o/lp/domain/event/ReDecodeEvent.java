package com.jd.o2o.lp.domain.event;

/**
 * 由redecodeActivity刷新tab刷新扫描状态
 */
public class ReDecodeEvent {
}
