/*
 * Request body asking for one artist's details by id, with paging values nextIndex and limit; Gson
 * writes artistId under the key "id".
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class ArtistDetailApiRequest extends BaseApiRequest {

    @SerializedName("id")
    private String artistId;

    /**
     * Both paging fields are primitive ints, so unless set they default to 0 and Gson still writes
     * them as 0.
     */
    @SerializedName("nextIndex")
    private int nextIndex;

    @SerializedName("limit")
    private int limit;

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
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
