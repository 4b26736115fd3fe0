/*
 * Carries the two values sent when a song is added to a collection; Gson writes musicIds and
 * collectionId under the JSON keys named in their annotations.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class AddSongToCollectionRequest extends BaseApiRequest {

    @SerializedName("musicIds")
    private String musicIds;

    @SerializedName("collectionId")
    private String collectionId;

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getMusicIds() {
        return musicIds;
    }

    public void setMusicIds(String musicIds) {
        this.musicIds = musicIds;
    }

}
