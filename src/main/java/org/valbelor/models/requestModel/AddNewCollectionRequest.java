/*
 * Holds one field, "collectionName", sent alongside the deviceId, langCode and userId fields of
 * BaseApiRequest; a null name is left out of the JSON.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class AddNewCollectionRequest extends BaseApiRequest {

    @SerializedName("collectionName")
    private String collectionName;

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}
