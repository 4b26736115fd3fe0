/*
 * Asks the server to delete one collection from the user's music. On success it shows a toast and
 * sends a local broadcast that carries the deleted collection. onHandleIntent sets up the context,
 * SaveData and API client, then reads the collection from the intent.
 * callDeleteCollectionFromMyMusicApi builds the request from the collection field and enqueues it.
 * The reply leads to one of three results: a toast plus a broadcast on status 1, a token refresh
 * on the invalid-token flag, or an error toast.
 */
package org.valbelor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.DeleteCollectionApiRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteCollectionFromMyMusicService extends IntentService {
    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    /**
     * Kept in a field for the request builder; the success callback keeps its own copy, since the
     * next intent replaces this one before the reply arrives.
     */
    private Collection collection;

    public DeleteCollectionFromMyMusicService() {
        super("delete CollectionFromMyMusic");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The context, SaveData and API client are rebuilt for each intent, and the callbacks
        // below read context after this method returns.
        context = getApplicationContext();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
       collection = (Collection) intent.getSerializableExtra("deleteCollection");
        // A missing collection sends nothing and shows nothing. A missing network shows the
        // no-internet toast, from the main thread, instead of calling the API.
        if (collection!=null){
            if (NetworkUtils.isNetworkAvailable(context)) {
                callDeleteCollectionFromMyMusicApi();
            }else {
                new Handler(Looper.getMainLooper()).post(() -> new Utils().showToast(context, getString(R.string.internet_not_available)));
            }
        }
    }

    private void callDeleteCollectionFromMyMusicApi() {
        // The request reads the collection field now, before the call is enqueued, so the id sent
        // is the one from this intent.
        DeleteCollectionApiRequest apiRequest = createDeleteCollectionFromMyMusicApiRequest();
        // The reply reports this request's collection, whatever a later intent puts in the field.
        final Collection deletedCollection = collection;
        apiClientInterface.deleteCollectionFromMyMusic(apiRequest).enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (response.isSuccessful()) {
                    BaseApiResponse baseApiResponse = response.body();
                    if (baseApiResponse.getStatus() == 1) {
                        // The toast is shown before the broadcast, on the callback's thread.
                        new Utils().showToast(context, getResources().getString(R.string.collection_deleted));
                        // broadcast the deleted collection to local listeners
                        Intent intent = new Intent("broadcastCollectionDeleted");
                        // Receivers must register for the action "broadcastCollectionDeleted" and
                        // read the extra "deletedCollectionDetail". LocalBroadcastManager delivers
                        // only inside this app's process.
                        intent.putExtra("deletedCollectionDetail", deletedCollection);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    } else if (baseApiResponse.getInvalidToken() == 1) {
                        // The invalid-token flag is examined only when status is not 1.
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, baseApiResponse.getStatusMessage());
                    }
                } else {
                    // A non-2xx HTTP reply shows the generic toast, and no broadcast is sent.
                    new Utils().showToast(context);
                }

            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                // A transport failure shows the server-error toast, and listeners get no
                // broadcast.
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private DeleteCollectionApiRequest createDeleteCollectionFromMyMusicApiRequest() {
        DeleteCollectionApiRequest deleteMusicApiRequest = new DeleteCollectionApiRequest();
        deleteMusicApiRequest.setMusicId("");
        // The collection id is sent as text through String.valueOf, while the device id, language
        // and user id are filled the same way as in the other services.
        deleteMusicApiRequest.setCollectionId(String.valueOf(collection.getId()));
        deleteMusicApiRequest.setDeviceId(new Utils().getDeviceId(context));
        deleteMusicApiRequest.setLanguageCode(saveData.getString("selected_language"));
        deleteMusicApiRequest.setUserId(saveData.getString("userId"));
        return deleteMusicApiRequest;
    }
}
