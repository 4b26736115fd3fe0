package org.valbelor.models.responseModels.homeModels.stations;

import com.google.gson.annotations.SerializedName;

/**
 * A recently played station: a station card plus its artist.
 */
public class StationRecentlyPlayed extends Stations {

    @SerializedName("artist")
    private String artist;

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }
}
