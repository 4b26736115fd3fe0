/*
 * Request body for a paged collection list narrowed to one tab, sent under the keys "nextIndex",
 * "limit" and "tabId".
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

import org.valbelor.constants.ApiResponseKeyInterface;

public class CollectionViewAllRequest extends BaseApiRequest implements ApiResponseKeyInterface {

    /**
     * nextIndex and limit are ints that default to 0 and are always written, while tabId stays
     * null until set.
     */
    @SerializedName("nextIndex")
    private int nextIndex;

    @SerializedName("limit")
    private int limit;

    @SerializedName("tabId")
    private String tabId;

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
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
