/*
 * Asks the server to remove one song from the user's music, and on success sends a local broadcast
 * that carries the deleted song. onHandleIntent sets up the context, SaveData and API client, then
 * reads the song. callDeleteSongFromMyMusicApi builds the request from the song field and enqueues
 * it. The callback shows a success toast with the broadcast, starts token refresh, or shows an
 * error toast. With no network it does nothing and shows no message.
 */
package org.valbelor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.DeleteMusicApiRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteSongFromMyMusicService extends IntentService {
    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    /**
     * Kept in a field for the request builder; the success callback keeps its own copy, since the
     * next intent replaces this one before the reply arrives.
     */
    private SongModel songModel;

    public DeleteSongFromMyMusicService() {
        super("deleteSongService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // These three fields are refreshed per intent, and the callbacks use context after the
        // handler returns.
        context = getApplicationContext();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        // A missing extra yields null, and then nothing is sent.
        songModel = (SongModel) intent.getSerializableExtra("deleteSong");
        if (songModel!=null){
            // There is no offline branch here, so a delete requested without a network is dropped
            // silently.
            if (NetworkUtils.isNetworkAvailable(context)) {
                callDeleteSongFromMyMusicApi();
            }

        }
    }

    private void callDeleteSongFromMyMusicApi() {
        DeleteMusicApiRequest apiRequest = createDeleteSongFromMyMusicApiRequest();
        // The reply reports this request's song, whatever a later intent puts in the field.
        final SongModel deletedSong = songModel;
        apiClientInterface.deleteSongFromMyMusic(apiRequest).enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (response.isSuccessful()) {
                    BaseApiResponse baseApiResponse = response.body();
                    if (baseApiResponse.getStatus() == 1) {
                        new Utils().showToast(context, getResources().getString(R.string.deleted_from_my_music));
                        // broadcast the deleted song to local listeners
                        Intent intent = new Intent("broadcastSongDeleted");
                        // Listeners must filter on "broadcastSongDeleted" and read
                        // "deletedMusicDetail". Delivery stays within this app's process.
                        intent.putExtra("deletedMusicDetail", deletedSong);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                    } else if (baseApiResponse.getInvalidToken() == 1) {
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
                // A transport failure shows the server-error toast only.
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private DeleteMusicApiRequest createDeleteSongFromMyMusicApiRequest() {
        DeleteMusicApiRequest deleteMusicApiRequest = new DeleteMusicApiRequest();
        // Only the song's id, turned into text, identifies what to delete. The other fields come
        // from the device and from stored data.
        deleteMusicApiRequest.setMusicId(String.valueOf(songModel.getId()));
        deleteMusicApiRequest.setDeviceId(new Utils().getDeviceId(context));
        deleteMusicApiRequest.setLanguageCode(saveData.getString("selected_language"));
        deleteMusicApiRequest.setUserId(saveData.getString("userId"));
        return deleteMusicApiRequest;
    }
}
