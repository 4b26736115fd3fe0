package org.valbelor.models.responseModels.notification;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.requestModel.BaseApiRequest;

/**
 * Request body for saving the FCM token, though it sits in a response package.
 */
public class FcmTokenRequestModel extends BaseApiRequest {

    @SerializedName("fcmKey")
    private String fcmKey;

    public String getFcmKey() {
        return fcmKey;
    }

    public void setFcmKey(String fcmKey) {
        this.fcmKey = fcmKey;
    }
}
