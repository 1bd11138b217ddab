/*
 * Reply holding a single Message: id, title, content, city, operator remark, int type, and input
 * and update times kept as strings.
 */
package com.jd.o2o.lp.domain;

import cn.zenrorio.saf.parcel.AbstractParcelable;

public class GetMessageCenterResponse extends HttpResponse {
    public Message result;

    public class Message extends AbstractParcelable {
        //消息ID
        public long id;
        //消息标题
        public String title;
        //消息内容
        public String opContent;
        //操作城市ID
        public String cityId;
        //操作人名称
        public String opRemark;
        //消息类型
        public int type;
        //录入时间
        public String inputTime;
        //更新时间
        public String updateTime;
    }
}
