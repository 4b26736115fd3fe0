/*
 * Reads the browse screen reply: slider items, three label strings each paired with a labelNData
 * array, recently played and trending songs, and artists. Every list starts empty, so a key
 * missing from the JSON gives an empty list instead of null. Getters hand back the stored list
 * itself, so changes made by a caller show up in this model.
 */
package org.valbelor.models.responseModels.homeModels.browse;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;

public class BrowseResponseModel extends BaseApiResponse {

    @SerializedName("slider")
    private ArrayList<SliderModel> sliderList = new ArrayList<>();

    /**
     * label1, label2 and label3 line up with label1Data, label2Data and label3Data by key name
     * only; nothing here links a label to its list.
     */
    @SerializedName("label1")
    private String label1;

    @SerializedName("label2")
    private String label2;

    @SerializedName("label3")
    private String label3;

    @SerializedName("recentlyPlayed")
    private ArrayList<SongModel> recentlyPlayed = new ArrayList<>();

    @SerializedName("trendings")
    private ArrayList<SongModel> trendings = new ArrayList<>();

    /**
     * The JSON keys are generic while the Java names are specific; label1Data and label2Data parse
     * as Collection items but label3Data parses as SongModel items, so the three lists cannot be
     * swapped.
     */
    @SerializedName("label1Data")
    private ArrayList<Collection> bhajans = new ArrayList<>();

    @SerializedName("label2Data")
    private ArrayList<Collection> festivePlaylist = new ArrayList<>();

    @SerializedName("label3Data")
    private ArrayList<SongModel> instrumentals = new ArrayList<>();

    /**
     * Parsed as ArtistModel items, the same type that ViewAllArtistResponse uses.
     */
    @SerializedName("artists")
    private ArrayList<ArtistModel> artists = new ArrayList<>();

    public String getLabel1() {
        return label1;
    }

    public void setLabel1(String label1) {
        this.label1 = label1;
    }

    public String getLabel2() {
        return label2;
    }

    public void setLabel2(String label2) {
        this.label2 = label2;
    }

    public String getLabel3() {
        return label3;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public ArrayList<SliderModel> getSliderList() {
        return sliderList;
    }

    public void setSliderList(ArrayList<SliderModel> sliderList) {
        this.sliderList = sliderList;
    }

    public ArrayList<SongModel> getRecentlyPlayed() {
        return recentlyPlayed;
    }

    public void setRecentlyPlayed(ArrayList<SongModel> recentlyPlayed) {
        this.recentlyPlayed = recentlyPlayed;
    }

    public ArrayList<SongModel> getTrendings() {
        return trendings;
    }

    public void setTrendings(ArrayList<SongModel> trendings) {
        this.trendings = trendings;
    }

    public ArrayList<Collection> getBhajans() {
        return bhajans;
    }

    public void setBhajans(ArrayList<Collection> bhajans) {
        this.bhajans = bhajans;
    }

    public ArrayList<Collection> getFestivePlaylist() {
        return festivePlaylist;
    }

    public void setFestivePlaylist(ArrayList<Collection> festivePlaylist) {
        this.festivePlaylist = festivePlaylist;
    }

    public ArrayList<SongModel> getInstrumentals() {
        return instrumentals;
    }

    public void setInstrumentals(ArrayList<SongModel> instrumentals) {
        this.instrumentals = instrumentals;
    }

    public ArrayList<ArtistModel> getArtists() {
        return artists;
    }

    public void setArtists(ArrayList<ArtistModel> artists) {
        this.artists = artists;
    }
}
