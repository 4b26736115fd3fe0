// Stand-in for PRDownloader (com.downloader), which no registry serves.
package com.downloader;

/**
 * What PRDownloader.download returns: build() gives the request to set listeners on and start.
 */
public class DownloadRequestBuilder {
    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
