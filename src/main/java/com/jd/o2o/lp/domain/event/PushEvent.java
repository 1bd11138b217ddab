/*
 * Wraps one Message from the db package, passed to its constructor.
 */
package com.jd.o2o.lp.domain.event;

import com.jd.o2o.lp.domain.db.Message;

/**
 * 刷新消息2
 */
public class PushEvent {

    public PushEvent(Message message) {
        this.message = message;
    }

    public Message message;

}
