/*
 * Reply listing message-center entries; each MessageItem has a long id, title, content, city id,
 * int type and an input time kept as a string.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

/**
 * Both the response and its items are Serializable, so the whole list serializes together.
 */
public class MessageCenterResponse extends HttpResponse implements Serializable {
    private static final long serialVersionUID = 8951624833382358967L;
    public List<MessageItem> result;

    public static class MessageItem implements Serializable{

        /**
         * 序列化反序列化ID
         */
        private static final long serialVersionUID = 4770247495988000297L;
        //消息ID
        public long id;
        //消息标题
        public String title;
        //消息内容
        public String opContent;
        //操作城市ID
        public String cityId;

        //消息类型
        public int type;
        //录入时间
        public String inputTime;
    }
}
