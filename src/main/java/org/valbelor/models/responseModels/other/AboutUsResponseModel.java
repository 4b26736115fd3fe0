/*
 * A reply made of the base status fields plus one HTML description.
 */
package org.valbelor.models.responseModels.other;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class AboutUsResponseModel extends BaseApiResponse {

    /**
     * HTML shown in a WebView.
     */
    @SerializedName("descText")
    private String descText;

    /**
     * Null when the reply has no descText key.
     */
    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }
}
