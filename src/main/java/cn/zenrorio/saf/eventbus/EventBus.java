/*
 * Routes events to handler methods marked with Subscribe: register reads a class's handlers once
 * through reflection, caches them per class and binds them to the object as Subscriptions. post
 * copies the subscription list under the lock and hands the event to each active subscription
 * whose parameter type accepts it, and deliver picks the thread from the handler's ThreadMode:
 * direct call, main looper, a single background thread, a cached pool, or a scheduler that can
 * repeat the call. One lock guards the subscription list, the per-object map, the scheduled
 * futures and the lazy creation of executors; the active flag lets runs already queued see an
 * unregister.
 */
package cn.zenrorio.saf.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Publish/subscribe bus: {@link #register(Object)} collects the object's {@link Subscribe} methods and
 * {@link #post(Object)} hands an event to every handler whose parameter type accepts it.
 */
public class EventBus {

    /**
     * Tag for the Log calls made when a handler fails or a class cannot be scanned.
     */
    private static final String TAG = "EventBus";

    /** Handler methods per subscriber class (including inherited app-level handlers). */
    private static final Map<Class<?>, List<SubscriberMethod>> METHOD_CACHE =
            new ConcurrentHashMap<Class<?>, List<SubscriberMethod>>();

    /**
     * Guards subscriptions, bySubscriber and scheduled together, so register, unregister and
     * schedule see them consistently.
     */
    private final Object lock = new Object();
    /** Registration order is kept so handlers run in a stable order. */
    private final List<Subscription> subscriptions = new ArrayList<Subscription>();
    /**
     * Keyed by identity, so two equal but distinct objects register separately and unregister
     * removes only the object passed.
     */
    private final Map<Object, List<Subscription>> bySubscriber = new IdentityHashMap<Object, List<Subscription>>();
    /**
     * At most one pending or repeating future per subscription; a new scheduled post replaces it.
     */
    private final Map<Subscription, ScheduledFuture<?>> scheduled = new IdentityHashMap<Subscription, ScheduledFuture<?>>();

    /**
     * Volatile because mainHandler() reads it outside the lock before double-checking inside.
     */
    private volatile Handler mainHandler;
    private ExecutorService backgroundExecutor;
    private ExecutorService asyncExecutor;
    private ScheduledExecutorService scheduler;

    public EventBus() {
    }

    /**
     * Registers every {@link Subscribe} method of the object; registering it again does nothing,
     * and an object without handlers is accepted (and not kept).
     */
    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        // Scanning happens outside the lock; the result comes from METHOD_CACHE after the first
        // time for a class.
        List<SubscriberMethod> methods = findSubscriberMethods(subscriber.getClass());
        if (methods.isEmpty()) {
            return;
        }
        synchronized (lock) {
            // A second register of the same object returns here, so handlers are not called twice
            // per event.
            if (bySubscriber.containsKey(subscriber)) {
                return;
            }
            List<Subscription> subs = new ArrayList<Subscription>(methods.size());
            for (SubscriberMethod method : methods) {
                Subscription subscription = new Subscription(subscriber, method);
                subs.add(subscription);
                subscriptions.add(subscription);
            }
            bySubscriber.put(subscriber, subs);
        }
    }

    /**
     * Removes the object's handlers and cancels its scheduled ({@link ThreadMode#ScheduleBackgroundThread}) runs.
     */
    public void unregister(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (lock) {
            List<Subscription> subs = bySubscriber.remove(subscriber);
            if (subs == null) {
                return;
            }
            for (Subscription subscription : subs) {
                // Cleared first so runs already queued on the main thread or the scheduler that
                // check the flag skip this handler.
                subscription.active = false;
                subscriptions.remove(subscription);
                ScheduledFuture<?> future = scheduled.remove(subscription);
                if (future != null) {
                    future.cancel(false);
                }
            }
        }
    }

    /**
     * Delivers the event to every registered handler whose parameter type is assignable from the
     * event's runtime class. Handler exceptions are logged, never thrown to the poster.
     */
    public void post(Object event) {
        if (event == null) {
            return;
        }
        Class<?> eventClass = event.getClass();
        List<Subscription> snapshot;
        synchronized (lock) {
            // Delivery works on a copy, so handlers may register or unregister while the loop runs
            // without touching the list in use.
            snapshot = new ArrayList<Subscription>(subscriptions);
        }
        for (Subscription subscription : snapshot) {
            // Matching uses assignability: a handler taking Object receives every event, and one
            // taking a base class receives its subclasses.
            if (subscription.active && subscription.method.eventType.isAssignableFrom(eventClass)) {
                deliver(subscription, event);
            }
        }
    }

    private void deliver(final Subscription subscription, final Object event) {
        switch (subscription.method.threadMode) {
            case MainThread:
                // On the main thread the handler is called at once; from another thread it is
                // queued on the main looper.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    invoke(subscription, event);
                } else {
                    mainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            invoke(subscription, event);
                        }
                    });
                }
                break;
            case BackgroundThread:
                // Events posted from the main thread go to one background thread, so they are
                // handled one at a time in posting order; other threads call the handler directly.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    backgroundExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            invoke(subscription, event);
                        }
                    });
                } else {
                    invoke(subscription, event);
                }
                break;
            case Async:
                // Always a pool thread, even when posted off the main thread, so handlers may run
                // in parallel.
                asyncExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        invoke(subscription, event);
                    }
                });
                break;
            case ScheduleBackgroundThread:
                schedule(subscription, event);
                break;
            case PostThread:
            default:
                invoke(subscription, event);
                break;
        }
    }

    /**
     * Starts (or restarts) the fixed-rate run of one handler. A plain event, or a period of zero
     * or less, runs the handler once in the background.
     */
    private void schedule(final Subscription subscription, final Object event) {
        long initialDelay = 0;
        long period = 0;
        TimeUnit unit = TimeUnit.MILLISECONDS;
        if (event instanceof ScheduledEvent) {
            ScheduledEvent scheduledEvent = (ScheduledEvent) event;
            // A negative delay is raised to 0. For example, initialDelay -5, period 1000 and a
            // null unit gives a first run at once and then one every 1000 ms.
            initialDelay = Math.max(0, scheduledEvent.initialDelay);
            period = scheduledEvent.period;
            if (scheduledEvent.unit != null) {
                unit = scheduledEvent.unit;
            }
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (subscription.active) {
                    invoke(subscription, event);
                }
            }
        };
        // Checked under the lock so a handler unregistered while this post was in flight gets no
        // future that unregister would miss.
        synchronized (lock) {
            if (!subscription.active) {
                return;
            }
            // A repeating run is replaced, not doubled: posting again cancels the old future
            // before the new one starts.
            ScheduledFuture<?> previous = scheduled.remove(subscription);
            if (previous != null) {
                previous.cancel(false);
            }
            ScheduledFuture<?> future;
            if (period > 0) {
                future = scheduler().scheduleAtFixedRate(task, initialDelay, period, unit);
            } else {
                // A one-time future stays in the map after it runs until replaced or unregistered;
                // cancelling a finished future has no effect.
                future = scheduler().schedule(task, initialDelay, unit);
            }
            scheduled.put(subscription, future);
        }
    }

    private void invoke(Subscription subscription, Object event) {
        try {
            subscription.method.method.invoke(subscription.subscriber, event);
        } catch (InvocationTargetException e) {
            // The exception thrown by the handler itself is logged, not the reflection wrapper
            // around it.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e(TAG, "Handler " + subscription.method.describe() + " threw for event "
                    + event.getClass().getName(), cause);
        } catch (Exception e) {
            // Covers reflection failures such as an argument the method cannot take.
            Log.e(TAG, "Could not invoke handler " + subscription.method.describe(), e);
        }
    }

    private Handler mainHandler() {
        if (mainHandler == null) {
            // Checked again under the lock so two threads do not each create a handler.
            synchronized (lock) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    private ExecutorService backgroundExecutor() {
        synchronized (lock) {
            if (backgroundExecutor == null) {
                // One thread only, which is what keeps BackgroundThread handlers in order.
                backgroundExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("EventBus-background"));
            }
            return backgroundExecutor;
        }
    }

    private ExecutorService asyncExecutor() {
        synchronized (lock) {
            if (asyncExecutor == null) {
                asyncExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("EventBus-async"));
            }
            return asyncExecutor;
        }
    }

    private ScheduledExecutorService scheduler() {
        synchronized (lock) {
            if (scheduler == null) {
                // One scheduler thread runs all scheduled handlers, so a slow handler delays the
                // other scheduled runs.
                scheduler = Executors.newScheduledThreadPool(1, new NamedThreadFactory("EventBus-schedule"));
            }
            return scheduler;
        }
    }

    /**
     * Finds the handlers of a class and of its superclasses up to the platform ones (java.*,
     * javax.*, android.*); an overridden handler is taken once, from the most derived class.
     */
    private static List<SubscriberMethod> findSubscriberMethods(Class<?> subscriberClass) {
        List<SubscriberMethod> cached = METHOD_CACHE.get(subscriberClass);
        if (cached != null) {
            return cached;
        }
        List<SubscriberMethod> found = new ArrayList<SubscriberMethod>();
        Set<String> signatures = new HashSet<String>();
        // Starts at the subscriber's own class and walks up, so with the signature set below a
        // handler overridden in a subclass is kept from the subclass and the parent copy is
        // skipped.
        for (Class<?> clazz = subscriberClass; clazz != null && !isPlatformClass(clazz); clazz = clazz.getSuperclass()) {
            Method[] methods;
            try {
                methods = clazz.getDeclaredMethods();
            } catch (Throwable t) {
                // A missing class referenced by a signature (e.g. an optional library) hides this level only.
                Log.w(TAG, "Could not read methods of " + clazz.getName(), t);
                continue;
            }
            for (Method method : methods) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                // Static, bridge and synthetic methods are skipped, the last two because the
                // compiler may generate them beside a real annotated method.
                if (subscribe == null || method.isBridge() || method.isSynthetic()
                        || Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1) {
                    Log.w(TAG, "@Subscribe method needs exactly one parameter: " + clazz.getName() + "." + method.getName());
                    continue;
                }
                // The key is name plus parameter type, e.g. "onEvent(java.lang.String)"; a second
                // method with the same key further up is a duplicate.
                if (!signatures.add(method.getName() + "(" + params[0].getName() + ")")) {
                    continue;
                }
                // Lets private and package-private handlers be invoked.
                method.setAccessible(true);
                found.add(new SubscriberMethod(method, params[0], subscribe.value()));
            }
        }
        List<SubscriberMethod> result = Collections.unmodifiableList(found);
        // If two threads scan the same class at once both store equal lists, and the later one
        // replaces the earlier.
        METHOD_CACHE.put(subscriberClass, result);
        return result;
    }

    private static boolean isPlatformClass(Class<?> clazz) {
        String name = clazz.getName();
        // The walk stops at the first framework class, such as Object or Activity, so their
        // methods are never scanned.
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx.");
    }

    /** One handler method of a subscriber class. */
    private static final class SubscriberMethod {
        final Method method;
        final Class<?> eventType;
        final ThreadMode threadMode;

        SubscriberMethod(Method method, Class<?> eventType, ThreadMode threadMode) {
            this.method = method;
            this.eventType = eventType;
            // A null mode falls back to PostThread, calling the handler on the posting thread.
            this.threadMode = threadMode == null ? ThreadMode.PostThread : threadMode;
        }

        String describe() {
            return method.getDeclaringClass().getName() + "." + method.getName() + "(" + eventType.getSimpleName() + ")";
        }
    }

    /** A handler method bound to a registered object; compared by identity. */
    private static final class Subscription {
        final Object subscriber;
        final SubscriberMethod method;
        /**
         * Volatile so runs on other threads see unregister's write without taking the lock.
         */
        volatile boolean active = true;

        Subscription(Object subscriber, SubscriberMethod method) {
            this.subscriber = subscriber;
            this.method = method;
        }
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String prefix;
        private final AtomicInteger count = new AtomicInteger();

        NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named like "EventBus-async-1" and are daemons, so an idle pool does not
            // keep the process alive.
            Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
