/*
 * Exposes three flags, isShowDialog, isRefresh and isLoadMore, through getters only. They are
 * fixed once the object exists. The plain constructor keeps the defaults true, false and false.
 * EventBuilder mirrors those defaults. Chained calls such as isShowDialog(false).isLoadMore(true)
 * adjust the builder, and build hands it to the private constructor, which copies all three
 * values.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 获取任务订单列表
 */
public class GetTaskOrderListEvent {
    private boolean isShowDialog = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    public GetTaskOrderListEvent() {
    }
    /**
     * Private, so a customized instance can only come from EventBuilder.build.
     */
    private GetTaskOrderListEvent(EventBuilder builder){
        this.isShowDialog = builder.isShowDialog;
        this.isRefresh    = builder.isRefresh;
        this.isLoadMore   = builder.isLoadMore;
    }
    public boolean isShowDialog() {
        return isShowDialog;
    }
    public boolean isRefresh() {
        return isRefresh;
    }
    public boolean isLoadMore() {
        return isLoadMore;
    }
    public static class EventBuilder{
        private boolean isShowDialog = true;
        private boolean isRefresh = false;
        private boolean isLoadMore = false;
        public EventBuilder isShowDialog(boolean isShowDialog){
            this.isShowDialog = isShowDialog;
            return this;
        }
        public EventBuilder isRefresh(boolean isRefresh){
            this.isRefresh = isRefresh;
            return this;
        }
        public EventBuilder isLoadMore(boolean isLoadMore){
            this.isLoadMore = isLoadMore;
            return this;
        }
        public GetTaskOrderListEvent build(){
            return new GetTaskOrderListEvent(this);
        }
    }
}
