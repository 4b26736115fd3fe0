// Stand-in for PRDownloader (com.downloader), which no registry serves.
package com.downloader;

/**
 * Why a download failed: the HTTP status and its reason phrase, or, when no reply came (no
 * connection, a broken transfer, a file that cannot be written), 0 and the exception's text.
 */
public class Error {
    private int responseCode;
    private String serverErrorMessage;

    public Error(int responseCode, String serverErrorMessage) {
        this.responseCode = responseCode;
        this.serverErrorMessage = serverErrorMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getServerErrorMessage() {
        return serverErrorMessage;
    }
}
