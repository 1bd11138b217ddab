package cn.zenrorio.saf.download;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link DownloadTask}s on background threads; a file already being downloaded is not started twice.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, DownloadTask> running = new HashMap<String, DownloadTask>();

    private DownloadManager(Context context) {
        // Keeps the application context when there is one, so the singleton does not hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Downloads url into dir/fileName (dir is created when missing); the listener hears about it on
     * the main thread.
     *
     * @return the task, or the running task for the same file when one is already under way
     */
    public DownloadTask startDownload(String url, String dir, String fileName, DownloadTaskListener listener) {
        final DownloadTask task = new DownloadTask(url, dir, fileName, listener);
        // Tasks are keyed by absolute file path, so the same target with a different URL also
        // returns the running task.
        final String key = task.getFilePath();
        synchronized (running) {
            DownloadTask current = running.get(key);
            if (current != null) {
                return current;
            }
            running.put(key, task);
        }
        // Runs on the worker thread when the task ends, success or failure, freeing the path for a
        // new download.
        task.setOnDone(new Runnable() {
            @Override
            public void run() {
                synchronized (running) {
                    running.remove(key);
                }
            }
        });
        executor.execute(task);
        return task;
    }
}
