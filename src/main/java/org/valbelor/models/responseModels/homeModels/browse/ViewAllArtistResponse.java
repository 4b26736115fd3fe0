/*
 * Reads a page of artists from "data" as ArtistModel items, plus the "next_page_url" value.
 */
package org.valbelor.models.responseModels.homeModels.browse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.constants.ApiResponseKeyInterface;
import org.valbelor.models.responseModels.BaseApiResponse;

public class ViewAllArtistResponse extends BaseApiResponse implements ApiResponseKeyInterface {
    /**
     * The list starts empty and nextPageUrl starts null; both are package-private, so classes in
     * this package can reach them without accessors.
     */
    @SerializedName("data")
    ArrayList<ArtistModel> artistList = new ArrayList<>();

    @SerializedName("next_page_url")
    String nextPageUrl = null;

    public ArrayList<ArtistModel> getArtistList() {
        return artistList;
    }

    public void setArtistList(ArrayList<ArtistModel> artistList) {
        this.artistList = artistList;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

}
