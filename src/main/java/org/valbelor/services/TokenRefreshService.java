/*
 * Obtains a new access key from the server and restarts the home screen with it. onHandleIntent
 * prepares the API client and preferences, and the refresh then runs only when a network is
 * available. Without a network the application's invalid-token-running flag is cleared at once.
 * After a response the flag is cleared three seconds later, and a successful refresh stores the
 * key under "authorizationHeader" before relaunching HomeActivity.
 */
package org.valbelor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;

import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.responseModels.other.TokenRefreshResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;
import org.valbelor.views.activity.HomeActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenRefreshService extends IntentService {
    ApiClientInterface apiClientInterface;
    SaveData saveData ;
    public TokenRefreshService() {
        super("Token refresh");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
         apiClientInterface = ApiClient.getApiClient(getApplicationContext()).create(ApiClientInterface.class);
         saveData= new SaveData(getApplicationContext());
         startTokenRefreshService();

    }

    private void startTokenRefreshService() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())){
            callTokenRefreshApi();
        }
        else MyApplication.getInstance().setInvalidTokenRunning(false);

    }

    private void callTokenRefreshApi() {
        BaseApiRequest baseApiRequest=createBaseApiRequest();
        apiClientInterface.refreshToken(baseApiRequest).enqueue(new Callback<TokenRefreshResponse>() {
            @Override
            public void onResponse(Call<TokenRefreshResponse> call, Response<TokenRefreshResponse> response) {
                // Retrofit delivers Android callbacks on the main thread, so this Handler posts to
                // the main looper. The flag is cleared 3000 ms after any response, successful or
                // not.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 3 seconds
                        MyApplication.getInstance().setInvalidTokenRunning(false);

                    }
                }, 3000);


                if(response.isSuccessful()) {
                    TokenRefreshResponse tokenRefreshResponse=response.body();
                    if (tokenRefreshResponse.getStatus()==1){
                        // The new key overwrites the saved "authorizationHeader" value.
                        saveData.save("authorizationHeader",tokenRefreshResponse.getAccessKey());
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        // NEW_TASK is required to start an activity from a service, and CLEAR_TASK
                        // drops the existing activities in that task, so HomeActivity starts
                        // fresh.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                     }

                     else {
                         new Utils().showToast(getApplicationContext(), tokenRefreshResponse.getStatusMessage());
                    }


                } else {
                    new Utils().showServerErrorToast(getApplicationContext());

                 }
            }

            @Override
            public void onFailure(Call<TokenRefreshResponse> call, Throwable t) {
               }
        });

    }

    /**
     * Builds the refresh request from the device id and the selected language and user id kept in
     * preferences; no token is set on it here.
     */
    private BaseApiRequest createBaseApiRequest() {
        BaseApiRequest baseApiRequest =new BaseApiRequest();
        baseApiRequest.setDeviceId(new Utils().getDeviceId(getApplicationContext()));
        baseApiRequest.setLanguageCode(saveData.getString("selected_language"));
        baseApiRequest.setUserId(saveData.getString("userId"));
        return baseApiRequest;
    }
}
