/*
 * Request body for a paged, keyword-filtered artist list: nextIndex and limit go with
 * searchKeywords in one JSON object.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

import org.valbelor.constants.ApiResponseKeyInterface;

public class ArtistViewAllRequest extends BaseApiRequest implements ApiResponseKeyInterface {

    @SerializedName("nextIndex")
    private int nextIndex;

    @SerializedName("limit")
    private int limit;

    /**
     * Starts as the empty string, so an unset keyword is sent as "" rather than dropped as null;
     * the JSON key is spelled searchKeywords while the Java name is searchkeywords.
     */
    @SerializedName("searchKeywords")
    private String searchkeywords = "";

    public String getSearchkeywords() {
        return searchkeywords;
    }

    public void setSearchkeywords(String searchkeywords) {
        this.searchkeywords = searchkeywords;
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
