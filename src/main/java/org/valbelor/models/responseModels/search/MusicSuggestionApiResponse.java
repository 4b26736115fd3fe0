/*
 * A reply made of the base status fields plus a list of search suggestions.
 */
package org.valbelor.models.responseModels.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;

public class MusicSuggestionApiResponse extends BaseApiResponse {

    /**
     * Starts empty, so a reply without the key gives an empty list. Gson keeps the order of the
     * JSON array.
     */
    @SerializedName("searchSuggestionList")
    private ArrayList<SuggestionModel> searchSuggestionList = new ArrayList<>();

    public ArrayList<SuggestionModel> getSearchSuggestionList() {
        return searchSuggestionList;
    }

    public void setSearchSuggestionList(ArrayList<SuggestionModel> searchSuggestionList) {
        this.searchSuggestionList = searchSuggestionList;
    }
}
