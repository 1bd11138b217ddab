/*
 * Reply listing messages; each MessageEntity holds strings for title, content, cover and page
 * images, send time, link and id, plus an int form, readable either as public fields or through
 * its getters and setters.
 */
package com.jd.o2o.lp.domain;

import java.io.Serializable;
import java.util.List;

public class MessageResponse extends HttpResponse implements Serializable {

    /**
     * 序列化反序列化ID
     */
    private static final long serialVersionUID = -1323387664992248547L;

    public List<MessageEntity> result;


    /**
     * Serializable, like its enclosing response, so a response with entries in it can be
     * serialized.
     */
    public static class MessageEntity implements Serializable {

        /**
         * 消息表单
         */
        public int msgForm;
        /**
         * 消息标题
         */
        public String msgTitle;
        /**
         * 消息内容
         */
        public String msgContent;
        /**
         * 消息文章封面图
         */
        public String msgCoverImg;
        /**
         * 消息页面长图
         */
        public String msgPageImg;
        /**
         * 消息发送时间
         */
        public String sendTime;
        /**
         * 消息链接
         */
        public String msgLink;
        /**
         * 消息id
         */
        public String msgId;


        /**
         * msgId is a String here, unlike the long ids in the message-center classes, so compare it
         * with equals rather than ==.
         */
        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        /**
         * Accessors read and write the same public fields, so a value set directly is what the
         * getter returns, and the other way round.
         */
        public int getMsgForm() {
            return msgForm;
        }

        public void setMsgForm(int msgForm) {
            this.msgForm = msgForm;
        }

        public String getMsgTitle() {
            return msgTitle;
        }

        public void setMsgTitle(String msgTitle) {
            this.msgTitle = msgTitle;
        }

        /**
         * msgLink is stored and returned unchanged; nothing here checks its form.
         */
        public String getMsgLink() {
            return msgLink;
        }

        public void setMsgLink(String msgLink) {
            this.msgLink = msgLink;
        }

        public String getMsgContent() {
            return msgContent;
        }

        public void setMsgContent(String msgContent) {
            this.msgContent = msgContent;
        }

        public String getMsgPageImg() {
            return msgPageImg;
        }

        public void setMsgPageImg(String msgPageImg) {
            this.msgPageImg = msgPageImg;
        }

        public String getMsgCoverImg() {
            return msgCoverImg;
        }

        public void setMsgCoverImg(String msgCoverImg) {
            this.msgCoverImg = msgCoverImg;
        }

        /**
         * sendTime stays the raw string from the reply; no parsing happens here.
         */
        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }
    }
}
