package cn.zenrorio.saf.utils;

import cn.zenrorio.saf.async.AsyncTask;

/**
 * Starts {@link AsyncTask}s on the shared thread pool.
 */
public class AsyncTaskExecutor {

    private AsyncTaskExecutor() {
    }

    /**
     * Executes the task with the given parameters and returns it.
     */
    @SafeVarargs
    public static <P> AsyncTask<P, ?, ?> executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // A null task gives a null result rather than an exception, so callers must allow for
        // null.
        if (task == null) {
            return null;
        }
        // The task's own execute result is returned as it is.
        return task.execute(params);
    }
}
