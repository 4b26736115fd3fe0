/*
 * Gson reads one integer key, total_music, from this reply into totalMusic.
 */
package org.valbelor.models.responseModels.myMusic;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class AddMusicToCollectionResponse extends BaseApiResponse {
    /**
     * The explicit 0 matches Java's default, so a missing key and a reported zero look the same.
     */
    @SerializedName("total_music")
    private int totalMusic = 0;

    public int getTotalMusic() {
        return totalMusic;
    }

    public void setTotalMusic(int totalMusic) {
        this.totalMusic = totalMusic;
    }
}
