/*
 * Carries the user's settings: three statuses, the mobile number and the picture URL. All of them
 * are strings. The statuses stay exactly as sent, and no conversion to boolean happens here.
 */
package org.valbelor.models.responseModels.other;

import com.google.gson.annotations.SerializedName;

/**
 * Settings of the user, nested in SettingsResponseModel.
 */
public class SettingsData {

    /**
     * The three statuses use the keys of SettingsRequestModel, which sends them.
     */
    @SerializedName("notification")
    private String notificationStatus;

    /**
     * The Java field names differ from the JSON keys. Renaming a field is harmless, but changing
     * the SerializedName value breaks parsing.
     */
    @SerializedName("enable_location")
    private String locationStatus;

    /**
     * A string, not a boolean; it holds whatever value the server sends.
     */
    @SerializedName("optimized_playback")
    private String optimizedPlaybackStatus;

    /**
     * Stays null when its key is absent, like every String field in this class.
     */
    @SerializedName("mobile")
    private String mobile;

    /**
     * Profile picture URL.
     */
    @SerializedName("image")
    private String image;

    public String getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }

    public String getLocationStatus() {
        return locationStatus;
    }

    public void setLocationStatus(String locationStatus) {
        this.locationStatus = locationStatus;
    }

    public String getOptimizedPlaybackStatus() {
        return optimizedPlaybackStatus;
    }

    public void setOptimizedPlaybackStatus(String optimizedPlaybackStatus) {
        this.optimizedPlaybackStatus = optimizedPlaybackStatus;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
