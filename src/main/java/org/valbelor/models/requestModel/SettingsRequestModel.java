/*
 * Request body for saving three settings, each a String status sent under the keys "notification",
 * "enable_location" and "optimized_playback".
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class SettingsRequestModel extends BaseApiRequest {
    /**
     * The Java names differ from the JSON keys, so only the annotation values decide what the
     * server receives; an unset status stays null.
     */
    @SerializedName("notification")
    private String notificationStatus;

    @SerializedName("enable_location")
    private String locationStatus;

    @SerializedName("optimized_playback")
    private String optimizedPlaybackStatus;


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
}
