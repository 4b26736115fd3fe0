/*
 * Holds a search reply: the keyword echoed back, the first songs, collections and artists found,
 * and a nested TotalCount with the full number of matches for each type. The three lists hold only
 * a preview. Comparing a list's size with the matching count tells whether more results exist.
 * Gson fills TotalCount from the nested totalCount object.
 */
package org.valbelor.models.responseModels.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;

/**
 * Search result: the first few items of each type. Callers build an empty one before any reply
 * arrives, so the lists start empty.
 */
public class MusicSearchApiResponse extends BaseApiResponse {

    /**
     * The keyword the server searched for.
     */
    @SerializedName("searchKeyword")
    private String searchKeyword;

    /**
     * Songs found; this list may be shorter than totalCount.musicCount.
     */
    @SerializedName("songList")
    private ArrayList<SongModel> songList = new ArrayList<>();

    /**
     * Collections found; compare its size with totalCount.collectionCount to see if more exist.
     */
    @SerializedName("collectionList")
    private ArrayList<Collection> collectionList = new ArrayList<>();

    /**
     * Artists found, typed as ArtistModel; compare with totalCount.artistCount.
     */
    @SerializedName("artistList")
    private ArrayList<ArtistModel> artistList = new ArrayList<>();

    /**
     * Totals of each result type, which can exceed the items listed.
     */
    @SerializedName("totalCount")
    private TotalCount totalCount;

    public String getSearchKeyword() {
        return searchKeyword;
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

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
     * Unlike the lists, totalCount has no initializer. It is null on a fresh instance and when the
     * reply omits the key, so test it before calling its getters.
     */
    public TotalCount getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(TotalCount totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * A static nested class, so Gson builds it without an outer instance. Each count stays 0 when
     * its key is missing.
     */
    public static class TotalCount {

        @SerializedName("musicCount")
        private int musicCount;

        @SerializedName("collectionCount")
        private int collectionCount;

        @SerializedName("artistCount")
        private int artistCount;

        public int getMusicCount() {
            return musicCount;
        }

        public void setMusicCount(int musicCount) {
            this.musicCount = musicCount;
        }

        public int getCollectionCount() {
            return collectionCount;
        }

        public void setCollectionCount(int collectionCount) {
            this.collectionCount = collectionCount;
        }

        public int getArtistCount() {
            return artistCount;
        }

        public void setArtistCount(int artistCount) {
            this.artistCount = artistCount;
        }
    }
}
