package org.valbelor.models.responseModels;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope shared by every reply. Used directly for replies that carry nothing else.
 */
public class BaseApiResponse {

    /**
     * 1 means success. Keys are those in ApiResponseKeyInterface.BaseApiKey.
     */
    @SerializedName("status")
    private int status;

    /**
     * Server text that callers show as a toast when status is not 1.
     */
    @SerializedName("statusMessage")
    private String statusMessage;

    /**
     * 1 when the access key has expired; callers then start TokenRefreshService.
     */
    @SerializedName("invalidToken")
    private int invalidToken;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getInvalidToken() {
        return invalidToken;
    }

    public void setInvalidToken(int invalidToken) {
        this.invalidToken = invalidToken;
    }
}
