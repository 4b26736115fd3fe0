/*
 * Reads a page of songs with a title and the "next_page_url" value; songList starts empty, so a
 * missing "data" key gives an empty list, while the two Strings stay null when absent.
 */
package org.valbelor.models.responseModels.homeModels.browse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;

public class GetViewAllSongsResponseModel extends BaseApiResponse {

    @SerializedName("next_page_url")
    private String next_page_url;

    @SerializedName("title")
    private String title;

    @SerializedName("data")
    private ArrayList<SongModel> songList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SongModel> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<SongModel> songList) {
        this.songList = songList;
    }

    /**
     * The accessor names keep the underscore spelling of the field, so callers use
     * getNext_page_url rather than a camel-case name.
     */
    public String getNext_page_url() {
        return next_page_url;
    }

    public void setNext_page_url(String next_page_url) {
        this.next_page_url = next_page_url;
    }
}
