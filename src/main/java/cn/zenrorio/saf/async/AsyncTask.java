package cn.zenrorio.saf.async;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background task run on a shared cached thread pool: {@link #doInBackground} on a worker,
 * {@link #onPreExecute}, {@link #onProgressUpdate}, {@link #onPostExecute} and {@link #onCancelled}
 * on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final String TAG = "AsyncTask";

    /**
     * Life cycle of a task; a task is executed at most once.
     */
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SAF AsyncTask #" + count.getAndIncrement());
            // Daemon threads do not keep the process alive for unfinished work.
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * Pool shared by every task.
     */
    public static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

    /**
     * Created lazily under the class lock, so the first task may start from any thread.
     */
    private static Handler sMainHandler;

    private volatile Status mStatus = Status.PENDING;
    private final AtomicBoolean mCancelled = new AtomicBoolean(false);
    private volatile Thread mWorker;

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    /**
     * Runs on the worker thread.
     */
    protected abstract Result doInBackground(Params... params);

    /**
     * Runs on the main thread before {@link #doInBackground}.
     */
    protected void onPreExecute() {
    }

    /**
     * Runs on the main thread with the result of {@link #doInBackground}, unless the task was cancelled.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Runs on the main thread for each {@link #publishProgress} call.
     */
    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Runs on the main thread instead of {@link #onPostExecute} once the task was cancelled.
     */
    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final Status getStatus() {
        return mStatus;
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Flags the task as cancelled; with mayInterruptIfRunning the worker thread is interrupted.
     *
     * @return false when the task had already finished or been cancelled
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // compareAndSet lets only the first of concurrent cancel calls return true. A still
        // PENDING task can be cancelled: it then skips doInBackground and ends in onCancelled with
        // null.
        if (mStatus == Status.FINISHED || !mCancelled.compareAndSet(false, true)) {
            return false;
        }
        // Read once into a local because the worker clears mWorker when it finishes.
        Thread worker = mWorker;
        if (mayInterruptIfRunning && worker != null) {
            worker.interrupt();
        }
        return true;
    }

    /**
     * Starts the task: {@link #onPreExecute} on the main thread, then {@link #doInBackground} on the pool.
     *
     * @throws IllegalStateException when the task was already executed
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Status is checked and changed together, so two threads calling execute cannot both start
        // the task.
        synchronized (this) {
            if (mStatus != Status.PENDING) {
                throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
            }
            mStatus = Status.RUNNING;
        }
        // From a worker thread onPreExecute is posted and execute returns before it runs;
        // doInBackground is submitted only after onPreExecute returns.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        runInBackground(params);
                    }
                });
            }
        });
        return this;
    }

    /**
     * Sends values to {@link #onProgressUpdate} on the main thread; ignored once cancelled.
     */
    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        if (isCancelled()) {
            return;
        }
        // Checked again on the main thread, since cancel may come after posting.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled()) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    private void runInBackground(Params[] params) {
        // Published so cancel(true) can interrupt this thread.
        mWorker = Thread.currentThread();
        Result result = null;
        try {
            // A task cancelled before the worker started skips doInBackground and finishes with a
            // null result.
            if (!isCancelled()) {
                result = doInBackground(params);
            }
        } catch (Throwable t) {
            // The failure is logged and the task still finishes, so onPostExecute can release its UI
            // (loaders); it receives null.
            Log.e(TAG, "doInBackground failed in " + getClass().getName(), t);
        } finally {
            mWorker = null;
            // clear an interrupt flag left by cancel(true) before the thread goes back to the pool
            Thread.interrupted();
        }
        final Result finalResult = result;
        // finish is posted even after a failure or cancel, so exactly one of onPostExecute or
        // onCancelled runs.
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(finalResult);
            }
        });
    }

    private void finish(Result result) {
        try {
            if (isCancelled()) {
                onCancelled(result);
            } else {
                onPostExecute(result);
            }
        } finally {
            // In finally so the status reaches FINISHED even if the callback throws; cancel
            // returns false from then on.
            mStatus = Status.FINISHED;
        }
    }
}
