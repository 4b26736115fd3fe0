/*
 * Shows a paged list of songs for either a collection or an artist, together with a sliding player
 * panel that drives a shared AudioStreamingManager. Creation or a new intent reads the id and the
 * artist flag, installs click listeners and asks the matching endpoint for page nextIndex. Each
 * reply is merged into playlistResponseModel and handed to processPlaylistOrArtistData, which
 * rebuilds the song and artist lists, the playback queue and the header. Scrolling to the bottom
 * asks for the next page, and isLoading blocks overlapping or end-of-list requests. Playback
 * changes come back through the CurrentSessionCallback methods, which keep currentSong, the seek
 * bar, the time labels and the play icons in step. initWidgets must run before any other step,
 * since it fills the context, the API client and every view field.
 */
package org.valbelor.views.activity;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.constants.Constants;
import org.valbelor.database.MyDbHelper;
import org.valbelor.download.DownloadIntentService;
import org.valbelor.models.requestModel.AddSongPlayedApiRequest;
import org.valbelor.models.requestModel.ArtistDetailApiRequest;
import org.valbelor.models.requestModel.PlaylistRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.playlist.PlaylistResponseModel;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.music.CurrentSessionCallback;
import org.valbelor.music.Logger;
import org.valbelor.music.MediaMetaData;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.services.AddSongToMyMusicService;
import org.valbelor.views.MyApplication;
import org.valbelor.views.adapter.PlaylistArtistAdapter;
import org.valbelor.views.adapter.PlaylistSongAdapter;
import org.valbelor.views.adapter.SingleSongSliderAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Listens to three sources: row actions from the song adapter (select, share, download, add),
 * playback events from the streaming manager, and taps on the artist strip.
 */
public class PlayListActivity extends AppCompatActivity implements
        PlaylistSongAdapter.TrackClickListener,
        CurrentSessionCallback,
        PlaylistArtistAdapter.ArtistClickListener
{

    /**
     * View fields are filled by initWidgets from activity_playlist_main and are null until it has
     * run.
     */
    private ImageView img_back;
    private ImageView img_playlist_cover;
    private TextView tv_playlist_title;
    private TextView tv_playlist_songCount;
    private ImageView img_share;
    private RecyclerView recyclerViewPlaylistSongs;
    private PlaylistSongAdapter playlistSongAdapter;
    private ViewPager musicViewPager;
    private TextView tv_song_total_time;
    private TextView tv_song_played_time;
    private SeekBar songSeekbar;
    private ImageButton imgBtnPreviousSong;
    private ImageButton imgBtnPlayPauseSong;
    private ImageButton imgBtnNextSong;
    private ImageView img_slider_close;
    private ImageView imgBtnShuffleSong;
    private ImageView imgBtnRepeatSong;
    private SlidingUpPanelLayout sliding_layout;
    private LinearLayout ll_collpased_view;
    private TextView tv_skip_voice_over;
    private ImageView img_song;
    private ImageView strip_img_song_backward;
    private ImageView strip_img_song_playPause;
    private ImageView strip_img_song_forward;
    private TextView tv_song_title;
    private TextView tv_song_composer_name;
    private TextView tv_song_artist_name;
    private TextView tv_song_name;
    private LinearLayout ll_collapsed2;
    private LinearLayout ll_play_all;
    private LinearLayout frame_song_play_layout;
    private ProgressBar loadingProgress;
    /**
     * Holds this activity. It is set first in initWidgets because the helpers, the API client and
     * the listeners all use it.
     */
    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    private MyDbHelper myDbHelper;
    private ProgressBar loadingProgress_big;
    private LinearLayout ll_no_data_view;
    private TextView tv_no_data;
    private ImageView img_song_detail;
    private LinearLayout nestedScrollview;
    private NestedScrollView nestedScrollview_inner;
    private LinearLayout ll_share;
    private ImageView img_add_to_playlist;
    private ImageView img_add_to_favourite;
    private RecyclerView recyclerViewPlaylistArtist;
    private TextView tv_artist_listed;
    private PlaylistArtistAdapter playlistArtistAdapter;

    /**
     * Collection or artist id, sent as id or as artistId depending on isArtist, and copied into
     * the notification intent.
     */
    String playlistid = "";
    /**
     * These two mirror the manager's shuffle and repeat settings. setupPlaylistUi reads them back
     * from the manager, and each toggle flips one and pushes it to the manager.
     */
    private boolean isRepeatEnabled = false;
    private boolean isShuffleEnabled = false;
    private int mPalyTimerDuration = 1000;
    /**
     * Song shown in the player. Only showMediaInfo assigns it, so it stays null until the first
     * song is shown, which is why the panel handlers check it.
     */
    private MediaMetaData currentSong;
    /**
     * Queue given to the streaming manager and to the view pager. It is cleared and refilled in
     * place and never replaced, so the field itself is never null.
     */
    private ArrayList<MediaMetaData> listOfSongs = new ArrayList<>();
    /**
     * Merged result of every page loaded. The first page is kept whole and later pages only append
     * their songs, so title, image, artists and total come from page one. null means nothing has
     * loaded yet or a new intent has arrived.
     */
    private PlaylistResponseModel playlistResponseModel;
    private AudioStreamingManager streamingManager;

    /**
     * Reset to false after each processed page. onTrackSelected sets it when it builds the queue,
     * so only the first tap after new data rebuilds the queue.
     */
    private boolean isPlaylistSongSet = false;

    /**
     * Page size sent with every request.
     */
    private final int limit = 30;
    /**
     * Page number to request next, starting at 1. processPlaylistOrArtistData raises it after each
     * page, so 1 there marks the first page, and 2 right after means the first page was just
     * processed.
     */
    private int nextIndex = 1;
    private final int visibleThreshold = 5;
    /**
     * true while a request is in flight, and left true after a page reports no next page so the
     * scroll listener stops asking. It is cleared on any HTTP reply that is processed, on any
     * non-success reply and on failure, so scrolling can retry.
     */
    private boolean isLoading = false;
    private boolean isArtist = false;
    private TimerTask mTask;
    private Timer mTimer;

    /**
     * Used when the activity is reopened from the notification or a link. The id and the artist
     * flag are replaced, and the loaded songs, nextIndex and isLoading start over, so the new
     * intent's first page becomes the model.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        System.out.println("on new intent has been called = "+intent);
        playlistid = intent.getStringExtra("playlistId");
        isArtist = intent.getBooleanExtra("isArtist",false);
        playlistResponseModel = null;
        nextIndex = 1;
        isLoading = false;
        System.out.println("playlistid = "+playlistid);
        System.out.println("isArtist = "+isArtist);
        // Listeners are set again on the same views. Each setter used there replaces the earlier
        // listener rather than adding one.
        initWidgetListener();
        redirectToAppropriateApi();


    }

    /**
     * Picks the endpoint from isArtist. When offline it only shows the internet dialog and leaves
     * isLoading unchanged, so a later scroll to the bottom tries again.
     */
    private void redirectToAppropriateApi() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (isArtist) {
                getArtistDetailApi();
            } else {
                getPlaylistDetail();
            }
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * Order matters here: initWidgets fills the context, the API client, the views and the id, and
     * the listeners and the first request rely on all of them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_main);
        initWidgets();
        initWidgetListener();
        redirectToAppropriateApi();
    }


    /**
     * Adopts whatever queue the streaming manager already holds, so the panel reflects a song
     * already playing rather than this list. The manager's list is copied into listOfSongs, the
     * pager and the manager are pointed at that copy, the play icons follow isPlaying, and the
     * info for getCurrentIndex is shown. If the manager's list is empty, listOfSongs stays empty
     * and processPlaylistOrArtistData builds the queue from the reply instead.
     */
    private void configAudioStreamerIfSongIsAlreadyPlaying() {
        streamingManager = AudioStreamingManager.getInstance(context);
        createListOfSongsIfSongIsAlreadyPlaying();
        setupViewPager(listOfSongs);
        streamingManager.setPlayMultiple(true);
        streamingManager.setMediaList(listOfSongs);
        streamingManager.setShowPlayerNotification(true);
        streamingManager.setPendingIntentAct(getNotificationPendingIntent());
        if (streamingManager != null) {
            streamingManager.subscribesCallBack(this);
        }
        // The index fits listOfSongs because that list was just copied from the manager's own list
        // in the same order.
        int currentIndex = streamingManager.getCurrentIndex();
        if (streamingManager.isPlaying()) {
            imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_pause);
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_pause_grey);
        } else {
            imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
        }
        // Nothing is shown for an empty queue, and currentSong keeps its value.
        if (listOfSongs != null && listOfSongs.size() > 0) {
            showMediaInfo(listOfSongs.get(currentIndex));
        }
    }

    /**
     * The cast expects getMediaList to return an ArrayList. The list is cleared first so that
     * repeated calls do not stack copies.
     */
    private void createListOfSongsIfSongIsAlreadyPlaying() {
        ArrayList<MediaMetaData> mediaList = (ArrayList<MediaMetaData>) streamingManager.getMediaList();
        clearList();
        for (int i = 0; i < mediaList.size(); i++) {
            listOfSongs.add(mediaList.get(i));
        }
    }

    private void clearList() {
        if (listOfSongs != null) {
            listOfSongs.clear();
        }
    }

    private void initWidgetListener() {

        tv_skip_voice_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seekToEndOfVoiceOverPosition();
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playlistResponseModel == null) {
                    return;
                }
                // Ignored until the first page has loaded, since the id and title come from the
                // model.
                onCollectionOrArtistShare(playlistResponseModel.getId(),playlistResponseModel.getTitle());
            }
        });

        // Loads the next page when the last child's bottom reaches the view's bottom while
        // scrolling down. Example: a 3000 px child in a 1000 px view fires once scrollY reaches
        // 2000 and exceeds oldScrollY; isLoading then stops repeats until the reply arrives.
        nestedScrollview_inner.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {


                if (view.getChildAt(view.getChildCount() - 1) != null) {
                    if (scrollY >= (view.getChildAt(view.getChildCount() - 1).getMeasuredHeight() - view.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        System.out.println("nestedScrollView = "+view);
                        if (!isLoading) {
                            redirectToAppropriateApi();
                        }
                    }
                }
            }
        });
        // Opens the detail screen for the song in the player, passing its media id as a string.
        img_song_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSong != null) {
                    Intent intent = new Intent(context, MusicDetailScreen.class);
                    intent.putExtra("musicId", String.valueOf(currentSong.getMediaId()));
                    context.startActivity(intent);
                }
            }
        });

        // Turns the player's song into a one-element SongModel list. The media id is parsed back
        // to int; createListOfSongs writes it from the int id, so those values round-trip, and a
        // non-numeric id throws NumberFormatException.
        img_add_to_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSong != null) {
                    SongModel songModel = new SongModel();
                    songModel.setTrackUri(currentSong.getMediaUrl());
                    songModel.setTitle(currentSong.getMediaTitle());
                    songModel.setImage(currentSong.getMediaArt());
                    songModel.setDuration(currentSong.getMediaDuration());
                    songModel.setId(Integer.parseInt(currentSong.getMediaId()));
                    songModel.setArtist(currentSong.getMediaArtist());
                    ArrayList<SongModel> arrayList = new ArrayList<>();
                    arrayList.add(songModel);
                    addSongToMyMusic(arrayList);
                }
            }
        });

        // Same conversion as the favourite button, but the single song goes to the collection
        // flow.
        img_add_to_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentSong != null) {
                    SongModel songModel = new SongModel();
                    songModel.setTrackUri(currentSong.getMediaUrl());
                    songModel.setTitle(currentSong.getMediaTitle());
                    songModel.setImage(currentSong.getMediaArt());
                    songModel.setDuration(currentSong.getMediaDuration());
                    songModel.setId(Integer.parseInt(currentSong.getMediaId()));
                    songModel.setArtist(currentSong.getMediaArtist());
                    addSongToCollection(songModel);
                }
            }
        });

        // Ignored until a page has loaded. It rebuilds the queue from every loaded song, starts
        // the first one and saves the loaded songs locally. isPlaylistSongSet is not set here, so
        // the next row tap builds the queue again.
        ll_play_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playlistResponseModel == null) {
                    return;
                }
                configAudioStreamer();
                if (listOfSongs != null&&listOfSongs.size()>0) {
                    frame_song_play_layout.setVisibility(View.VISIBLE);
                    playSong(listOfSongs.get(0));
                    myDbHelper.saveSongInLocalDb(playlistResponseModel.getSongs());
                }
            }
        });

        // initMediaControlListener sets this listener again later, with the same effect.
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The voice-over time is in seconds. It is converted to milliseconds and the manager seeks to
     * the end of the voice-over segment. Example: "45" seeks to 45000 ms. Nothing happens when the
     * current song has no voice-over time.
     */
    private void seekToEndOfVoiceOverPosition() {
        if (currentSong != null) {
            if (currentSong.getVoiceOverTime() != null && !currentSong.getVoiceOverTime().isEmpty()) {
                long duration = calculateMilisec(currentSong.getVoiceOverTime());
                streamingManager.onSeekTo(duration);
            }
        }
    }

    /**
     * Sets the context, SaveData, the Retrofit client and the database helper, finds every view,
     * and decides from the intent what to load.
     */
    private void initWidgets() {
        context = PlayListActivity.this;
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        img_back = findViewById(R.id.img_back);
        img_playlist_cover = findViewById(R.id.img_playlist_cover);
        tv_playlist_title = findViewById(R.id.tv_playlist_title);
        tv_playlist_songCount = findViewById(R.id.tv_playlist_songCount);
        img_share = findViewById(R.id.img_share);
        recyclerViewPlaylistSongs = findViewById(R.id.recyclerViewPlaylistSongs);
        musicViewPager = findViewById(R.id.musicViewPager);
        tv_song_total_time = findViewById(R.id.tv_song_total_time);
        tv_song_played_time = findViewById(R.id.tv_song_played_time);
        songSeekbar = findViewById(R.id.songSeekbar);
        imgBtnPreviousSong = findViewById(R.id.imgBtnPreviousSong);
        imgBtnPlayPauseSong = findViewById(R.id.imgBtnPlayPauseSong);
        imgBtnNextSong = findViewById(R.id.imgBtnNextSong);
        img_slider_close = findViewById(R.id.img_slider_close);
        imgBtnShuffleSong = findViewById(R.id.imgBtnShuffleSong);
        imgBtnRepeatSong = findViewById(R.id.imgBtnRepeatSong);
        sliding_layout = findViewById(R.id.sliding_layout);
        ll_collpased_view = findViewById(R.id.ll_collpased_view);
        tv_skip_voice_over = findViewById(R.id.tv_skip_voice_over);
        img_song = findViewById(R.id.img_song);
        strip_img_song_backward = findViewById(R.id.strip_img_song_backward);
        strip_img_song_playPause = findViewById(R.id.strip_img_song_playPause);
        strip_img_song_forward = findViewById(R.id.strip_img_song_forward);
        tv_song_title = findViewById(R.id.tv_song_title);
        tv_song_composer_name = findViewById(R.id.tv_song_composer_name);
        tv_song_artist_name = findViewById(R.id.tv_song_artist_name);
        tv_song_name = findViewById(R.id.tv_song_name);
        ll_collapsed2 = findViewById(R.id.ll_collapsed2);
        ll_play_all = findViewById(R.id.ll_play_all);
        frame_song_play_layout = findViewById(R.id.frame_song_play_layout);
        loadingProgress = findViewById(R.id.loadingProgress);
        tv_artist_listed = findViewById(R.id.tv_artist_listed);
        loadingProgress_big = findViewById(R.id.loadingProgress_big);
        ll_no_data_view = findViewById(R.id.ll_no_data_view);
        tv_no_data = findViewById(R.id.tv_no_data);
        img_song_detail = findViewById(R.id.img_song_detail);
        nestedScrollview = findViewById(R.id.playlist_content);
        nestedScrollview_inner = findViewById(R.id.nestedScrollview_inner);
        ll_share = findViewById(R.id.ll_share);
        img_add_to_playlist = findViewById(R.id.img_add_to_playlist);
        img_add_to_favourite = findViewById(R.id.img_add_to_favourite);
        // Both spinners start hidden and are shown only by the buffering case in
        // updatePlaybackState.
        loadingProgress.setVisibility(View.GONE);
        loadingProgress_big.setVisibility(View.GONE);
        recyclerViewPlaylistArtist = findViewById(R.id.recyclerViewPlaylistArtist);


        LinearLayoutManager verticalLayoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);


        GridLayoutManager grid
                = new GridLayoutManager(context, 2);


        recyclerViewPlaylistSongs.setLayoutManager(verticalLayoutManager);
        int right = this.getResources().getDimensionPixelSize(R.dimen.margin_default);
        recyclerViewPlaylistArtist.setLayoutManager(horizontalLayoutManager);


        frame_song_play_layout.setVisibility(View.VISIBLE);
        myDbHelper = new MyDbHelper(context);
        // A launch from inside the app passes the id and the flag as extras.
        playlistid = getIntent().getStringExtra("playlistId");
        isArtist = getIntent().getBooleanExtra("isArtist", false);
        // Opened from a link: read the id from the URI and tell collections from artists by the path
        if (playlistid==null||playlistid.isEmpty()){
            // Example: a URI whose text contains COLLECTION_DETAIL or COLLECTION_DETAIL_UPDATED
            // loads a collection; any other URI loads an artist, with the id taken from the
            // playlistId query parameter.
            Uri data = getIntent().getData();
            playlistid = data.getQueryParameter("playlistId");
            if (data.toString().contains(Constants.COLLECTION_DETAIL)||data.toString().contains(Constants.COLLECTION_DETAIL_UPDATED)){
             isArtist = false;
            }else {
                isArtist = true;
            }
        }


    }

    /**
     * Subscribing on start and resume and unsubscribing on stop and destroy limits the playback
     * callbacks, which update views, to the time the screen is in the foreground. Before the first
     * page streamingManager is null and nothing is registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (streamingManager != null) {
            streamingManager.subscribesCallBack(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (streamingManager != null) {
            streamingManager.unSubscribeCallBack(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception from unsubscribing is printed and does not stop super.onDestroy from
        // running.
        try {
            if (streamingManager != null) {
                streamingManager.unSubscribeCallBack(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * isLoading is set before the request so scroll events cannot start a second one. On a reply
     * with status 1 the page is merged and processed, and a next-page value of 0 keeps isLoading
     * true so no further pages are asked for. Other statuses start the token refresh or show the
     * server's message. The progress dialog is dismissed on every path. Example: a page of 30
     * songs with a next page, then a page of 12 with 0, give 42 songs and paging stops.
     */
    private void getPlaylistDetail() {
        isLoading = true;
        ProgressDialog progressDialog = Utils.showProgressDialog(context);
        PlaylistRequest request = createPlaylisRequest();
        Call<PlaylistResponseModel> responseModelCall = createPlaylistCall(request);
        responseModelCall.enqueue(new Callback<PlaylistResponseModel>() {
            @Override
            public void onResponse(Call<PlaylistResponseModel> call, Response<PlaylistResponseModel> response) {
                if (response.isSuccessful()) {
                    isLoading = false;
                    tv_artist_listed.setText(getResources().getString(R.string.artist_featured_in_this_playlist));
                    PlaylistResponseModel playlistResponseModels = response.body();
                    if (playlistResponseModels.getStatus() == 1) {
                        if (playlistResponseModels.getNextPageUrl() == 0) {
                            isLoading = true;
                        }
                        // The model is null after creation or after a new intent, so this reply
                        // becomes the model.
                        if (playlistResponseModel == null) {
                            playlistResponseModel = playlistResponseModels;
                        } else {
                            // The new songs are appended to the list held by the existing model,
                            // so the adapter built next shows all pages.
                            ArrayList<SongModel> songsList = playlistResponseModel.getSongs();
                            songsList.addAll(playlistResponseModels.getSongs());
                            playlistResponseModel.setSongs(songsList);
                        }
                        processPlaylistOrArtistData();
                    } else {
                        if (playlistResponseModels.getInvalidToken() == 1) {
                            // The page is not retried here, and nextIndex is unchanged, so the
                            // next scroll asks for the same page.
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, playlistResponseModels.getStatusMessage());
                        }
                    }
                } else {
                    isLoading = false;
                    new Utils().showToast(context);
                }
                Utils.dismissProgressDialog(progressDialog);
            }

            @Override
            public void onFailure(Call<PlaylistResponseModel> call, Throwable t) {
                isLoading = false;
                Utils.dismissProgressDialog(progressDialog);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * The call that loads a page of the list; the station screen loads a station instead.
     */
    protected Call<PlaylistResponseModel> createPlaylistCall(PlaylistRequest request) {
        return apiClientInterface.getPlaylistDetail(request);
    }

    /**
     * Same flow as getPlaylistDetail, but against the artist endpoint and with the similar-artists
     * heading. A failed status that is not an invalid token shows a generic toast instead of the
     * server message, and the call is made directly rather than through an overridable method.
     */
    private void getArtistDetailApi() {
        isLoading = true;
        ProgressDialog progressDialog = Utils.showProgressDialog(context);
        ArtistDetailApiRequest artistDetailApiRequest = createGetArtistDetailApiRequest();
        Call<PlaylistResponseModel> playlistResponseModelCall = apiClientInterface.getArtistDetail(artistDetailApiRequest);
        playlistResponseModelCall.enqueue(new Callback<PlaylistResponseModel>() {
            @Override
            public void onResponse(Call<PlaylistResponseModel> call, Response<PlaylistResponseModel> response) {
                if (response.isSuccessful()) {
                    tv_artist_listed.setText(getResources().getString(R.string.similiar_artist));
                    isLoading = false;
                    PlaylistResponseModel playlistResponseModels = response.body();
                    if (playlistResponseModels.getStatus() == 1) {
                        if (playlistResponseModels.getNextPageUrl() == 0) {
                            isLoading = true;
                        }
                        if (playlistResponseModel == null) {
                            playlistResponseModel = playlistResponseModels;
                        } else {
                            ArrayList<SongModel> songsList = playlistResponseModel.getSongs();
                            songsList.addAll(playlistResponseModels.getSongs());
                            playlistResponseModel.setSongs(songsList);
                        }
                        processPlaylistOrArtistData();
                    } else if (playlistResponseModels.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context);
                    }
                } else {
                    isLoading = false;
                    new Utils().showToast(context);
                }
                Utils.dismissProgressDialog(progressDialog);
            }

            @Override
            public void onFailure(Call<PlaylistResponseModel> call, Throwable t) {
                isLoading = false;
                Utils.dismissProgressDialog(progressDialog);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Runs after each merged page. On the first page it adopts the manager's existing queue. It
     * then raises nextIndex, re-binds the player controls, rebuilds both adapters from the whole
     * merged model, and refreshes the header and the empty state.
     */
    private void processPlaylistOrArtistData() {

        if (nextIndex == 1) {
            // Only the first page syncs with the manager; later pages leave listOfSongs and the
            // manager's queue as they are.
            configAudioStreamerIfSongIsAlreadyPlaying();
        }
        nextIndex += 1;
        // The songs have changed, so the next tap builds the queue again from all of them.
        isPlaylistSongSet = false;
        // The listeners are created again on every page. Each setter replaces the earlier
        // listener, but addPanelSlideListener and addOnPageChangeListener add one more listener
        // each time.
        initMediaControlListener();
        if (playlistResponseModel.getSongs() != null && playlistResponseModel.getSongs().size() > 0) {
            // A new adapter over the full merged list replaces the old one on each page.
            setupPlaylistSongAdapter();
        }

        if (playlistResponseModel.getArtists() != null && playlistResponseModel.getArtists().size() > 0) {
            setupPlaylistArtistAdapter();
        }


        // The queue is built from the reply only when nothing came from the manager. Just after
        // the first page nextIndex is 2, so the first song's info is then shown; playback is not
        // started here.
        if (listOfSongs != null) {
            if (listOfSongs.size() == 0) {
                configAudioStreamer();
                if (listOfSongs.size() > 0) {
                    if (nextIndex == 2) {
                        showMediaInfo(listOfSongs.get(0));
                    }
                }
            }
        }
        setupPlaylistUi();
        showNoDataAvailable();
    }

    /**
     * A non-null but empty song list hides the player and play-all and shows the no-music text.
     * The else branch only clears the text and does not make the player or play-all visible again.
     */
    private void showNoDataAvailable() {
        if (playlistResponseModel.getSongs() != null && playlistResponseModel.getSongs().size() <= 0) {
            ll_no_data_view.setVisibility(View.GONE);
            tv_no_data.setVisibility(View.VISIBLE);
            tv_no_data.setText(this.getResources().getString(R.string.no_music_found));
            frame_song_play_layout.setVisibility(View.GONE);
            ll_play_all.setVisibility(View.GONE);
        } else {
            tv_no_data.setVisibility(View.GONE);
            tv_no_data.setText("");
        }
    }

    /**
     * nextIndex is sent as a page number, not an item offset. The add handlers treat an empty user
     * id as signed out, so such a user sends an empty id here.
     */
    private PlaylistRequest createPlaylisRequest() {
        PlaylistRequest request = new PlaylistRequest();
        request.setId(playlistid);
        request.setLimit(limit);
        request.setNextIndex(nextIndex);
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        return request;
    }

    /**
     * Same fields as createPlaylisRequest, with the id sent as the artist id.
     */
    private ArtistDetailApiRequest createGetArtistDetailApiRequest() {
        ArtistDetailApiRequest artistDetailApiRequest = new ArtistDetailApiRequest();
        artistDetailApiRequest.setArtistId(playlistid);
        artistDetailApiRequest.setLimit(limit);
        artistDetailApiRequest.setNextIndex(nextIndex);
        artistDetailApiRequest.setDeviceId(new Utils().getDeviceId(context));
        artistDetailApiRequest.setLanguageCode(saveData.getString("selected_language"));
        artistDetailApiRequest.setUserId(saveData.getString("userId"));
        return artistDetailApiRequest;
    }


    /**
     * The adapter is given the model's own list, the one that later pages append to.
     */
    private void setupPlaylistSongAdapter() {
        playlistSongAdapter = new PlaylistSongAdapter(context, playlistResponseModel.getSongs());
        recyclerViewPlaylistSongs.setAdapter(playlistSongAdapter);
    }

    private void setupPlaylistArtistAdapter() {
        playlistArtistAdapter = new PlaylistArtistAdapter(context, playlistResponseModel.getArtists());
        recyclerViewPlaylistArtist.setAdapter(playlistArtistAdapter);
    }

    /**
     * The song count shows the server's total, not the number loaded so far. Shuffle and repeat
     * are read back from the manager so the icons match its settings; before the manager exists,
     * the icons keep their layout state.
     */
    private void setupPlaylistUi() {
        if (playlistResponseModel.getImage() != null && !playlistResponseModel.getImage().isEmpty()) {
            Glide.with(getApplicationContext()).load(playlistResponseModel.getImage()).into(img_playlist_cover);
        } else {
            img_playlist_cover.setImageResource(R.drawable.icon_artist_placeholder);
        }
        tv_playlist_title.setText(playlistResponseModel.getTitle());
        tv_playlist_songCount.setText(String.valueOf(playlistResponseModel.getTotal_song()) + " " + this.getResources().getString(R.string.songs1));

        if (streamingManager != null) {
            isShuffleEnabled = streamingManager.isShuffleEnabled();
            if (isShuffleEnabled) {
                imgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle);
            } else {
                imgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle_grey);
            }

            isRepeatEnabled = streamingManager.isRepeatEnabled();
            if (isRepeatEnabled) {
                imgBtnRepeatSong.setImageResource(R.drawable.icon_repeat);
            } else {
                imgBtnRepeatSong.setImageResource(R.drawable.icon_repeat_grey);
            }
        }

    }

    /**
     * Binds the player panel controls. Every handler that calls streamingManager can rely on it
     * being set, because this runs only from processPlaylistOrArtistData, and the first page there
     * always creates the manager through configAudioStreamerIfSongIsAlreadyPlaying.
     */
    private void initMediaControlListener() {
        imgBtnShuffleSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isShuffleEnabled = !isShuffleEnabled;
                streamingManager.setShuffleEnabled(isShuffleEnabled);
                if (isShuffleEnabled) {
                    imgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle);
                } else {
                    imgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle_grey);
                }
            }
        });

        imgBtnRepeatSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRepeatEnabled = !isRepeatEnabled;
                streamingManager.setRepeatEnabled(isRepeatEnabled);
                if (isRepeatEnabled) {
                    imgBtnRepeatSong.setImageResource(R.drawable.icon_repeat);
                } else {
                    imgBtnRepeatSong.setImageResource(R.drawable.icon_repeat_grey);
                }
            }
        });
        // The edge toast is checked before skipping, while getCurrentIndex still names the current
        // song; the skip is sent either way.
        strip_img_song_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageIfNeededOnForward();
                streamingManager.onSkipToNext();
            }
        });
        strip_img_song_backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageIfNeededOnBackward();
                streamingManager.onSkipToPrevious();
            }
        });
        strip_img_song_playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseEvent(v);
            }
        });
        imgBtnPlayPauseSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playPauseEvent(v);
            }
        });
        // The full-size buttons also clear the time labels and the seek bar before skipping; the
        // strip buttons do not.
        imgBtnNextSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTime();
                showMessageIfNeededOnForward();
                streamingManager.onSkipToNext();
            }
        });
        imgBtnPreviousSong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetTime();
                showMessageIfNeededOnBackward();
                streamingManager.onSkipToPrevious();
            }
        });

        // Seeking happens only when the thumb is released. Progress is in milliseconds to match
        // setMaxTime, and the manager's seek bar updates are scheduled again afterwards.
        songSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                streamingManager.onSeekTo(seekBar.getProgress());
                streamingManager.scheduleSeekBarUpdate();
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                // The collapsed strip fades as the panel opens: at offset 0.3 its alpha is 0.7.
                // Past halfway the expanded-only buttons appear and the strip's thumbnail hides.
                // Below halfway the reverse happens, and the thumbnail fades by the same amount.
                ll_collapsed2.setAlpha(1 - v);
                if (v > 0.5) {
                    img_slider_close.setVisibility(View.VISIBLE);
                    img_song_detail.setVisibility(View.VISIBLE);
                    img_add_to_favourite.setVisibility(View.VISIBLE);
                    img_add_to_playlist.setVisibility(View.VISIBLE);
                    img_song.setVisibility(View.GONE);
                } else {
                    img_add_to_favourite.setVisibility(View.GONE);
                    img_add_to_playlist.setVisibility(View.GONE);
                    img_song_detail.setVisibility(View.GONE);
                    img_slider_close.setVisibility(View.GONE);
                    img_song.setVisibility(View.VISIBLE);
                    img_song.setAlpha(1 - v);
                }
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // At rest the strip is fully opaque when collapsed and fully transparent when
                // expanded, whatever alpha the last slide left.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    System.out.println("penel has been closed = ");
                    ll_collapsed2.setAlpha(1);
                }
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    System.out.println("penel has been expanded = ");
                    img_slider_close.setVisibility(View.VISIBLE);
                    img_song.setVisibility(View.GONE);
                    ll_collapsed2.setAlpha(0);
                }
            }
        });

        musicViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page plays that song. The setCurrentItem calls in onTrackSelected
                // and showSongImage also land here when they change the page.
                playSong(listOfSongs.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shows the end-of-queue toast when the manager's index is the last one. Example: with 5
     * songs, index 4 shows it.
     */
    private void showMessageIfNeededOnForward() {
        if (listOfSongs != null) {
            if (listOfSongs.size() > 1) {
                if ((listOfSongs.size() - 1) == streamingManager.getCurrentIndex()) {
                    new Utils().showToast(context, this.getResources().getString(R.string.no_more_songs));
                }
            } else {
                if ((listOfSongs.size() - 1) == streamingManager.getCurrentIndex()) {
                    new Utils().showToast(context, this.getResources().getString(R.string.no_more_songs));
                }
            }
        }
    }

    /**
     * Shows the start-of-queue toast when the manager is at index 0 of a non-empty queue.
     */
    private void showMessageIfNeededOnBackward() {
        if (listOfSongs != null) {
            if (listOfSongs.size() > 0) {
                if (streamingManager.getCurrentIndex() == 0) {
                    new Utils().showToast(context, this.getResources().getString(R.string.no_backward));
                }
            }
        }
    }

    /**
     * Placeholder text shown until the next song's times arrive.
     */
    private void resetTime() {
        tv_song_total_time.setText("00:00:00");
        tv_song_played_time.setText("00:00");
        songSeekbar.setProgress(0);
    }


    /**
     * Builds the queue from the loaded songs and hands it to the pager and the shared manager.
     * Multiple-song play, the notification and its reopen intent are turned on. It needs
     * playlistResponseModel to be set and does not start playback.
     */
    private void configAudioStreamer() {
        createListOfSongs();
        setupViewPager(listOfSongs);
        streamingManager = AudioStreamingManager.getInstance(context);
        streamingManager.setPlayMultiple(true);
        streamingManager.setMediaList(listOfSongs);
        streamingManager.setShowPlayerNotification(true);
        streamingManager.setPendingIntentAct(getNotificationPendingIntent());
        if (streamingManager != null) {
            streamingManager.subscribesCallBack(this);
        }
    }

    /**
     * Converts each SongModel in order, so index i in listOfSongs matches row i in the song
     * adapter. The id becomes a string, the artist fills both artist and composer, and the album
     * is a numbered label. Duration and voice-over time pass through as the second-count strings
     * that calculateMiliseconds and calculateMilisec parse.
     */
    private void createListOfSongs() {
        clearList();
        ArrayList<SongModel> songModelList = playlistResponseModel.getSongs();
        for (int i = 0; i < songModelList.size(); i++) {
            SongModel songModel = songModelList.get(i);
            MediaMetaData mediaMetaData = new MediaMetaData();
            mediaMetaData.setMediaId(songModel.getId() + "");
            mediaMetaData.setMediaUrl(songModel.getTrackUri());
            mediaMetaData.setMediaTitle(songModel.getTitle());
            mediaMetaData.setMediaArtist(songModel.getArtist());
            mediaMetaData.setMediaAlbum("Media Album " + i);
            mediaMetaData.setMediaComposer(songModel.getArtist());
            mediaMetaData.setMediaDuration(songModel.getDuration());
            mediaMetaData.setMediaArt(songModel.getImage());
            mediaMetaData.setLyricsTime(songModel.getLyricsTime());
            mediaMetaData.setVoiceOverTime(songModel.getVoiceOverTime());
            listOfSongs.add(mediaMetaData);
        }

    }

    /**
     * Reopens this screen with the same id and flag, so onCreate or onNewIntent reloads the same
     * content. With request code 0 and FLAG_UPDATE_CURRENT, a later call replaces the extras of
     * the matching pending intent, so the notification follows the latest queue.
     */
    private PendingIntent getNotificationPendingIntent() {
        Intent intent = new Intent(context, PlayListActivity.class);
        intent.putExtra("playlistId", playlistid);
        intent.putExtra("isArtist", isArtist);
        intent.setAction("openplayer");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Asks the manager whether it is playing to decide which way to toggle; resuming passes
     * currentSong. The icons change at once, and updatePlaybackState sets them again when the new
     * state arrives.
     */
    private void playPauseEvent(View v) {
        if (streamingManager.isPlaying()) {
            streamingManager.onPause();
            imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
        } else {
            streamingManager.onPlay(currentSong);
            imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_pause);
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_pause_grey);
        }
    }


    /**
     * A new adapter is made on each call, so the pager always shows the list passed in.
     */
    private void setupViewPager(ArrayList<MediaMetaData> listOfSongs) {
        SingleSongSliderAdapter sliderAdapter = new SingleSongSliderAdapter(getSupportFragmentManager(), context, listOfSongs);
        musicViewPager.setAdapter(sliderAdapter);
    }

    /**
     * Maps manager states to the panel: buffering swaps the play buttons for spinners, and playing
     * swaps them back. Stopped and buffering both mark currentSong as STATE_NONE, and each case
     * redraws the song list.
     */
    @Override
    public void updatePlaybackState(int state) {
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                Logger.e("Play  STATE_PLAYING");
                loadingProgress.setVisibility(View.GONE);
                loadingProgress_big.setVisibility(View.GONE);
                imgBtnPlayPauseSong.setVisibility(View.VISIBLE);
                strip_img_song_playPause.setVisibility(View.VISIBLE);
                imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_pause);
                strip_img_song_playPause.setImageResource(R.drawable.icon_song_pause_grey);
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PLAYING);
                    updateSongDataInPlayListAdapter();
                }
                break;

            case PlaybackStateCompat.STATE_PAUSED:
                Logger.e("Play  STATE_PAUSED");
                imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
                strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PAUSED);
                    updateSongDataInPlayListAdapter();
                }
                break;

            case PlaybackStateCompat.STATE_STOPPED:
                Logger.e("Play STATE_STOPPED");
                imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
                strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                    updateSongDataInPlayListAdapter();
                }
                break;

            case PlaybackStateCompat.STATE_NONE:
                Logger.e("Play  STATE_NONE");
                currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                updateSongDataInPlayListAdapter();
                break;

            case PlaybackStateCompat.STATE_BUFFERING:
                Logger.e("Play STATE_BUFFERING");
                loadingProgress.setVisibility(View.VISIBLE);
                loadingProgress_big.setVisibility(View.VISIBLE);
                imgBtnPlayPauseSong.setVisibility(View.GONE);
                strip_img_song_playPause.setVisibility(View.INVISIBLE);
                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                    updateSongDataInPlayListAdapter();
                }
                break;
        }
    }

    /**
     * Clears the times when a song ends.
     */
    @Override
    public void playSongComplete() {
        resetTime();
        System.out.println("play song complete has been called = ");

    }

    /**
     * progress is in milliseconds, and the label shows whole seconds. Example: 83500 becomes 83
     * and formats as 01:23. The voice-over skip button is checked again on every tick.
     */
    @Override
    public void currentSeekBarPosition(int progress) {
        System.out.println("progress = " + progress);
        songSeekbar.setProgress(progress);
        String formattedTime = DateUtils.formatElapsedTime(progress / 1000);
        setCurrentDuration(formattedTime);
        showOrHideSkipButtonForVoiceOver(progress);
    }

    /**
     * The skip button shows only while playback is inside the voice-over. Example: voice-over "20"
     * gives 20000 ms, so progress 15000 shows it and 20000 hides it. INVISIBLE keeps the button's
     * space in the layout.
     */
    private void showOrHideSkipButtonForVoiceOver(int progress) {
        if (currentSong != null) {
            if (currentSong.getVoiceOverTime() != null && !currentSong.getVoiceOverTime().isEmpty()) {
                long duration = calculateMilisec(currentSong.getVoiceOverTime());
                if (progress < duration) {
                    tv_skip_voice_over.setVisibility(View.VISIBLE);
                } else {
                    tv_skip_voice_over.setVisibility(View.INVISIBLE);
                }
            } else {
                tv_skip_voice_over.setVisibility(View.INVISIBLE);
            }
        } else {
            tv_skip_voice_over.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Converts seconds given as text to milliseconds; non-numeric text throws
     * NumberFormatException. Example: "12" gives 12000.
     */
    private long calculateMilisec(String voiceOverTime) {
        long duration = Long.parseLong(voiceOverTime);
        return duration * 1000L;
    }


    /**
     * Shows the new song. The index is not used by the list refresh. Unlike playNext and
     * playPrevious, it does not report a play.
     */
    @Override
    public void playCurrent(int indexP, MediaMetaData currentMedia) {
        System.out.println("playCurrent has been called = " + indexP);
        showMediaInfo(currentMedia);
        updateSongDataInPlayListAdapter(indexP);
    }

    /**
     * Called when the manager advances; the song just shown is reported as played.
     */
    @Override
    public void playNext(int indexP, MediaMetaData currentMedia) {
        System.out.println("playNext has been called = " + indexP);
        showMediaInfo(currentMedia);
        updateSongDataInPlayListAdapter(indexP);
        callAddSongPlayedApi();
    }

    /**
     * Same as playNext for a step backward.
     */
    @Override
    public void playPrevious(int indexP, MediaMetaData currentMedia) {
        System.out.println("playPrevious has been called = " + indexP);
        showMediaInfo(currentMedia);
        updateSongDataInPlayListAdapter(indexP);
        callAddSongPlayedApi();
    }

    /**
     * Reached from the song list's add action.
     */
    @Override
    public void onSongAddToMyMusic(ArrayList<SongModel> songModels) {
        addSongToMyMusic(songModels);
    }

    /**
     * An empty user id is treated as signed out: the login screen opens with the songs and
     * redirection type 2. Otherwise the service is started with the songs.
     */
    private void addSongToMyMusic(ArrayList<SongModel> songModels) {
        if (saveData.getString("userId").isEmpty()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("addSongToMyMusic", songModels);
            intent.putExtra("redirectionType", 2);
            startActivity(intent);
        } else {
            Intent serviceIntent = new Intent(context, AddSongToMyMusicService.class);
            serviceIntent.putExtra("addSongToMyMusic", songModels);
            startService(serviceIntent);

        }
    }

    @Override
    public void onSongAddToCollection(SongModel song) {
        addSongToCollection(song);
    }

    /**
     * Signed-out users go to login with the song wrapped in a list and redirection type 3.
     * Signed-in users go to the new-collection screen with the single song.
     */
    private void addSongToCollection(SongModel song) {
        if (saveData.getString("userId").isEmpty()) {
            ArrayList<SongModel> songModels = new ArrayList<>();
            songModels.add(song);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("addSongToMyMusic", songModels);
            intent.putExtra("redirectionType", 3);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, AddNewCollectionScreen.class);
            intent.putExtra("selectedSongToPlay", song);
            startActivity(intent);
        }
    }

    /**
     * Shares a text link whose path depends on isArtist, with the name as the subject.
     */
    private void onCollectionOrArtistShare(int id, String name) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.putExtra(Intent.EXTRA_SUBJECT, name);
        if (isArtist){
            i.putExtra(Intent.EXTRA_TEXT, "https://music.example/artist?playlistId="+id);
        }else {
            i.putExtra(Intent.EXTRA_TEXT, "https://music.example/collection?playlistId="+id);
        }
        System.out.println("Constants.SONG_SHARE_URL + songModel.getId() = https://music.example/song?musicId="+id);
        startActivity(Intent.createChooser(i, PlayListActivity.this.getResources().getString(R.string.share_collection_to)));
    }

    /**
     * Shares a song link built from the song id, with the title as the subject.
     */
    @Override
    public void onSongShare(SongModel songModel) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        i.putExtra(Intent.EXTRA_SUBJECT, songModel.getTitle());
        i.putExtra(Intent.EXTRA_TEXT, "https://music.example/song?musicId=" + songModel.getId());
        System.out.println("Constants.SONG_SHARE_URL + songModel.getId() = https://music.example/song?musicId=" + songModel.getId());
        startActivity(Intent.createChooser(i, PlayListActivity.this.getResources().getString(R.string.share_song_to)));
    }

    @Override
    public void onSongDownload(SongModel songModel) {
        if (songModel.getCopyright() != null) {
            if (songModel.getCopyright().equalsIgnoreCase("Ministry of Culture, Government of India")) {
                boolean isAlreadyExists = myDbHelper.saveDownloadedSongInLocalDb(songModel, saveData.getString("selected_language"));
                if (isAlreadyExists) {
                    new Utils().showToast(context, this.getResources().getString(R.string.already_downloaded));
                } else {
                    Intent intent1 = new Intent(context, DownloadIntentService.class);
                    intent1.putExtra("languagePassed", saveData.getString("selected_language"));
                    intent1.putExtra("downloadableSong", songModel);
                    startService(intent1);
                }

            } else {
                new Utils().showToast(context, this.getResources().getString(R.string.song_not_available_download));
            }
        } else {
            new Utils().showToast(context, this.getResources().getString(R.string.song_not_available_download));
        }
    }

    /**
     * The queue is built on the first tap after each processed page; later taps reuse it. pos
     * indexes listOfSongs because both lists are built from getSongs in the same order.
     */
    @Override
    public void onTrackSelected(SongModel songModel, int pos) {
        // configure the audio streamer on the first song play of the playlist
        if (!isPlaylistSongSet) {
            isPlaylistSongSet = true;
            configAudioStreamer();
        }
        frame_song_play_layout.setVisibility(View.VISIBLE);
        showSongDetailInExpandedView(songModel);
        // When this changes the page, onPageSelected also plays the same song, and playSong below
        // starts it as well.
        musicViewPager.setCurrentItem(pos, true);
        if (songModel.getImage() != null) {
            Glide.with(context).load(songModel.getImage()).into(img_song);
        } else {
            img_song.setImageResource(R.drawable.placeholder_song);
        }
        playSong(listOfSongs.get(pos));
        // The request reads currentSong, which playSong has just set through showMediaInfo.
        callAddSongPlayedApi();
        // Saves every loaded song, across all pages, not just the tapped one.
        myDbHelper.saveSongInLocalDb(playlistResponseModel.getSongs());
    }

    /**
     * Does nothing until the manager exists, which happens once the first page is processed.
     */
    private void playSong(MediaMetaData mediaMetaData) {
        if (streamingManager != null) {
            streamingManager.onPlay(mediaMetaData);
            showMediaInfo(mediaMetaData);
        }
    }


    /**
     * Redraws the whole song list so the rows pick up the new play state.
     */
    private void updateSongDataInPlayListAdapter() {
        if (playlistSongAdapter != null) {
            playlistSongAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The index is not used; this behaves like the no-argument form.
     */
    private void updateSongDataInPlayListAdapter(int sngIndex) {
        if (playlistSongAdapter != null) {
            playlistSongAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Posts the label change to the UI thread; the caller sets the seek bar directly.
     */
    private void setCurrentDuration(final String progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_song_played_time.setText(progress);
            }
        });
    }

    /**
     * Fills the expanded and collapsed titles. setSelected(true) is what lets the marquee scroll
     * on single-line text.
     */
    private void showSongDetailInExpandedView(SongModel songModel) {
        tv_song_title.setText(songModel.getTitle());
        tv_song_composer_name.setText(songModel.getArtist());
        tv_song_composer_name.setSelected(true);
        tv_song_composer_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_song_composer_name.setSingleLine(true);
        tv_song_name.setText(songModel.getTitle());
        tv_song_artist_name.setText(songModel.getArtist());
        tv_song_artist_name.setSelected(true);
        tv_song_artist_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_song_artist_name.setSingleLine(true);
    }

    /**
     * Same fields, taken from MediaMetaData, for whatever the manager plays.
     */
    private void showSongDetailInExpandedView(MediaMetaData mediaMetaData) {
        tv_song_title.setText(mediaMetaData.getMediaTitle());
        tv_song_composer_name.setText(mediaMetaData.getMediaArtist());
        tv_song_composer_name.setSelected(true);
        tv_song_composer_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_song_composer_name.setSingleLine(true);
        tv_song_name.setText(mediaMetaData.getMediaTitle());
        tv_song_artist_name.setText(mediaMetaData.getMediaArtist());
        tv_song_artist_name.setSelected(true);
        tv_song_artist_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_song_artist_name.setSingleLine(true);
    }

    /**
     * The only place currentSong changes. It is set before showSongImage and setMaxTime because
     * setMaxTime reads the field. The app is also told to show the player on the home screen.
     */
    private void showMediaInfo(MediaMetaData mediaMetaData) {
        MyApplication.getInstance().setShowPlayerOnHome(true);
        currentSong = mediaMetaData;
        showSongImage(currentSong);
        setMaxTime();
        showSongDetailInExpandedView(currentSong);
    }


    /**
     * The parameter shadows the field. The pager is moved to the manager's index only when the
     * song has art.
     */
    private void showSongImage(MediaMetaData currentSong) {
        if (currentSong.getMediaArt() != null) {
            Glide.with(getApplicationContext()).load(currentSong.getMediaArt()).into(img_song);
            musicViewPager.setCurrentItem(streamingManager.getCurrentIndex());
        } else {
            img_song.setImageResource(R.drawable.placeholder_song);
        }
    }

    /**
     * Sets the seek bar range in milliseconds and shows the length as HH:mm:ss. Formatting in GMT
     * makes the time since the epoch read as elapsed time. Example: 200 s plus 25 s of voice-over
     * gives 225000 ms and 00:03:45. A NumberFormatException leaves the previous range and text.
     */
    private void setMaxTime() {
        try {
            long duration = calculateMiliseconds();
            songSeekbar.setMax((int) duration);
            Date date = new Date(duration);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String time = sdf.format(date);
            tv_song_total_time.setText(time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    // Song length plus voice-over length, in milliseconds
    private long calculateMiliseconds() {
        // A null duration gives 0. An empty or non-numeric duration throws NumberFormatException,
        // which setMaxTime catches.
        long duration = 0;
        if (currentSong.getMediaDuration()!=null){
            int totalSeconds = Integer.parseInt(currentSong.getMediaDuration());
            if (currentSong.getVoiceOverTime()!=null&&!currentSong.getVoiceOverTime().isEmpty()){
                int voiceOverTime = Integer.parseInt(currentSong.getVoiceOverTime());
                totalSeconds = totalSeconds+voiceOverTime;
            }
            // The product is computed as an int, so it is exact up to 2147483 seconds.
            duration = totalSeconds * 1000;
        }else {
            duration = 0;
        }

        return duration;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only logs; no result is acted on.
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("on activity result has been called = " + requestCode);
    }

    /**
     * Skipped silently when offline.
     */
    private void callAddSongPlayedApi() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            addSongPlayedApi();
        }
    }

    /**
     * The reply is ignored; only a transport failure shows a toast.
     */
    private void addSongPlayedApi() {
        AddSongPlayedApiRequest request = createSongPlayedRequest();
        Call<BaseApiResponse> responseModelCall = apiClientInterface.addSongPlayed(request);
        responseModelCall.enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Needs currentSong to be set; every caller runs it right after a song has been shown.
     */
    private AddSongPlayedApiRequest createSongPlayedRequest() {
        AddSongPlayedApiRequest request = new AddSongPlayedApiRequest();
        request.setMusicId(currentSong.getMediaId());
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));
        return request;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on return to the screen, since onStop unsubscribed.
        if (streamingManager != null) {
            streamingManager.subscribesCallBack(this);
        }
        System.out.println("on resume of Playlist actvity = ");
    }

    @Override
    public void onArtistClicked(String artistId) {
        finish();
        Intent intent = new Intent(context,PlayListActivity.class);
        intent.putExtra("playlistId",artistId);
        intent.putExtra("isArtist",true);
        context.startActivity(intent);
    }
}
