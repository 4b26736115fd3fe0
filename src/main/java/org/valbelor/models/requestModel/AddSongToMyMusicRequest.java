/*
 * Request body with one value; Gson writes the field musicIds under the JSON key "musicId", so
 * renaming the Java field leaves the wire key unchanged.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class AddSongToMyMusicRequest extends BaseApiRequest {

    @SerializedName("musicId")
    private String musicIds;

    public String getMusicIds() {
        return musicIds;
    }

    public void setMusicIds(String musicIds) {
        this.musicIds = musicIds;
    }
}
