/*
 * Fetches the metadata of one song from the server and stores it locally in two languages.
 * onHandleIntent sets up the context, preferences, API client and database helper, reads the song
 * passed under "downloadableSong" and requests its details by id. The request is sent
 * asynchronously, so onHandleIntent returns before the reply arrives. The callback then saves
 * English and Hindi metadata, starts a token refresh or shows a toast.
 */
package org.valbelor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.requestModel.MusicDetailApiRequest;
import org.valbelor.models.responseModels.myMusic.DualMetaDataDetailApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SongMetaDataPullService extends IntentService {

    private SongModel songModel;
    private MyDbHelper myDbHelper;
    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;

    public SongMetaDataPullService() {
        super("songDownload");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // These fields must be set before callMusicDetailApi runs, because the request builder and
        // the callback read context, saveData and myDbHelper.
        context=getBaseContext();
        saveData=new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(getBaseContext()).create(ApiClientInterface.class);
        myDbHelper =new MyDbHelper(getApplicationContext());
        // The extra must be a serialized SongModel. Its id is turned into a string, for example 42
        // becomes "42".
        songModel= (SongModel) intent.getSerializableExtra("downloadableSong");
        callMusicDetailApi(songModel.getId()+"");
    }
    private void callMusicDetailApi(String musicId){


        MusicDetailApiRequest musicDetailApiRequest = createMusicDetailApiRequest(musicId);
        apiClientInterface.getSongDualMetaDataDetail(musicDetailApiRequest)
                .enqueue(new Callback<DualMetaDataDetailApiResponse>() {
                    @Override
                    public void onResponse(Call<DualMetaDataDetailApiResponse> call, Response<DualMetaDataDetailApiResponse> response) {
                        if (response.isSuccessful()) {
                            DualMetaDataDetailApiResponse musicMetaDataApiResponse = response.body();

                            // Status 1 means success. Otherwise an invalidToken value of 1 starts
                            // a token refresh, and any other outcome shows the server's status
                            // message.
                            if (musicMetaDataApiResponse.getStatus() == 1) {
                             // Both language versions come from the one response and are saved
                             // under the codes "en" and "hi".
                             myDbHelper.saveSongMetaDataInLocalDb(musicMetaDataApiResponse.getEnglishMetaData(),"en");
                                myDbHelper.saveSongMetaDataInLocalDb(musicMetaDataApiResponse.getHindiMetaData(),"hi");

                            }
 else if (musicMetaDataApiResponse.getInvalidToken() == 1) {
                                Utils.startTokenRefreshService(context);
                            } else {
                                new Utils().showToast(context, musicMetaDataApiResponse.getStatusMessage());
                            }

                        } else {
                            // A non-successful HTTP code shows a generic toast; onFailure below
                            // covers requests that got no response at all.
                            new Utils().showToast(context);
                        }

                    }

                    @Override
                    public void onFailure(Call<DualMetaDataDetailApiResponse> call, Throwable t) {
                                new Utils().showServerErrorToast(context);

                    }
                });
    }

    /**
     * The request carries the song id plus the device id and the selected language and user id
     * kept in preferences.
     */
    private MusicDetailApiRequest createMusicDetailApiRequest(String musicId) {
        MusicDetailApiRequest musicDetailApiRequest =new MusicDetailApiRequest();
        musicDetailApiRequest.setMusicId(musicId);
        musicDetailApiRequest.setDeviceId(new Utils().getDeviceId(context));
        musicDetailApiRequest.setLanguageCode(saveData.getString("selected_language"));
        musicDetailApiRequest.setUserId(saveData.getString("userId"));
        return musicDetailApiRequest;

    }
}
