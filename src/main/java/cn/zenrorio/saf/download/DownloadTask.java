/*
 * Downloads one URL into a file on the thread that calls run, which DownloadManager provides from
 * its pool. run posts preDownload, then download() gets a connection from open(), which follows up
 * to five redirects itself, streams the body into a sibling ".tmp" file and posts progress at most
 * every 200 ms. On success the old target is replaced by the temp file and finishDownload is
 * posted; on any failure the temp file is deleted and errorDownload is posted. Counters and error
 * are volatile so the main thread's getters see the worker's writes, and onDone runs last, on the
 * worker.
 */
package cn.zenrorio.saf.download;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file (through a ".tmp" file renamed on success) and reports progress
 * to a {@link DownloadTaskListener} on the main thread.
 */
public class DownloadTask implements Runnable {

    /**
     * Both timeouts are in milliseconds and apply to each connection, redirect hops included; the
     * read timeout limits one blocking read, not the whole transfer.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * The loop in open() makes up to MAX_REDIRECTS + 1 connections: the first request plus five
     * hops, so a sixth redirect fails.
     */
    private static final int MAX_REDIRECTS = 5;
    /** Minimum time between two progress callbacks, in milliseconds. */
    private static final long PROGRESS_INTERVAL = 200;

    private final String url;
    private final File file;
    private final DownloadTaskListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Stays -1 when the server sends no Content-Length; getContentLength also gives -1 for a body
     * over Integer.MAX_VALUE bytes.
     */
    private volatile long totalSize = -1;
    private volatile long downloadSize = 0;
    private volatile boolean finished = false;
    private volatile Throwable error;
    private Runnable onDone;

    public DownloadTask(String url, String dir, String fileName, DownloadTaskListener listener) {
        this.url = url;
        this.file = new File(dir, fileName);
        this.listener = listener;
    }

    public String getFilePath() {
        return file.getAbsolutePath();
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * @return 0..100, or 0 while the total size is unknown (100 once finished)
     */
    public int getDownloadPercent() {
        // A finished task with no error reports 100 even if the size was never known.
        if (finished && error == null) {
            return 100;
        }
        long total = totalSize;
        if (total <= 0) {
            return 0;
        }
        // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25; min caps the value when the
        // body is longer than the header said.
        return (int) Math.min(100, downloadSize * 100 / total);
    }

    /** Called (on the worker thread) once the task is over, success or failure. */
    void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    @Override
    public void run() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.preDownload(DownloadTask.this);
                }
            }
        });
        // The body goes to "name.tmp" next to the target, so an earlier complete file is not
        // overwritten until the new one is whole.
        File tmp = new File(file.getPath() + ".tmp");
        try {
            download(tmp);
            // The old file is removed first so the rename has a free target; if that delete fails
            // the old file is kept and the task ends in error.
            if (file.exists() && !file.delete()) {
                throw new IOException("cannot replace " + file);
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp + " to " + file);
            }
            finished = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.finishDownload(DownloadTask.this);
                    }
                }
            });
        } catch (final Throwable t) {
            // Any failure, whether HTTP status, short body, I/O or rename, removes the partial
            // temp file before errorDownload is posted.
            tmp.delete();
            error = t;
            finished = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.errorDownload(DownloadTask.this, t);
                    }
                }
            });
        } finally {
            // Runs on both paths so DownloadManager drops its entry and the same file can be
            // downloaded again.
            if (onDone != null) {
                onDone.run();
            }
        }
    }

    private void download(File target) throws IOException {
        File dir = target.getParentFile();
        // The parent folder is created only when it does not exist yet; a failed mkdirs ends the
        // task before any connection is opened.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create directory " + dir);
        }
        HttpURLConnection conn = open(url);
        InputStream in = null;
        OutputStream out = null;
        try {
            // open() has already read the status, so this returns the stored code without another
            // request.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            totalSize = conn.getContentLength();
            in = new BufferedInputStream(conn.getInputStream());
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            // Starting at 0 makes the first chunk report at once.
            long lastReport = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                downloadSize += n;
                long now = System.currentTimeMillis();
                // Throttles callbacks: however many 8 KiB chunks arrive, at most about five
                // progress posts go out per second.
                if (now - lastReport >= PROGRESS_INTERVAL) {
                    lastReport = now;
                    postProgress();
                }
            }
            out.flush();
            // A known size that was not reached means the connection dropped early, so the file
            // must not be renamed into place.
            if (totalSize > 0 && downloadSize < totalSize) {
                throw new IOException("connection closed after " + downloadSize + " of " + totalSize + " bytes");
            }
            // A last report after the loop lets the listener see the final byte count even when
            // the last chunk fell inside the interval.
            postProgress();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // already reported by the copy if it matters
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing to do
                }
            }
            conn.disconnect();
        }
    }

    /**
     * Opens the URL, following redirects also across http/https (which HttpURLConnection does not).
     */
    private static HttpURLConnection open(String address) throws IOException {
        String current = address;
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(current).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            // Same-protocol redirects are followed inside HttpURLConnection; only cross-protocol
            // ones come back as a 3xx and reach the check below.
            conn.setInstanceFollowRedirects(true);
            // Asks for an unencoded body so Content-Length matches the bytes read, which the
            // completeness check relies on.
            conn.setRequestProperty("Accept-Encoding", "identity");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_SEE_OTHER || code == 307 || code == 308) {
                String location = conn.getHeaderField("Location");
                conn.disconnect();
                if (location == null) {
                    throw new IOException("redirect without Location from " + current);
                }
                // A relative Location, such as a bare path, is resolved against the current URL
                // and keeps its scheme and host.
                current = new URL(new URL(current), location).toString();
                continue;
            }
            return conn;
        }
        throw new IOException("too many redirects from " + address);
    }

    private void postProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.updateProcess(DownloadTask.this);
                }
            }
        });
    }

    /**
     * Every callback goes through one main-looper handler, so they arrive in posting order: pre,
     * progress, then finish or error.
     */
    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
