// Stand-in for PRDownloader (com.downloader), which no registry serves.
package com.downloader;

/**
 * Bytes written so far and the full size from Content-Length. Reported only when the size is known.
 */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
