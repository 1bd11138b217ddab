package com.jd.o2o.lp.domain.event;

/**
 * 待处理 接单结束后 设置下标题的文字
 */
public class TopLeftMenuEvent {
}
