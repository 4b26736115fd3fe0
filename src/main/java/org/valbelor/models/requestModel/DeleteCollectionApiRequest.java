package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

/**
 * Removes the track musicId from the user collection collectionId.
 */
public class DeleteCollectionApiRequest extends MusicDetailApiRequest {

    @SerializedName("collectionId")
    private String collectionId;

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }
}
