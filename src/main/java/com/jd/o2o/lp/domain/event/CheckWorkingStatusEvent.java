package com.jd.o2o.lp.domain.event;

/**
 * 开工前 先查看配置项是否可以进行 工作  则发送此消息
 */
public class CheckWorkingStatusEvent {
}
