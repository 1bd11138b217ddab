/*
 * Serializable holder of an int key, a title and a content string. With the no-argument
 * constructor, title is an empty string rather than null.
 */
package com.jd.o2o.lp.domain.event;

import java.io.Serializable;

public class NormalMsgEvent implements Serializable {
    public int pushKeyEnumKey;
    public String title = "";
    public String content;

    public NormalMsgEvent() {}
    public NormalMsgEvent(int key, String title, String content) {
        this.pushKeyEnumKey = key;
        this.title = title;
        this.content = content;
    }
}
