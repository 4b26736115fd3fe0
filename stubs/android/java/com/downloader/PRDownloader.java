// Stand-in for PRDownloader (com.downloader), which no registry serves: downloads over
// HttpURLConnection on background threads and calls its listeners on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Entry point. Ids and statuses live only as long as the process.
 */
public final class PRDownloader {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> active = new ConcurrentHashMap<>();
    private static final Set<Integer> completed = Collections.synchronizedSet(new HashSet<Integer>());
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig config) {
        PRDownloader.config = config;
    }

    /**
     * Starts describing a download of url into the file dirPath/fileName; the directory is created
     * if needed.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * Stops the download and calls its OnCancelListener. An unknown or finished id is ignored.
     */
    public static void cancel(int downloadId) {
        DownloadRequest request = active.remove(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = active.get(downloadId);
        if (request != null) {
            return request.getStatus();
        }
        return completed.contains(downloadId) ? Status.COMPLETED : Status.UNKNOWN;
    }

    static int enqueue(final DownloadRequest request) {
        int id = nextId.getAndIncrement();
        // Set before the thread starts, so the thread's finished() call names the right id.
        request.setDownloadId(id);
        active.put(id, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.run();
            }
        });
        return id;
    }

    /**
     * Called from the download thread when a request ends by itself.
     */
    static void finished(int downloadId, boolean success) {
        if (active.remove(downloadId) != null && success) {
            completed.add(downloadId);
        }
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
