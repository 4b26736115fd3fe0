/*
 * When GPS is enabled, this service obtains the device location through GetFusedLocation and
 * reports it to AppsFlyer as a "userCoordinates" event. When the device is online, it also posts
 * the location to the server with the device id, language and user id. The lati and longi fields
 * carry the coordinates from the location callback into the request builder, so callSaveDevice has
 * to run after they are set. Server replies are ignored, and with GPS off only a toast is shown.
 */
package org.valbelor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.commonInterfaces.LocationInterface;
import org.valbelor.models.requestModel.SaveDeviceRequestModel;
import org.valbelor.models.responseModels.staticPages.SplashApiResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationUpdateService extends IntentService {
    ApiClientInterface apiClientInterface;
    SaveData saveData;
    /**
     * Both start empty and are filled only inside the location callback, before the request is
     * built.
     */
    String lati = "";
    String longi = "";

    public LocationUpdateService() {
        super("locationUpdateService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The API client and SaveData are set before the location lookup, because the callback
        // path uses both.
        apiClientInterface = ApiClient.getApiClient(getApplicationContext()).create(ApiClientInterface.class);
        saveData = new SaveData(getApplicationContext());
        getFusedLocation();
    }

    private void getFusedLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked, so the network location provider being on does not
        // count.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            new GetFusedLocation(getApplicationContext(), new LocationInterface() {
                @Override
                public void getLocation(double latitude, double longitude) {
                    String latitude_fused, longitude_fused;
                    // String.valueOf on a double gives plain decimal text, for example 12.5
                    // becomes "12.5".
                    latitude_fused = String.valueOf(latitude);
                    longitude_fused = String.valueOf(longitude);
                    lati = latitude_fused;
                    longi = longitude_fused;
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("userLatitiude", lati);
                    eventValue.put("userLongitide", longi);
                    // The AppsFlyer event is sent whether or not the network is available. Only
                    // the server call is skipped when offline.
                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "userCoordinates", eventValue);
                    // This must come after lati and longi are set, because
                    // createSaveUserDeviceRequest reads those fields.
                    callSaveDevice();

                }
            });

        } else {
            Toast.makeText(this, "GPS Disabled", Toast.LENGTH_SHORT).show();
        }


    }

    private void callSaveDevice() {
        // Offline, the location is not sent and nothing queues it for later.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            callSaveUserDeviceApi();
        }
    }

    private void callSaveUserDeviceApi() {
        SaveDeviceRequestModel saveDeviceRequestModel = createSaveUserDeviceRequest();
        // Both callbacks are empty, so neither the result nor a failure has any effect.
        apiClientInterface.saveUserDeviceLocation(saveDeviceRequestModel).enqueue(new Callback<SplashApiResponse>() {
            @Override
            public void onResponse(Call<SplashApiResponse> call, Response<SplashApiResponse> response) {

            }

            @Override
            public void onFailure(Call<SplashApiResponse> call, Throwable t) {
            }
        });
    }

    private SaveDeviceRequestModel createSaveUserDeviceRequest() {
        SaveDeviceRequestModel saveDeviceRequestModel = new SaveDeviceRequestModel();
        saveDeviceRequestModel.setDeviceId(new Utils().getDeviceId(getApplicationContext()));
        saveDeviceRequestModel.setLanguageCode(saveData.getString("selected_language"));
        saveDeviceRequestModel.setUserId(saveData.getString("userId"));
        // The coordinates go into the request as the strings captured in the callback.
        saveDeviceRequestModel.setLatitiude(lati);
        saveDeviceRequestModel.setLongitude(longi);
        return saveDeviceRequestModel;
    }
}
