package com.jd.o2o.lp.domain.event;

/**
 * 刷新筛选任务条件
 */
public class RefreshLessonEvent {
}
