package cn.zenrorio.saf.eventbus;

import java.util.concurrent.TimeUnit;

/**
 * Event that starts {@link ThreadMode#ScheduleBackgroundThread} handlers at a fixed rate:
 * first after {@code initialDelay}, then every {@code period} (both in {@code unit}).
 * A period of zero or less runs the handler once.
 */
public class ScheduledEvent {
    public long initialDelay;
    /**
     * Time between starts, in unit.
     */
    public long period;
    /**
     * Applies to both initialDelay and period; milliseconds unless set otherwise.
     */
    public TimeUnit unit = TimeUnit.MILLISECONDS;

    public ScheduledEvent() {
    }
}
