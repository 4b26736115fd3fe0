package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the static page request (about us).
 */
public class AboutUsRequestModel extends BaseApiRequest {

    /**
     * Names the static page wanted.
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
