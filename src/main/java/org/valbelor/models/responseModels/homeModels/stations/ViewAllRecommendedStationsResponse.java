/*
 * A reply made of the base status fields plus a list of station cards.
 */
package org.valbelor.models.responseModels.homeModels.stations;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;

public class ViewAllRecommendedStationsResponse extends BaseApiResponse {

    /**
     * Starts empty, so a reply without the stations key gives an empty list rather than null.
     */
    @SerializedName("stations")
    private ArrayList<Stations> stations = new ArrayList<>();

    public ArrayList<Stations> getStations() {
        return stations;
    }

    public void setStations(ArrayList<Stations> stations) {
        this.stations = stations;
    }
}
