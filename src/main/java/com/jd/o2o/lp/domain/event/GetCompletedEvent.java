/*
 * Keeps isShowDialog, isRefresh and isLoadMore behind getters, with no setters on the event
 * itself. The no-argument constructor gives true, false, false. Other combinations come from the
 * nested EventBuilder, whose chained setters change its own copies of the flags before build
 * passes them to the private constructor. For example, new EventBuilder().isRefresh(true).build()
 * yields dialog true, refresh true, load more false.
 */
package com.jd.o2o.lp.domain.event;

/**
 * 已完成任务
 */
public class GetCompletedEvent {
    private boolean isShowDialog = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    public GetCompletedEvent() {
    }
    /**
     * Reached only from EventBuilder.build, which passes the builder's current flags.
     */
    private GetCompletedEvent(EventBuilder builder){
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
        public GetCompletedEvent build(){
            return new GetCompletedEvent(this);
        }
    }
}
