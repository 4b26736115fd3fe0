/*
 * Gson model of a static legal page reply: the base reply's fields plus desc, HTML text mapped
 * from the JSON key "desc".
 */
package org.valbelor.models.responseModels.staticPages;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class LegalInfoResponse extends BaseApiResponse {

    /**
     * HTML shown in a WebView.
     */
    @SerializedName("desc")
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
