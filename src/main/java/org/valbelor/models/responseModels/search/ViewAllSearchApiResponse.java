/*
 * Holds one page of a full search listing of one type. All three lists start empty, so whichever
 * types the reply omits stay empty rather than null. nextPageUrl is a String here, unlike the int
 * in PlaylistResponseModel, so the end of the listing is found with a null check.
 */
package org.valbelor.models.responseModels.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;

public class ViewAllSearchApiResponse extends BaseApiResponse {

    /**
     * Holds only the songs of this page; starts empty when the key is absent.
     */
    @SerializedName("songList")
    private ArrayList<SongModel> songList = new ArrayList<>();

    @SerializedName("collectionList")
    private ArrayList<Collection> collectionList = new ArrayList<>();

    @SerializedName("artistList")
    private ArrayList<ArtistModel> artistList = new ArrayList<>();

    /**
     * Total number of results of the type asked for.
     */
    @SerializedName("totalCount")
    private int totalCount;

    /**
     * Null on the last page.
     */
    @SerializedName("next_page_url")
    private String nextPageUrl;

    public ArrayList<SongModel> getSongList() {
        return songList;
    }

    public void setSongList(ArrayList<SongModel> songList) {
        this.songList = songList;
    }

    public ArrayList<Collection> getCollectionList() {
        return collectionList;
    }

    public void setCollectionList(ArrayList<Collection> collectionList) {
        this.collectionList = collectionList;
    }

    public ArrayList<ArtistModel> getArtistList() {
        return artistList;
    }

    public void setArtistList(ArrayList<ArtistModel> artistList) {
        this.artistList = artistList;
    }

    /**
     * Counts results across all pages, so it can exceed the items on this page; it is 0 if the key
     * is absent.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Test for null to detect the last page, unlike the int of PlaylistResponseModel.
     */
    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }
}
