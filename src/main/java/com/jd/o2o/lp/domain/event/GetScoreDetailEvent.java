package com.jd.o2o.lp.domain.event;

/**
 * 获取评分消息
 */
public class GetScoreDetailEvent {
}
