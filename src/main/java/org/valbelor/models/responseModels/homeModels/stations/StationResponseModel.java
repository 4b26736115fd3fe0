/*
 * Gson maps a station screen reply onto this class: a header image string plus three arrays,
 * "slider", "recentlyPlayed" and "station", each parsed into its own list. Getters return the
 * stored lists directly, so changes a caller makes to them show up here too.
 */
package org.valbelor.models.responseModels.homeModels.stations;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.browse.SliderModel;

public class StationResponseModel extends BaseApiResponse {
    /**
     * Not initialized, so a reply without headerImage leaves this null.
     */
    @SerializedName("headerImage")
    private String headerImage;

    /**
     * The three lists start empty; a key missing from the reply keeps the empty list instead of
     * null.
     */
    @SerializedName("slider")
    private ArrayList<SliderModel> sliderList = new ArrayList<>();

    @SerializedName("recentlyPlayed")
    private ArrayList<StationRecentlyPlayed> stationRecentlyPlayed = new ArrayList<>();

    @SerializedName("station")
    private ArrayList<Stations> stations = new ArrayList<>();

    public ArrayList<SliderModel> getSliderList() {
        return sliderList;
    }

    public void setSliderList(ArrayList<SliderModel> sliderList) {
        this.sliderList = sliderList;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public ArrayList<StationRecentlyPlayed> getStationRecentlyPlayed() {
        return stationRecentlyPlayed;
    }

    public void setStationRecentlyPlayed(ArrayList<StationRecentlyPlayed> stationRecentlyPlayed) {
        this.stationRecentlyPlayed = stationRecentlyPlayed;
    }

    public ArrayList<Stations> getStations() {
        return stations;
    }

    public void setStations(ArrayList<Stations> stations) {
        this.stations = stations;
    }
}
