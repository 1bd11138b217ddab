/*
 * Groups a message id, title, content, link, int source id and optional image url as public
 * fields.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 首页push消息
 */
public class PopMessageEvent {
    public String msgId;
    public String msgTitle;
    public String msgContent;
    public String msgLink;
    public int fromId;
    /**
     * 图片url，可能为空
     */
    public String contentImgUrl;

}
