package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

/**
 * Identity fields sent with every request. The JSON keys are the ones in
 * ApiResponseKeyInterface.BaseApiRequestKey. A field left null is dropped from the JSON under
 * Gson's default settings.
 */
public class BaseApiRequest {

    @SerializedName("deviceId")
    private String deviceId;

    /**
     * Sent under "langCode", not "languageCode".
     */
    @SerializedName("langCode")
    private String languageCode;

    /**
     * A String here, though replies carry the user id as an int. "" means no user is logged in.
     */
    @SerializedName("userId")
    private String userId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
