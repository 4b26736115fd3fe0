/*
 * Carries a device token and a position beside the identity fields of BaseApiRequest. Latitude and
 * longitude are Strings, so a caller turns numbers into text itself, and under Gson's defaults a
 * coordinate left null is dropped from the JSON rather than sent as 0.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class SaveDeviceRequestModel extends BaseApiRequest {

    /**
     * The Firebase token.
     */
    @SerializedName("deviceToken")
    private String deviceToken;

    /**
     * Key and accessors keep the spelling "latitiude". Coordinates go out as text.
     */
    @SerializedName("latitiude")
    private String latitiude;

    @SerializedName("longitude")
    private String longitude;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getLatitiude() {
        return latitiude;
    }

    public void setLatitiude(String latitiude) {
        this.latitiude = latitiude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
