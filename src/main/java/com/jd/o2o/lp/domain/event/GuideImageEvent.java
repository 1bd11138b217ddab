/*
 * Carries a single int type, assigned by its one constructor's argument.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 启动页消息
 */
public class GuideImageEvent {
//启动页/首页/我的奖励"<br>1.启动页<br>2.首页<br>3.我的奖励"
    public int type;
    public GuideImageEvent(int type){
        this.type = type;
    }
}
