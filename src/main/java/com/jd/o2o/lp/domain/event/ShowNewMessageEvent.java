/*
 * Wraps one GetMessageCenterResponse.Message, set by the constructor and exposed as a public
 * field.
 */
package com.jd.o2o.lp.domain.event;

import com.jd.o2o.lp.domain.GetMessageCenterResponse;

/**
 * 主界面消息小弹出窗口
 */
public class ShowNewMessageEvent {
    public GetMessageCenterResponse.Message message;

    public ShowNewMessageEvent(GetMessageCenterResponse.Message message) {
        this.message = message;
    }

}
