package com.jd.o2o.lp.domain.event;

/**
 * 更新绑定状态事件
 */
public class UpdateBindEvent {
}
