package cn.zenrorio.saf.eventbus;

/**
 * The thread on which {@link EventBus} runs a {@link Subscribe} handler.
 */
public enum ThreadMode {
    /** Synchronously, on the thread that called {@link EventBus#post(Object)}. */
    PostThread,
    /** On the main (UI) thread; directly when the poster already is the main thread. */
    MainThread,
    /** On the bus's single background thread; directly when the poster is not the main thread. */
    BackgroundThread,
    /** Always on a pooled worker thread, one task per delivery. */
    Async,
    /**
     * Repeatedly at a fixed rate on the bus's scheduler, driven by a posted {@link ScheduledEvent};
     * stops when the subscriber is unregistered.
     */
    ScheduleBackgroundThread
}
