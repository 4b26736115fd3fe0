/*
 * Holds a reply parsed by Gson, whose "data" object becomes one CollectionGroupDetailResponse
 * reached through the getter and setter.
 */
package org.valbelor.models.responseModels.homeModels.collection;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class CollectionGroupDetailMainResponse extends BaseApiResponse {
    /**
     * No initializer, so this stays null when the reply lacks a data key.
     */
    @SerializedName("data")
    private CollectionGroupDetailResponse collectionGroupDetailResponse;

    public CollectionGroupDetailResponse getCollectionGroupDetailResponse() {
        return collectionGroupDetailResponse;
    }

    public void setCollectionGroupDetailResponse(CollectionGroupDetailResponse collectionGroupDetailResponse) {
        this.collectionGroupDetailResponse = collectionGroupDetailResponse;
    }
}
