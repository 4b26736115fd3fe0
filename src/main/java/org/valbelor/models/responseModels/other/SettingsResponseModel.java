/*
 * A reply made of the base status fields plus the nested SettingsData object.
 */
package org.valbelor.models.responseModels.other;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class SettingsResponseModel extends BaseApiResponse {

    /**
     * Null when the key is absent.
     */
    @SerializedName("settingsData")
    private SettingsData settingsData;

    /**
     * Test the result for null before reading any setting from it.
     */
    public SettingsData getSettingsData() {
        return settingsData;
    }

    public void setSettingsData(SettingsData settingsData) {
        this.settingsData = settingsData;
    }
}
