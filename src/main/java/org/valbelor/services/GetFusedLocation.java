package org.valbelor.services;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.json.JSONException;

import org.valbelor.commonInterfaces.LocationInterface;

/**
 * Connects to the fused location provider and hands the last known location, if there is one, to
 * the LocationInterface once. Location permission must already be granted. Callbacks run on the
 * main thread.
 */
public class GetFusedLocation implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final LocationInterface locationInterface;
    private final GoogleApiClient googleApiClient;

    public GetFusedLocation(Context context, LocationInterface locationInterface) {
        this.locationInterface = locationInterface;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        try {
            // Null when no fix is cached; then nothing is reported.
            Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (location != null) {
                locationInterface.getLocation(location.getLatitude(), location.getLongitude());
            }
        } catch (SecurityException | JSONException e) {
            e.printStackTrace();
        } finally {
            googleApiClient.disconnect();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
