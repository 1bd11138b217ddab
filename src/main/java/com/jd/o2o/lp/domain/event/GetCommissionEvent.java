/*
 * Holds three read-only flags, isShowDialog, isRefresh and isLoadMore. The public no-argument
 * constructor leaves them at their defaults: dialog shown, no refresh, no load more. The nested
 * EventBuilder starts from those same defaults. Each of its setters returns the builder so calls
 * can chain, and build copies the builder's current values into a new instance. The event exposes
 * only getters.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 已领取任务
 * 这里采用链式调用的方式
 */
public class GetCommissionEvent {
    private boolean isShowDialog = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    public GetCommissionEvent() {

    }
    /**
     * Private, so configured values reach an instance only through EventBuilder.build.
     */
    private GetCommissionEvent(EventBuilder builder){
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
        public GetCommissionEvent build(){
            return new GetCommissionEvent(this);
        }
    }
}
