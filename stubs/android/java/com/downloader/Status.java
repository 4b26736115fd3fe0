// Stand-in for PRDownloader (com.downloader), which no registry serves.
package com.downloader;

/**
 * A download's state. This stand-in reports QUEUED, RUNNING, COMPLETED and UNKNOWN: a failed or
 * cancelled download is forgotten, so its id reads UNKNOWN. PAUSED, CANCELLED and FAILED exist
 * because callers switch on them.
 */
public enum Status {
    QUEUED,
    RUNNING,
    PAUSED,
    COMPLETED,
    CANCELLED,
    FAILED,
    UNKNOWN
}
