/*
 * Maps one station card from a reply to an id, a title and an image URL, with plain accessors.
 * StationRecentlyPlayed extends it with an artist name, so changes to these fields affect both
 * classes.
 */
package org.valbelor.models.responseModels.homeModels.stations;

import com.google.gson.annotations.SerializedName;

/**
 * A station card.
 */
public class Stations {

    /**
     * Stays 0 when the reply omits the id.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    /**
     * Image URL.
     */
    @SerializedName("image")
    private String image;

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
}
