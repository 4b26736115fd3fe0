/*
 * Holds the title and image URL of a custom notification. Gson parses it from the same body JSON
 * that NotificationModel reads first to learn the type.
 */
package org.valbelor.models.responseModels.notification;

import com.google.gson.annotations.SerializedName;

/**
 * FCM "body" JSON of a custom notification (type "3").
 */
public class CustomNotificationModel {

    /**
     * Null if the body has no title key.
     */
    @SerializedName("title")
    private String title;

    /**
     * Image URL.
     */
    @SerializedName("image")
    private String image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
