package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the search suggestion and search result calls. One instance is reused for several calls.
 */
public class MusicSuggestionApiRequest extends BaseApiRequest {

    @SerializedName("searchKeyword")
    private String searchkeyword;

    /**
     * 0 for typed text, otherwise the type of the suggestion picked.
     */
    @SerializedName("type")
    private int type;

    public String getSearchkeyword() {
        return searchkeyword;
    }

    public void setSearchkeyword(String searchkeyword) {
        this.searchkeyword = searchkeyword;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
