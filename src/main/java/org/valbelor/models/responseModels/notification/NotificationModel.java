package org.valbelor.models.responseModels.notification;

import com.google.gson.annotations.SerializedName;

/**
 * Read from the FCM "body" JSON only to pick the model that the same JSON is parsed into next.
 */
public class NotificationModel {

    /**
     * Constants.NOTIFICATION_TYPE_*: "1" song, "2" collection, "3" custom. A String.
     */
    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
