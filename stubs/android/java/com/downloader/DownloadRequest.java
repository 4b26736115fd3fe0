// Stand-in for PRDownloader (com.downloader), which no registry serves.
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One download: listeners are set in a chain, then start() queues it and returns its id. The file
 * is written to "fileName.temp" and renamed once complete, so a failed or cancelled download
 * leaves no file behind. Listeners run on the main thread; exactly one of onDownloadComplete,
 * onError and onCancel ends each download.
 */
public class DownloadRequest {
    private static final int TIMEOUT_MS = 20000;

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnPauseListener onPauseListener;
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int downloadId;
    private volatile Status status = Status.QUEUED;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private final AtomicBoolean ended = new AtomicBoolean();

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener onStartOrResumeListener) {
        this.onStartOrResumeListener = onStartOrResumeListener;
        return this;
    }

    /**
     * Kept for the chain; this stand-in cannot pause, so the listener is never called.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener onPauseListener) {
        this.onPauseListener = onPauseListener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    /**
     * Called each time the whole percent done changes, and only if the server sent the size.
     */
    public DownloadRequest setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
        return this;
    }

    public int start(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return PRDownloader.enqueue(this);
    }

    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    Status getStatus() {
        return status;
    }

    void cancel() {
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            // Unblocks a read that is waiting on the network.
            current.disconnect();
        }
        if (ended.compareAndSet(false, true) && onCancelListener != null) {
            PRDownloader.postToMain(new Runnable() {
                @Override
                public void run() {
                    onCancelListener.onCancel();
                }
            });
        }
    }

    /**
     * Runs on a download thread.
     */
    void run() {
        if (cancelled) {
            return;
        }
        status = Status.RUNNING;
        if (onStartOrResumeListener != null) {
            PRDownloader.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        onStartOrResumeListener.onStartOrResume();
                    }
                }
            });
        }
        // Always downloads from the first byte into a new temp file, without a Range header,
        // unlike PRDownloader, which can resume a paused or interrupted download from the bytes it
        // has already written.
        File temp = new File(dirPath, fileName + ".temp");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                fail(new Error(responseCode, connection.getResponseMessage()));
                return;
            }
            long totalBytes = contentLength(connection);
            new File(dirPath).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long currentBytes = 0;
                long lastPercent = -1;
                int read;
                while (!cancelled && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    currentBytes += read;
                    if (totalBytes > 0 && currentBytes * 100 / totalBytes != lastPercent) {
                        lastPercent = currentBytes * 100 / totalBytes;
                        reportProgress(new Progress(currentBytes, totalBytes));
                    }
                }
            }
            if (cancelled) {
                temp.delete();
                return;
            }
            File target = new File(dirPath, fileName);
            target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            complete();
        } catch (IOException e) {
            temp.delete();
            if (!cancelled) {
                fail(new Error(0, e.toString()));
            }
        } finally {
            HttpURLConnection current = connection;
            if (current != null) {
                current.disconnect();
            }
        }
    }

    private static long contentLength(HttpURLConnection connection) {
        try {
            return Long.parseLong(connection.getHeaderField("Content-Length"));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void reportProgress(final Progress progress) {
        if (onProgressListener == null) {
            return;
        }
        PRDownloader.postToMain(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    onProgressListener.onProgress(progress);
                }
            }
        });
    }

    private void complete() {
        if (!ended.compareAndSet(false, true)) {
            return;
        }
        status = Status.COMPLETED;
        PRDownloader.finished(downloadId, true);
        if (onDownloadListener != null) {
            PRDownloader.postToMain(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onDownloadComplete();
                }
            });
        }
    }

    private void fail(final Error error) {
        if (!ended.compareAndSet(false, true)) {
            return;
        }
        PRDownloader.finished(downloadId, false);
        if (onDownloadListener != null) {
            PRDownloader.postToMain(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onError(error);
                }
            });
        }
    }
}
