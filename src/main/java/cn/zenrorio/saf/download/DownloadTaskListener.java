package cn.zenrorio.saf.download;

/**
 * Callbacks of a {@link DownloadTask}, all called on the main thread; override the ones needed.
 */
public abstract class DownloadTaskListener {

    /**
     * The connection is about to be opened.
     */
    public void preDownload(DownloadTask task) {
    }

    /**
     * More bytes were written; see {@link DownloadTask#getDownloadSize()} and
     * {@link DownloadTask#getDownloadPercent()}.
     */
    public void updateProcess(DownloadTask task) {
    }

    /**
     * The whole file is at {@link DownloadTask#getFilePath()}.
     */
    public void finishDownload(DownloadTask task) {
    }

    /**
     * The download failed; no file is left at {@link DownloadTask#getFilePath()}.
     */
    public void errorDownload(DownloadTask task, Throwable error) {
    }
}
