/*
 * Gson turns the "music" array of a library detail reply into a list of SongModel entries.
 */
package org.valbelor.models.responseModels.library;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;

public class LibraryDetailApiResponse extends BaseApiResponse {
    /**
     * Starts empty, so a reply with no music key yields an empty list, not null.
     */
    @SerializedName("music")
    private ArrayList<SongModel> songList = new ArrayList<>();

    public ArrayList<SongModel> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<SongModel> songList) {
        this.songList = songList;
    }
}
