/*
 * Sends a batch of songs to the server to be added to the user's music list, working in the
 * background. For each intent, onHandleIntent sets up the context, stored-data reader and API
 * client, and reads the song list from the intent. addSongToMyMusic then checks the network,
 * builds one request holding the device id, language, user id and comma-joined song ids, and
 * enqueues it. The reply callback shows a toast with the outcome, or starts the token refresh
 * service when the server flags the token.
 */
package org.valbelor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.AddSongToMyMusicRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSongToMyMusicService extends IntentService {
    /**
     * These three fields are set again for every intent in onHandleIntent, and the Retrofit
     * callbacks read context after the handler has returned.
     */
    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;

    public AddSongToMyMusicService() {
        super("Add song to music");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        context = getApplicationContext();
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        // The extra has to be present: the join loop in createAddSongToMyMusicRequest calls size()
        // on this list.
        ArrayList<SongModel> songModels = (ArrayList<SongModel>) intent.getSerializableExtra("addSongToMyMusic");
        addSongToMyMusic(songModels);
    }

    private void addSongToMyMusic(ArrayList<SongModel> songModels) {
        // Without a network, no request is built and only the no-internet toast is shown, from the
        // main thread.
        if (NetworkUtils.isNetworkAvailable(context)) {
            AddSongToMyMusicRequest addSongToMyMusicRequest = createAddSongToMyMusicRequest(songModels);
            callAddSongToMyMusicApi(addSongToMyMusicRequest);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> new Utils().showToast(context, getString(R.string.internet_not_available)));
        }

    }

    /**
     * Combines the stored language and user id, the device id and one id string built from the
     * whole list into a single request.
     */
    private AddSongToMyMusicRequest createAddSongToMyMusicRequest(ArrayList<SongModel> songModels) {
        AddSongToMyMusicRequest addSongToMyMusicRequest = new AddSongToMyMusicRequest();
        addSongToMyMusicRequest.setDeviceId(new Utils().getDeviceId(context));
        addSongToMyMusicRequest.setLanguageCode(saveData.getString("selected_language"));
        addSongToMyMusicRequest.setUserId(saveData.getString("userId"));
        // Ids are joined with commas and no trailing comma: ids 4, 9 and 12 give "4,", then
        // "4,9,", then "4,9,12". An empty list leaves the string empty.
        String musicIds = "";
        for (int i = 0; i < songModels.size(); i++) {
            if (i == songModels.size() - 1) {
                musicIds = musicIds + songModels.get(i).getId();
            } else {
                String each_music_id = songModels.get(i).getId() + ",";
                musicIds = musicIds + each_music_id;
            }
        }
        addSongToMyMusicRequest.setMusicIds(musicIds);
        return addSongToMyMusicRequest;
    }

    private void callAddSongToMyMusicApi(AddSongToMyMusicRequest addSongToMyMusicRequest) {

        // Retrofit on Android delivers these callbacks on the main thread, so the toasts below
        // need no Handler, unlike the offline toast.
        apiClientInterface.addMusicToUserList(addSongToMyMusicRequest).enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                if (response.isSuccessful()) {
                    BaseApiResponse baseApiResponse = response.body();
                    // The invalid-token flag is checked only when status is not 1. Any other reply
                    // shows the server's own status message.
                    if (baseApiResponse.getStatus() == 1) {
                        new Utils().showToast(context, getResources().getString(R.string.added_to_my_music));
                    } else if (baseApiResponse.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, baseApiResponse.getStatusMessage());
                    }
                } else {
                    // A non-2xx HTTP reply shows the generic toast.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                // Reached when no HTTP reply arrives at all, for example on a dropped connection.
                new Utils().showServerErrorToast(context);
            }
        });

    }
}
