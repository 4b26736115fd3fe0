/*
 * Gson parses one page of recently played stations: the "recentPlayed" array becomes Stations
 * entries and next_page_url is kept as a string.
 */
package org.valbelor.models.responseModels.homeModels.stations;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.valbelor.models.responseModels.BaseApiResponse;

public class ViewAllRecentlyPlayedStationsResponse extends BaseApiResponse {
    /**
     * The JSON key here is recentPlayed, while StationResponseModel reads recentlyPlayed into a
     * different element type, StationRecentlyPlayed.
     */
    @SerializedName("recentPlayed")
    private ArrayList<Stations> recentStations=new ArrayList<>();

    @SerializedName("next_page_url")
    private String nextPageUrl;

    public ArrayList<Stations> getRecentStations() {
        return recentStations;
    }

    public void setRecentStations(ArrayList<Stations> recentStations) {
        this.recentStations = recentStations;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public void setNextPageUrl(String nextPageUrl) {
        this.nextPageUrl = nextPageUrl;
    }
}
