package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class EventViewAllRequestModel extends BaseApiRequest {

    /**
     * The event id.
     */
    @SerializedName("id")
    private String id;

    /**
     * The list type, as passed in the "eventType" argument.
     */
    @SerializedName("type")
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
