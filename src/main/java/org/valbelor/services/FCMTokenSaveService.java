/*
 * Sends the push-messaging token passed in the intent to the server, together with the device id,
 * language and user id. The reply is only printed to standard output: nothing is retried, stored
 * or shown to the user. The API client is built inside saveFCMkey, so this service keeps no
 * fields.
 */
package org.valbelor.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.notification.FcmTokenRequestModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FCMTokenSaveService extends IntentService {
    public FCMTokenSaveService() {
        super("FCM TOkEN SAVE");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
      // The extra key must match the sender's spelling exactly. If the key is absent, the value is
      // null and it is passed on unchecked.
      String  fcmKey = intent.getStringExtra("FCM_TOKEn");
        saveFCMkey(fcmKey);
    }

    private void saveFCMkey(String fcmKey) {
        ApiClientInterface apiClientInterface = ApiClient.getApiClient(getApplicationContext()).create(ApiClientInterface.class);
        FcmTokenRequestModel fcmTokenRequestModel = createFcmTokenRequestModel(fcmKey);
        // Both callbacks print the Call object rather than the response body, so the server's
        // answer is never inspected.
        apiClientInterface.saveFCMkey(fcmTokenRequestModel).enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                System.out.println("fcm token request response = " +call);

            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                System.out.println("onFailure has been called = " +call);
            }
        });

    }

    private FcmTokenRequestModel createFcmTokenRequestModel(String fcmKey) {
        SaveData saveData = new SaveData(getApplicationContext());
        FcmTokenRequestModel fcmTokenRequestModel =new FcmTokenRequestModel();
        fcmTokenRequestModel.setDeviceId(new Utils().getDeviceId(getApplicationContext()));
        // An empty stored language falls back to "en". A stored value such as "fr" is read a
        // second time and sent as it is.
        if (saveData.getString("selected_language").isEmpty()){
            fcmTokenRequestModel.setLanguageCode("en");

        }else {
            fcmTokenRequestModel.setLanguageCode(saveData.getString("selected_language"));

        }
        // The user id is sent exactly as stored, with no fallback.
        fcmTokenRequestModel.setUserId(saveData.getString("userId"));
        fcmTokenRequestModel.setFcmKey(fcmKey);
        return fcmTokenRequestModel;

    }
}
