/*
 * Pairs a playlist id with a name, sent as "playlistId" and "name" beside the identity fields of
 * BaseApiRequest; either one left null is dropped from the JSON.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class EditPlaylistNameRequest extends BaseApiRequest {

    @SerializedName("playlistId")
    private String playlistId;

    @SerializedName("name")
    private String name;

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
