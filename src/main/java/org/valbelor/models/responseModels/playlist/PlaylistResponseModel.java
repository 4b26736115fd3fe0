/*
 * Holds one page of songs for a playlist, collection or artist, together with header data (id,
 * title, cover) and the artists involved. total_song counts every song, so the songs list of a
 * single page can be shorter. nextPageUrl tells whether another page follows.
 */
package org.valbelor.models.responseModels.playlist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;

/**
 * One page of a playlist, collection or artist.
 */
public class PlaylistResponseModel extends BaseApiResponse {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    /**
     * Cover URL.
     */
    @SerializedName("image")
    private String image;

    /**
     * Total number of songs, not the number on this page.
     */
    @SerializedName("total_song")
    private int total_song;

    /**
     * An int here, unlike the String of other replies: 0 on the last page.
     */
    @SerializedName("next_page_url")
    private int nextPageUrl;

    /**
     * Holds only the songs of this page. Starts empty, so a missing key yields an empty list.
     */
    @SerializedName("songs")
    private ArrayList<SongModel> songs = new ArrayList<>();

    /**
     * Starts empty, so a reply without artists gives an empty list.
     */
    @SerializedName("artists")
    private ArrayList<PlaylistArtist> artists = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The accessor names keep the underscore of the field and of the JSON key.
     */
    public int getTotal_song() {
        return total_song;
    }

    public void setTotal_song(int total_song) {
        this.total_song = total_song;
    }

    /**
     * Named like a URL but returns an int, so compare it with 0 rather than with null.
     */
    public int getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(int nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }

    public ArrayList<SongModel> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<SongModel> songs) {
        this.songs = songs;
    }

    public ArrayList<PlaylistArtist> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<PlaylistArtist> artists) {
        this.artists = artists;
    }
}
