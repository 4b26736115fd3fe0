/*
 * Gson parses a page of songs: the "data" array becomes SongModel entries and next_page_url is
 * kept as text.
 */
package org.valbelor.models.responseModels.myMusic;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;

public class UserMusicApiResponse extends BaseApiResponse {
    /**
     * Starts empty, so a reply without data gives an empty list instead of null.
     */
    @SerializedName("data")
    private ArrayList<SongModel> songList = new ArrayList<>();

    /**
     * No initializer, so this is null when the reply has no next_page_url key.
     */
    @SerializedName("next_page_url")
    private String nextPageUrl;

    public ArrayList<SongModel> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<SongModel> songList) {
        this.songList = songList;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }
}
