package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

/**
 * A request about one track, named by musicId. The other single-track requests extend it, so they
 * all send the same JSON.
 */
public class MusicDetailApiRequest extends BaseApiRequest {

    /**
     * The track id as a String, though replies carry ids as int.
     */
    @SerializedName("musicId")
    private String musicId;

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }
}
