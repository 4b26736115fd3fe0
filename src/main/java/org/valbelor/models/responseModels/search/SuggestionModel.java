/*
 * Maps one search suggestion: a title, a keyword and a numeric type.
 */
package org.valbelor.models.responseModels.search;

import com.google.gson.annotations.SerializedName;

/**
 * A search suggestion.
 */
public class SuggestionModel {

    /**
     * Title and keyword are separate strings, so one can be shown while the other is used.
     */
    @SerializedName("title")
    private String title;

    @SerializedName("keyword")
    private String keyword;

    /**
     * 0 for typed text, otherwise the server's suggestion type.
     */
    @SerializedName("type")
    private int type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The value is also 0 when the reply has no type key, which reads the same as typed text.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
