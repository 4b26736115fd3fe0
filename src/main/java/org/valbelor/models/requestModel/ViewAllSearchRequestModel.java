/*
 * Adds three String filters, "searchKeywords", "type" and "searchType", and two int paging values,
 * "nextIndex" and "limit", to the identity fields of BaseApiRequest.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class ViewAllSearchRequestModel extends BaseApiRequest {

    /**
     * Unset paging ints go out as 0.
     */
    @SerializedName("nextIndex")
    private int nextIndex;

    /**
     * Gson always writes a primitive, so a limit that was never set still appears in the JSON,
     * while the String fields below are dropped when null.
     */
    @SerializedName("limit")
    private int limit;

    @SerializedName("type")
    private String type;

    @SerializedName("searchKeywords")
    private String searchKeywords;

    @SerializedName("searchType")
    private String searchType;

    public int getNextIndex() {
        return nextIndex;
    }

    /**
     * No bounds are enforced; a negative or oversized index is sent as given.
     */
    public void setNextIndex(int nextIndex) {
        this.nextIndex = nextIndex;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchKeywords() {
        return searchKeywords;
    }

    public void setSearchKeywords(String searchKeywords) {
        this.searchKeywords = searchKeywords;
    }

    public String getSearchType() {
        return searchType;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }
}
