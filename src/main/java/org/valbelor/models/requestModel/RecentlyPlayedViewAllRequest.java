/*
 * Request body for a paged list of recently played songs, optionally filtered by keywords sent
 * under "searchKeywords".
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

import org.valbelor.constants.ApiResponseKeyInterface;

public class RecentlyPlayedViewAllRequest extends BaseApiRequest implements ApiResponseKeyInterface {

    @SerializedName("nextIndex")
    private int nextIndex;

    @SerializedName("limit")
    private int limit;

    /**
     * Unlike ArtistViewAllRequest, this starts null, so with Gson's default settings an unset
     * keyword is left out of the JSON instead of being sent as "".
     */
    @SerializedName("searchKeywords")
    private String searchKeywords;

    public String getSearchKeywords() {
        return searchKeywords;
    }

    public void setSearchKeywords(String searchKeywords) {
        this.searchKeywords = searchKeywords;
    }

    public int getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

}
