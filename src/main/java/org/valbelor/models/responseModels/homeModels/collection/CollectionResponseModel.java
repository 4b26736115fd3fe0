/*
 * Gson fills this model from a JSON object holding a "slider" array and a "playlists" array, each
 * parsed into its own list.
 */
package org.valbelor.models.responseModels.homeModels.collection;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CollectionResponseModel {
    /**
     * Both lists start empty, so a reply missing either key leaves an empty list rather than null.
     */
    @SerializedName("slider")
    private ArrayList<Slider> slider=new ArrayList<>();

    @SerializedName("playlists")
    private ArrayList<Collection> playlists=new ArrayList<>();

    public ArrayList<Slider> getSlider() {
        return slider;
    }

    public void setSlider(ArrayList<Slider> slider) {
        this.slider = slider;
    }

    public ArrayList<Collection> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<Collection> playlists) {
        this.playlists = playlists;
    }
}
