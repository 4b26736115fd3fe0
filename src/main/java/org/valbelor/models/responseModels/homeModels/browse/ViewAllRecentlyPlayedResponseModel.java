/*
 * Reads a page of recently played songs as SongModel items from "data", together with the
 * "next_page_url" value.
 */
package org.valbelor.models.responseModels.homeModels.browse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.constants.ApiResponseKeyInterface;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;

public class ViewAllRecentlyPlayedResponseModel extends BaseApiResponse implements ApiResponseKeyInterface {
    @SerializedName("next_page_url")
    private String nextPageUrl;

    /**
     * The list starts empty, so a missing "data" key gives an empty list; nextPageUrl has no
     * initializer and stays null when its key is absent. The accessors keep the field's spelling,
     * recentlyPayedList.
     */
    @SerializedName("data")
    private ArrayList<SongModel> recentlyPayedList = new ArrayList<>();

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public ArrayList<SongModel> getRecentlyPayedList() {
        return recentlyPayedList;
    }

    public void setRecentlyPayedList(ArrayList<SongModel> recentlyPayedList) {
        this.recentlyPayedList = recentlyPayedList;
    }

}
