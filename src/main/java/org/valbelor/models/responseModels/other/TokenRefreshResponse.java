/*
 * The reply to a token refresh: the base status fields plus the new access key.
 */
package org.valbelor.models.responseModels.other;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class TokenRefreshResponse extends BaseApiResponse {

    /**
     * The new value for the Authorization header.
     */
    @SerializedName("accessKey")
    private String accessKey;

    /**
     * Null if the reply lacks accessKey, so read it only after getStatus reports success.
     */
    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }
}
