/*
 * The reply to creating a collection: the base status fields plus one Collection card.
 */
package org.valbelor.models.responseModels.myMusic;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.collection.Collection;

public class AddNewCollectionResponse extends BaseApiResponse {

    /**
     * The collection just created.
     */
    @SerializedName("collection")
    private Collection collection;

    /**
     * Null when the reply has no collection key, so read it only after checking getStatus.
     */
    public Collection getCollection() {
        return collection;
    }

    public void setCollection(Collection collection) {
        this.collection = collection;
    }
}
