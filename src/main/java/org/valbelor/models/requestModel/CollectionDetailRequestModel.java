/*
 * Carries one id, sent under the JSON key "id", on top of the identity fields inherited from
 * BaseApiRequest.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class CollectionDetailRequestModel extends BaseApiRequest {

    /**
     * The collection group id.
     */
    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
