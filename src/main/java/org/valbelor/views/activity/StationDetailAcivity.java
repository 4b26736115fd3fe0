/*
 * Reuses the playlist screen for a station. Before the parent's onCreate runs, it copies the
 * station id into the playlistId extra and creates the API client. It then swaps the parent's
 * playlist call for the station detail call. Once created and online, it reports the station as
 * played, and reacts only when that call fails.
 */
package org.valbelor.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.AddStationApiRequest;
import org.valbelor.models.requestModel.PlaylistRequest;
import org.valbelor.models.requestModel.StationDetailApiRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.playlist.PlaylistResponseModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A station: opened with the String extra "stationId", it lists the station's songs and plays them
 * as the playlist screen does, and records the station as played (the recently played stations).
 */
public class StationDetailAcivity extends PlayListActivity {

    private ApiClientInterface apiClientInterface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Done before super.onCreate, so the parent finds the station id under playlistId from its
        // first step.
        getIntent().putExtra("playlistId", getIntent().getStringExtra("stationId"));
        // createPlaylistCall uses this field, so it is set before super.onCreate in case the
        // parent builds its call there.
        apiClientInterface = ApiClient.getApiClient(this).create(ApiClientInterface.class);
        super.onCreate(savedInstanceState);
        if (NetworkUtils.isNetworkAvailable(this)) {
            addStation();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Call<PlaylistResponseModel> createPlaylistCall(PlaylistRequest request) {
        StationDetailApiRequest stationDetailApiRequest = new StationDetailApiRequest();
        stationDetailApiRequest.setStationId(request.getId());
        fillBaseFields(stationDetailApiRequest);
        // The raw cast lets the station reply, a PlaylistResponseModel subclass, pass where the
        // parent expects Call<PlaylistResponseModel>; the suppression covers that unchecked
        // conversion.
        return (Call) apiClientInterface.getStationDetail(stationDetailApiRequest);
    }

    private void addStation() {
        AddStationApiRequest addStationApiRequest = new AddStationApiRequest();
        addStationApiRequest.setStationId(getIntent().getStringExtra("stationId"));
        fillBaseFields(addStationApiRequest);
        apiClientInterface.addStation(addStationApiRequest).enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                // A successful HTTP reply whose status is not 1 is an error: an invalid token
                // starts the refresh service, and any other error has its message toasted.
                if (response.isSuccessful() && response.body().getStatus() != 1) {
                    if (response.body().getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(StationDetailAcivity.this);
                    } else {
                        new Utils().showToast(StationDetailAcivity.this, response.body().getStatusMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                new Utils().showServerErrorToast(StationDetailAcivity.this);
            }
        });
    }

    /**
     * Takes AddStationApiRequest, so the StationDetailApiRequest passed in createPlaylistCall is
     * one as well.
     */
    private void fillBaseFields(AddStationApiRequest to) {
        SaveData saveData = new SaveData(this);
        to.setDeviceId(new Utils().getDeviceId(this));
        to.setLanguageCode(saveData.getString("selected_language"));
        to.setUserId(saveData.getString("userId"));
    }
}
