/*
 * Shows the lyrics or meaning of one song, passed in through the launching Intent, and scrolls
 * them in step with the shared audio player. onCreate sets up the views and listeners, then asks
 * the library API for the song's details. On success, the response's first song fills the lyrics
 * and meaning fields of mediaMetaData, and the lyrics are parsed into lrcView. Two tab buttons
 * switch the text in lrcView between lyrics and meaning. While the screen is resumed it is
 * subscribed to the streaming manager, whose seek callbacks move both lyric views to the current
 * position.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.lrc.DefaultLrcBuilder;
import org.valbelor.lrc.LrcRow;
import org.valbelor.lrc.LrcView;
import org.valbelor.models.requestModel.LibrarySongApiRequest;
import org.valbelor.models.responseModels.library.LibraryDetailApiResponse;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.music.CurrentSessionCallback;
import org.valbelor.music.MediaMetaData;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LyricDetailActivity extends AppCompatActivity implements CurrentSessionCallback {

    private ApiClientInterface apiClientInterface;
    private Context context;
    private SaveData saveData;
    private ImageView img_song, img_song_play_pause, img_back;
    private LrcView lrcView;
    private Button btn_lyric;
    private Button btn_meaning;
    private org.valbelor.lrcMeaning.LrcView lrcViewMeaning;
    private MediaMetaData mediaMetaData;
    private AudioStreamingManager streamingManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyric_detail);

        // initWidgets must run first, because it sets context, apiClientInterface, saveData and
        // mediaMetaData, which the listeners and the API request read.
        initWidgets();
        initWidgetListener();
        callMusicLibraryApi();
    }

    /**
     * When no network is available, only the dialog is shown and no request is made, so nothing is
     * loaded into the lyric views.
     */
    private void callMusicLibraryApi() {
        if (NetworkUtils.isNetworkAvailable(context))
            getMusicLibraryData();
        else
            NetworkUtils.showInternetDialog(context);
    }

    private void getMusicLibraryData() {
        // The progress dialog is dismissed in both callbacks, so it closes whether the call
        // returns a response or fails outright.
        ProgressDialog dialog = Utils.showProgressDialog(context);
        LibrarySongApiRequest libraryRequestModel = getLibraryRequestModel();
        Call<LibraryDetailApiResponse> listCall = apiClientInterface.getLibrarySongs(libraryRequestModel);
        listCall.enqueue(new Callback<LibraryDetailApiResponse>() {
            @Override
            public void onResponse(Call<LibraryDetailApiResponse> call, Response<LibraryDetailApiResponse> response) {
                Utils.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    LibraryDetailApiResponse libraryApiResponse = response.body();
                    // Status 1 marks success, and only the first song of the returned list is
                    // read.
                    if (libraryApiResponse.getStatus() == 1) {
                        ArrayList<SongModel> songList = libraryApiResponse.getSongList();
                        mediaMetaData.setLyricsTime(songList.get(0).getLyricsTime());
                        mediaMetaData.setSongMeaning(songList.get(0).getSongMeaning());
                        // Lyrics are shown after loading, matching the lyric tab that initWidgets
                        // selects by default.
                        setLrcContent(mediaMetaData.getLyricsTime());
                    } else if (libraryApiResponse.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context,libraryApiResponse.getStatusMessage());
                    }
                } else {
                    // A response without a successful HTTP code gets the generic toast and no
                    // server message.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<LibraryDetailApiResponse> call, Throwable t) {
                Utils.dismissProgressDialog(dialog);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Combines the device id, the language and user id stored in SaveData under the keys
     * "selected_language" and "userId", and the media id from the Intent's metadata.
     */
    private LibrarySongApiRequest getLibraryRequestModel() {
        LibrarySongApiRequest songRequest = new LibrarySongApiRequest();
        songRequest.setDeviceId(new Utils().getDeviceId(context));
        songRequest.setLanguageCode(saveData.getString("selected_language"));
        songRequest.setUserId(saveData.getString("userId"));
        songRequest.setMusicId(mediaMetaData.getMediaId());
        return songRequest;
    }

    private void initWidgetListener() {
        img_song_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playPauseEvent(view);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_meaning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The meaning tab reuses lrcView and keeps lrcViewMeaning hidden. The meaning text
                // goes through the same builder as the lyrics and replaces the lyric rows.
                setMeaningButtonSelected();
                lrcView.setVisibility(View.VISIBLE);
                lrcViewMeaning.setVisibility(View.GONE);
                setLrcContent(mediaMetaData.getSongMeaning());
            }
        });

        btn_lyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the lyrics into lrcView, since the meaning tab may have replaced its
                // rows.
                setLyricButtonSelected();
                lrcViewMeaning.setVisibility(View.GONE);
                lrcView.setVisibility(View.VISIBLE);
                setLrcContent(mediaMetaData.getLyricsTime());
            }
        });
    }

    private void playPauseEvent(View view) {
        // Pausing sets lyric_pause and starting sets lyric_play, the same mapping onResume
        // applies, so the icon follows the player state. onPlay is given the metadata from the
        // Intent.
        if (streamingManager.isPlaying()) {
            streamingManager.onPause();
            img_song_play_pause.setImageResource(R.drawable.lyric_pause);
        } else {
            img_song_play_pause.setImageResource(R.drawable.lyric_play);
            streamingManager.onPlay(mediaMetaData);
        }
    }


    private void initWidgets() {
        // context is assigned first because ApiClient, SaveData, the stream manager and Glide all
        // take it.
        context = this;
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        saveData = new SaveData(context);

        img_song = findViewById(R.id.img_song);
        img_back = findViewById(R.id.img_back);
        lrcView = findViewById(R.id.lrcView);
        btn_lyric = findViewById(R.id.btn_lyric);
        img_song_play_pause = findViewById(R.id.img_song_play_pause);
        btn_meaning = findViewById(R.id.btn_meaning);
        lrcViewMeaning = findViewById(R.id.lrcViewforMeaning);

        // The metadata must be read before setupUi, which loads its artwork.
        mediaMetaData = getIntent().getParcelableExtra("mediaMetaDataContent");
        streamingManager = AudioStreamingManager.getInstance(context);

        setupUi();
        setLyricButtonSelected();
    }

    /**
     * Parses LRC text into rows for lrcView, then invalidates it so the new rows are drawn.
     */
    private void setLrcContent(String lrc) {
        List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows(lrc);
        lrcView.setLrc(rows);
        lrcView.invalidate();
    }

    /**
     * Fills lrcViewMeaning from the lyrics text, using the lrcMeaning package's own builder and
     * row types, which differ from those used for lrcView.
     */
    private void setLrcContentForMeaning() {
        String lrc = mediaMetaData.getLyricsTime();
        System.out.println("lrc = " + lrc);
        List<org.valbelor.lrcMeaning.LrcRow> rows = new org.valbelor.lrcMeaning.DefaultLrcBuilder().getLrcRows(lrc);
        lrcViewMeaning.setLrc(rows);
        lrcViewMeaning.invalidate();
    }

    private void setLyricButtonSelected() {
        btn_lyric.setBackgroundColor(getResources().getColor(R.color.btn_selected_color));
        btn_lyric.setTextColor(getResources().getColor(R.color.white));
        btn_meaning.setBackgroundColor(getResources().getColor(R.color.grey_silver));
        btn_meaning.setTextColor(getResources().getColor(R.color.black));
    }

    private void setMeaningButtonSelected() {
        btn_meaning.setBackgroundColor(getResources().getColor(R.color.btn_selected_color));
        btn_meaning.setTextColor(getResources().getColor(R.color.white));
        btn_lyric.setBackgroundColor(getResources().getColor(R.color.grey_silver));
        btn_lyric.setTextColor(getResources().getColor(R.color.black));
    }

    private void setupUi() {
        // Artwork is loaded only when both the metadata and its art are non-null; otherwise
        // img_song keeps its layout image.
        if (mediaMetaData != null)
            if (mediaMetaData.getMediaArt() != null)
                Glide.with(context)
                        .load(mediaMetaData.getMediaArt())
                        .into(img_song);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing on each resume lets this screen receive the player's callbacks again.
        if (streamingManager != null)
            streamingManager.subscribesCallBack(this);

        // The icon is synced here because playback may have changed while the screen was away.
        if (streamingManager.isPlaying())
            img_song_play_pause.setImageResource(R.drawable.lyric_play);
        else
            img_song_play_pause.setImageResource(R.drawable.lyric_pause);
    }

    /**
     * Leaves the shared player once the screen is gone, so the player keeps no destroyed screen.
     */
    @Override
    protected void onDestroy() {
        // Unsubscribes before the superclass teardown, so the shared manager drops this screen as
        // a callback.
        if (streamingManager != null)
            streamingManager.unSubscribeCallBack(this);
        super.onDestroy();
    }

    @Override
    public void updatePlaybackState(int state) {

    }

    @Override
    public void playSongComplete() {
        System.out.println("playSongComplete = ");
    }

    @Override
    public void currentSeekBarPosition(int progress) {
        System.out.println("Lyric currentSeekBarPosition  = " + progress);
        // The player's progress value is passed to both views as the time, so the hidden view
        // stays on the same line as the visible one.
        lrcView.seekLrcToTime(progress);
        lrcViewMeaning.seekLrcToTime(progress);
    }

    @Override
    public void playCurrent(int indexInQueue, MediaMetaData currentPlayingSong) {

    }

    @Override
    public void playNext(int indexInQueue, MediaMetaData currentPlayingSong) {

    }

    @Override
    public void playPrevious(int indexInQueue, MediaMetaData currentPlayingSong) {

    }
}
