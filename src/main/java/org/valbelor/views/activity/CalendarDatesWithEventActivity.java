/*
 * Runs a calendar screen and, beside it, a bottom-sheet music player built on
 * AudioStreamingManager. Calendar fragments take turns in one container. Tracks picked in them
 * reach onTrackSelected, which turns them into MediaMetaData, hands them to the streaming manager
 * and shows them in a ViewPager and the player controls. The manager then reports playback state,
 * seek position and track changes back through the CurrentSessionCallback methods, which redraw
 * the same views. listOfSongs and currentSong are shared by the click listeners and those
 * callbacks, and setup must run initWidgets before the listener methods, because those attach to
 * the views it finds. Song and collection actions send the user to login when no userId is saved,
 * and otherwise to a service, another screen or a network request.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.commonInterfaces.CalendarInterface;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.requestModel.PlaylistRequest;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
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
import org.valbelor.views.adapter.CalendarEventSongAdapter;
import org.valbelor.views.adapter.SingleSongSliderAdapter;
import org.valbelor.views.fragment.calendar.CalendarEventViewAllFragment;
import org.valbelor.views.fragment.calendar.CalendarWithMonthViewFragment;
import org.valbelor.views.fragment.calendar.DateEventFragment;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the tracks' click target, the player's session callback and the calendar host.
 * streamingManager stays null until the first track is chosen, so the lifecycle hooks and playSong
 * check it, while the control listeners call it directly and rely on the sheet being hidden until
 * then.
 */
public class CalendarDatesWithEventActivity extends BaseActivity implements CalendarEventSongAdapter.TrackClickListener, CurrentSessionCallback, CalendarInterface {
    private ViewPager musicViewPager;
    private TextView tv_song_total_time, tv_song_played_time, tv_song_name, tv_song_artist_name;
    private ImageView img_song;
    private SeekBar songSeekbar;

    // Expand bottom sheet views
    private ImageButton imgBtnPreviousSong, imgBtnPlayPauseSong, imgBtnNextSong;
    private ImageView imgBtnRepeatSong, imgBtnShuffleSong;
    private ImageView img_song_detail;
    private TextView tv_song_title, tv_song_composer_name;
    private BottomSheetBehavior bottomSheetBehavior;

    // Collapsed bottom sheet views
    private ImageView strip_img_song_backward, strip_img_song_playPause, strip_img_song_forward;

    /**
     * Obtained in configAudioStreamer on the first track selection and reused after that.
     */
    private AudioStreamingManager streamingManager;
    /**
     * Rebuilt in place on each selection, and the same instance is given to the pager adapter and
     * the streaming manager, so a pager index, a manager index and an index here all name the same
     * song.
     */
    private ArrayList<MediaMetaData> listOfSongs = new ArrayList<>();
    /**
     * Set only by showMediaInfo, so it is null until the first song starts, and the play,
     * favourite and voice-over code reads it.
     */
    private MediaMetaData currentSong;

    private Context context;
    private ApiClientInterface apiClientInterface;
    private SaveData saveData;
    private MyDbHelper myDbHelper;

    private LinearLayout linearLayout;
    private ProgressBar loadingProgress, loadingProgress_big;
    private TextView tv_skip_voice_over;
    private LinearLayout ll_collapsed2;
    private LinearLayout ll_collpased_view;

    private ImageView img_add_to_favourite;
    private ImageView img_add_to_playlist;
    private ImageView img_slider_close;
    private TextView tv_artist_listed;

    /**
     * Local copies of the manager's shuffle and repeat flags: setupPlaylistUi refreshes them and
     * the two buttons flip them.
     */
    private boolean isRepeatEnabled = false;
    private boolean isShuffleEnabled = false;

    /**
     * Used both as the fragment tag and as the back-stack entry name for the month view.
     */
    private String TAG_MONTH_VIEW_FRAGMENT = "monthview";

    /**
     * Gives a four-digit year, two-digit month and two-digit day joined by dashes, using the
     * default locale and time zone, and is used only to fill currentDate.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");



    /**
     * Empty until loadcalendarMonthFragment stores today's date, and fragments read it through
     * getDate.
     */
    String currentDate="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        // The month fragment is added first, and then initWidgets must run before both listener
        // methods, since those attach listeners to the views it finds and would fail on null
        // fields.
        loadcalendarMonthFragment();
        initWidgets();
        initWidgetListener();
        initMediaControlListener();
    }

    private void loadcalendarMonthFragment() {

        Calendar calendar = Calendar.getInstance();

        // Stores today's date in the default time zone as the calendar's starting date before the
        // fragment is created.
        setDate(dateFormat.format(calendar.getTime()));

        CalendarWithMonthViewFragment calendarFragment = new CalendarWithMonthViewFragment();


        // Replaces whatever fills frame_container and records the change on the back stack, so
        // Back returns to the previous fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, calendarFragment, TAG_MONTH_VIEW_FRAGMENT).addToBackStack(TAG_MONTH_VIEW_FRAGMENT).commit();
    }


    private static final String TAG_FRAGMENT_VIEW_ALL = "viewAll";
    private static final String TAG_FRAGMENT_DATE_EVENT = "dateFragment";

    /**
     * Opens the "view all" list for one calendar section: calendarSection goes in as "eventType"
     * and tag as "eventId", and the current fragment is replaced with a back-stack entry.
     */
    public void loadCollectionsViewAll(String calendarSection, String tag) {

        CalendarEventViewAllFragment calendarFragment = new CalendarEventViewAllFragment();
        Bundle bundle = new Bundle();
        bundle.putString("eventType",calendarSection);
        bundle.putString("eventId",tag);
        calendarFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, calendarFragment, TAG_FRAGMENT_VIEW_ALL).addToBackStack(TAG_FRAGMENT_VIEW_ALL).commit();
    }


    /**
     * Opens the events of one day, passing the given date string as the "eventDate" argument, and
     * records the change on the back stack like the other loaders.
     */
    public void loadDateEventFragment(String eventDate) {

        DateEventFragment calendarFragment = new DateEventFragment();
        Bundle bundle = new Bundle();
        bundle.putString("eventDate",eventDate);
        calendarFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, calendarFragment, TAG_FRAGMENT_DATE_EVENT).addToBackStack(TAG_FRAGMENT_DATE_EVENT).commit();
    }




    /**
     * Wires the voice-over skip label, the bottom-sheet state and slide callbacks, and the
     * favourite, playlist and detail buttons of the expanded player.
     */
    private void initWidgetListener() {

        tv_skip_voice_over.setOnClickListener(v -> {
            seekToEndOfVoiceOverPosition();
        });

        // When fully expanded, the small thumbnail is removed and the collapsed strip is made
        // transparent, and when collapsed the strip is opaque again, which fixes the final state
        // after a slide.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED: {

                        img_slider_close.setVisibility(View.VISIBLE);
                        img_song.setVisibility(View.GONE);

                        ll_collapsed2.setAlpha(0);
                    }
                    break;
                    case BottomSheetBehavior.STATE_COLLAPSED: {
                        ll_collapsed2.setAlpha(1);

                    }
                    break;
                    case BottomSheetBehavior.STATE_DRAGGING:
                        break;
                    case BottomSheetBehavior.STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so the strip fades in
                // reverse: at 0.3 its alpha is 0.7, and past 0.5 the expanded-only buttons appear
                // and the thumbnail is hidden.
                ll_collapsed2.setAlpha(1 - slideOffset);
                if (slideOffset > 0.5) {
                    img_slider_close.setVisibility(View.VISIBLE);
                    img_song_detail.setVisibility(View.VISIBLE);
                    img_add_to_favourite.setVisibility(View.VISIBLE);
                    img_add_to_playlist.setVisibility(View.VISIBLE);
                    img_song.setVisibility(View.GONE);
                } else {
                    // Sliding from expanded to collapsed
                    img_song_detail.setVisibility(View.GONE);
                    img_add_to_favourite.setVisibility(View.GONE);
                    img_add_to_playlist.setVisibility(View.GONE);

                    img_slider_close.setVisibility(View.GONE);
                    img_song.setVisibility(View.VISIBLE);
                    // The thumbnail fades with the same formula, for example alpha 0.6 at offset
                    // 0.4, until it is replaced at the halfway point.
                    img_song.setAlpha(1 - slideOffset);
                }

            }
        });


        // Rebuilds a SongModel from the playing MediaMetaData and sends it as a one-item list. The
        // media id was built from an int id in createListOfSongs, so parseInt gives that number
        // back.
        img_add_to_favourite.setOnClickListener(v -> {
            if (currentSong != null) {
                SongModel songModel = new SongModel();
                songModel.setTrackUri(currentSong.getMediaUrl());
                songModel.setTitle(currentSong.getMediaTitle());
                songModel.setImage(currentSong.getMediaArt());
                songModel.setDuration(currentSong.getMediaDuration());
                songModel.setId(Integer.parseInt(currentSong.getMediaId()));
                songModel.setArtist(currentSong.getMediaArtist());

                ArrayList<SongModel> list = new ArrayList<>();
                list.add(songModel);
                addSongToMyMusic(list);
            }
        });

        // Same conversion as the favourite button, but the single model goes to
        // addSongToCollection, which does its own wrapping when login is needed.
        img_add_to_playlist.setOnClickListener(v -> {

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
        });

        // Opens the detail screen with the playing song's media id as the "musicId" extra. The
        // button is shown only once the sheet is more than half expanded.
        img_song_detail.setOnClickListener(view -> {
            Intent intent = new Intent(context, MusicDetailScreen.class);
            intent.putExtra("musicId", String.valueOf(currentSong.getMediaId()));
            context.startActivity(intent);
        });

    }

    /**
     * Creates the API client, preferences and database helper used by the network and action
     * methods, then looks up every player view by id.
     */
    private void initWidgets() {
        context = this;
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        saveData = new SaveData(context);
        myDbHelper = new MyDbHelper(context);

        linearLayout = findViewById(R.id.linearLayout);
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

        img_song_detail = findViewById(R.id.img_song_detail);

        tv_song_title = findViewById(R.id.tv_song_title);
        tv_song_composer_name = findViewById(R.id.tv_song_composer_name);


        tv_song_name = findViewById(R.id.tv_song_name);
        loadingProgress = findViewById(R.id.loadingProgress);

        tv_artist_listed = findViewById(R.id.tv_artist_listed);
        loadingProgress_big = findViewById(R.id.loadingProgress_big);
        img_song = findViewById(R.id.img_song);

        tv_song_artist_name = findViewById(R.id.tv_song_artist_name);
        tv_skip_voice_over = findViewById(R.id.tv_skip_voice_over);

        strip_img_song_backward = findViewById(R.id.strip_img_song_backward);
        strip_img_song_playPause = findViewById(R.id.strip_img_song_playPause);
        strip_img_song_forward = findViewById(R.id.strip_img_song_forward);

        ll_collapsed2 = findViewById(R.id.ll_collapsed2);
        ll_collpased_view = findViewById(R.id.ll_collpased_view);
        img_add_to_favourite = findViewById(R.id.img_add_to_favourite);
        img_add_to_playlist = findViewById(R.id.img_add_to_playlist);


        // The sheet is attached to linearLayout and starts hidden and hideable, so nothing of the
        // player shows until onTrackSelected collapses it into view.
        bottomSheetBehavior = BottomSheetBehavior.from(linearLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setHideable(true);



    }

    /**
     * On the first selection the sheet moves from hidden to collapsed and hideable is turned off,
     * so it cannot be swiped away while a list is loaded. The steps then run in order: the list
     * and manager are rebuilt, the shuffle and repeat icons are synced, and the song at index
     * plays. index points into listOfSongs, which matches artistSongs item for item.
     */
    @Override
    public void onTrackSelected(ArrayList<SongModel> artistSongs, int index) {

        // Show bottom play pause controls
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            bottomSheetBehavior.setHideable(false);
        }

        // Show list of Songs
        configAudioStreamer(artistSongs);
        setupPlaylistUi();
        playSong(listOfSongs.get(index));

    }

    @Override
    public void onSongAddToMyMusic(ArrayList<SongModel> songModel) {
        addSongToMyMusic(songModel);
    }

    /**
     * A missing userId sends the user to LoginActivity with the songs and redirectionType 2, so
     * login can finish the action. Otherwise AddSongToMyMusicService receives the same list under
     * the same extra key.
     */
    private void addSongToMyMusic(ArrayList<SongModel> songModel) {

        if (saveData.getString("userId").isEmpty()) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("addSongToMyMusic", songModel);
            intent.putExtra("redirectionType", 2);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, AddSongToMyMusicService.class);
            intent.putExtra("addSongToMyMusic", songModel);
            startService(intent);
        }
    }

    @Override
    public void onSongAddToCollection(SongModel songModel) {
        addSongToCollection(songModel);
    }

    /**
     * Without a userId the single song is wrapped in a list and sent to login with redirectionType
     * 3. Otherwise AddNewCollectionScreen receives the bare SongModel under "selectedSongToPlay".
     */
    private void addSongToCollection(SongModel songModel) {

        if (saveData.getString("userId").isEmpty()) {
            ArrayList<SongModel> list = new ArrayList<>();
            list.add(songModel);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra("addSongToMyMusic", list);
            intent.putExtra("redirectionType", 3);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, AddNewCollectionScreen.class);
            intent.putExtra("selectedSongToPlay", songModel);
            startActivity(intent);
        }
    }

    /**
     * Shares plain text through the system chooser: the subject is the song title and the body is
     * a share link ending in the song id.
     */
    @Override
    public void onSongShare(SongModel songModel) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, songModel.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://share.musicapp.example/song?musicId=" + songModel.getId());
        System.out.println("Constants.SONG_SHARE_URL + songModel.getId() = https://share.musicapp.example/song?musicId=" + songModel.getId());
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_song_to)));
    }

    /**
     * Downloading is not offered from this screen, and a toast says so.
     */
    @Override
    public void onSongDownload(SongModel songModel) {
        new Utils().showToast(context, getResources().getString(R.string.song_not_available_download));
    }


    /**
     * Subscribes again after onStop so progress and state callbacks resume. The null check covers
     * a screen where no track was ever chosen.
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

    /**
     * Unsubscribes once more before destruction. Any exception is caught so that super.onDestroy
     * still runs.
     */
    @Override
    protected void onDestroy() {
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
     * Does nothing before the manager exists. Otherwise playback starts first and the UI is
     * updated for the same item.
     */
    private void playSong(MediaMetaData mediaMetaData) {
        if (streamingManager != null) {
            streamingManager.onPlay(mediaMetaData);
            showMediaInfo(mediaMetaData);
        }
    }

    /**
     * Tells the application to show the player on the home screen. currentSong is assigned before
     * the three display calls because setMaxTime reads the field rather than its argument.
     */
    private void showMediaInfo(MediaMetaData mediaMetaData) {
        MyApplication.getInstance().setShowPlayerOnHome(true);
        this.currentSong = mediaMetaData;
        showSongImage(currentSong);
        setMaxTime();
        showSongDetailInExpandedView(currentSong);
    }


    /**
     * With artwork, the image loads through Glide and the pager moves to the manager's current
     * index. If that differs from the shown page, the page listener fires onPageSelected and calls
     * playSong for that page. Without artwork a placeholder is shown and the pager is left alone.
     */
    private void showSongImage(MediaMetaData mediaMetaData) {
        if (mediaMetaData.getMediaArt() != null) {
            Glide.with(getApplicationContext()).load(mediaMetaData.getMediaArt()).into(img_song);
            musicViewPager.setCurrentItem(streamingManager.getCurrentIndex());
        } else {
            img_song.setImageResource(R.drawable.placeholder_song);
        }
    }

    /**
     * The seek bar maximum is set in milliseconds to match the manager's progress values. The
     * label is formatted in GMT so that a local time-zone offset is not added: 200000 ms gives
     * "00:03:20". A non-numeric duration is caught, and the previous maximum and label stay.
     */
    private void setMaxTime() {
        try {
            long milliseconds = calculateMiliseconds();
            songSeekbar.setMax((int) milliseconds);
            Date timeInDate = new Date(milliseconds);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String dateToStr = simpleDateFormat.format(timeInDate);
            tv_song_total_time.setText(dateToStr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Track seconds plus voice-over seconds, times 1000. Duration "185" with voice-over "15" gives
     * 200000. A null duration gives 0, and a null or empty voice-over counts as 0.
     */
    private long calculateMiliseconds() {
        return currentSong.getMediaDuration() != null ? (Integer.parseInt(currentSong.getMediaDuration()) + (currentSong.getVoiceOverTime() != null && !currentSong.getVoiceOverTime().isEmpty() ? Integer.parseInt(currentSong.getVoiceOverTime()) : 0)) * 1000 : 0;
    }

    /**
     * Fills both the expanded and the collapsed title and artist labels. setSelected(true) is what
     * lets the single-line marquee scroll.
     */
    private void showSongDetailInExpandedView(MediaMetaData currentSong) {
        tv_song_title.setText(currentSong.getMediaTitle());
        tv_song_composer_name.setText(currentSong.getMediaArtist());
        tv_song_composer_name.setSelected(true);
        tv_song_composer_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_song_composer_name.setSingleLine(true);

        tv_song_name.setText(currentSong.getMediaTitle());
        tv_song_artist_name.setText(currentSong.getMediaArtist());
        tv_song_artist_name.setSelected(true);
        tv_song_artist_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_song_artist_name.setSingleLine(true);
    }

    /********************************************** Media Control and Ui ***************************************************/

    private void configAudioStreamer(ArrayList<SongModel> artistSongs) {
        // The list is filled before it is handed to the adapter and the manager, since both keep
        // this same instance. Playing multiple songs lets next and previous move through it.
        createListOfSongs(artistSongs);
        setupViewPager(listOfSongs);
        streamingManager = AudioStreamingManager.getInstance(context);
        streamingManager.setPlayMultiple(true);
        streamingManager.setMediaList(listOfSongs);
        streamingManager.setShowPlayerNotification(true);
        if (streamingManager != null) {
            streamingManager.subscribesCallBack(this);
        }
    }

    /**
     * Maps each SongModel to a MediaMetaData in order. The id becomes a string, the composer
     * repeats the artist, and the album is a label with the position, such as "Media Album 2" for
     * the third song.
     */
    private void createListOfSongs(ArrayList<SongModel> artistSongs) {
        clearList();

        for (int i = 0; i < artistSongs.size(); i++) {
            SongModel songModel = artistSongs.get(i);
            MediaMetaData audio = new MediaMetaData();
            audio.setMediaId("" + songModel.getId());
            audio.setMediaUrl(songModel.getTrackUri());
            audio.setMediaTitle(songModel.getTitle());
            audio.setMediaArtist(songModel.getArtist());
            audio.setMediaAlbum("Media Album " + i);
            audio.setMediaComposer(songModel.getArtist());
            audio.setMediaDuration(songModel.getDuration());
            audio.setMediaArt(songModel.getImage());
            audio.setLyricsTime(songModel.getLyricsTime());
            audio.setVoiceOverTime(songModel.getVoiceOverTime());
            listOfSongs.add(audio);
        }
    }

    /**
     * Clears in place rather than replacing the list, so the references held by the manager and
     * the adapter stay valid.
     */
    private void clearList() {
        if (listOfSongs != null) {
            listOfSongs.clear();
        }
    }

    /**
     * A new adapter with one page per song is made on every selection, which replaces the previous
     * pages.
     */
    private void setupViewPager(ArrayList<MediaMetaData> artistSongs) {
        SingleSongSliderAdapter adapter = new SingleSongSliderAdapter(getSupportFragmentManager(), context, artistSongs);
        musicViewPager.setAdapter(adapter);
    }

    /**
     * Reads the manager's current shuffle and repeat flags so the local booleans and icons match
     * it: a full-colour icon means on, grey means off.
     */
    private void setupPlaylistUi() {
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

    private void initMediaControlListener() {
        // Tapping the collapsed strip toggles between collapsed and expanded, and brings a hidden
        // sheet back as collapsed.
        ll_collpased_view.setOnClickListener(v -> {
            switch (bottomSheetBehavior.getState()) {
                case BottomSheetBehavior.STATE_EXPANDED:
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    break;
                case BottomSheetBehavior.STATE_HIDDEN:
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
            }
        });


        // Flips the local flag first and then passes the new value to the manager, so the two stay
        // equal.
        imgBtnShuffleSong.setOnClickListener(view -> {
            isShuffleEnabled = !isShuffleEnabled;
            streamingManager.setShuffleEnabled(isShuffleEnabled);

            if (isShuffleEnabled) {
                imgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle);
            } else {
                imgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle_grey);
            }
        });

        // Same toggle pattern as shuffle, applied to repeat.
        imgBtnRepeatSong.setOnClickListener(view -> {
            isRepeatEnabled = !isRepeatEnabled;
            streamingManager.setRepeatEnabled(isRepeatEnabled);

            if (isRepeatEnabled) {
                imgBtnRepeatSong.setImageResource(R.drawable.icon_repeat);
            } else {
                imgBtnRepeatSong.setImageResource(R.drawable.icon_repeat_grey);
            }

        });

        // The end-of-list toast is checked before skipping, while getCurrentIndex still points at
        // the current song.
        strip_img_song_forward.setOnClickListener(view -> {
            showMessageIfNeededOnForward();
            streamingManager.onSkipToNext();
        });

        strip_img_song_backward.setOnClickListener(view -> {
            showMessageIfNeededOnBackward();
            streamingManager.onSkipToPrevious();
        });

        // Both play/pause buttons share one handler, so their icons change together.
        strip_img_song_playPause.setOnClickListener(this::playPauseEvent);
        imgBtnPlayPauseSong.setOnClickListener(this::playPauseEvent);


        // The expanded-view buttons also reset the time labels and seek bar before skipping, so
        // old times are not shown while the next song loads.
        imgBtnNextSong.setOnClickListener(view -> {
            resetTime();
            showMessageIfNeededOnForward();
            streamingManager.onSkipToNext();
        });

        imgBtnPreviousSong.setOnClickListener(view -> {
            resetTime();
            showMessageIfNeededOnBackward();
            streamingManager.onSkipToPrevious();
        });

        // Seeks only when the user lets go of the thumb. Progress is in milliseconds because
        // setMaxTime set the maximum that way, and scheduleSeekBarUpdate restarts the periodic
        // position reports.
        songSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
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


        // Swiping to another page plays that page's song, because pages and listOfSongs share
        // indices.
        musicViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                playSong(listOfSongs.get(i));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


    /**
     * Shows the skip label only while playback is still inside the voice-over. With voice-over
     * "15" the label shows at 12000 ms and hides from 15000 ms on. It is always hidden when there
     * is no song or voice-over time.
     */
    private void showOrHideSkipButtonForVoiceOver(int currentPosition) {

        if (currentSong == null || currentSong.getVoiceOverTime() == null || currentSong.getVoiceOverTime().isEmpty()) {
            tv_skip_voice_over.setVisibility(View.GONE);
            return;
        }

        long milliSec = calculateMilisec(currentSong.getVoiceOverTime());
        if (currentPosition < milliSec) {
            tv_skip_voice_over.setVisibility(View.VISIBLE);
        } else {
            tv_skip_voice_over.setVisibility(View.GONE);
        }
    }


    // Convert seconds to Millisec...
    private long calculateMilisec(String voiceOverTime) {
        // Seconds to milliseconds: "15" gives 15000, and a non-numeric string throws
        // NumberFormatException.
        return (Long.parseLong(voiceOverTime) * 1000);
    }


    /**
     * Chooses the action from the manager's real playing state. Resume calls onPlay with
     * currentSong, and the icons set here are set again by updatePlaybackState when the state
     * actually changes.
     */
    private void playPauseEvent(View view) {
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
     * Warns when the current index is the last one, for example index 2 of 3 songs. The skip
     * itself still goes ahead.
     */
    private void showMessageIfNeededOnForward() {
        if (listOfSongs != null && listOfSongs.size() > 1) {
            if ((listOfSongs.size() - 1) == streamingManager.getCurrentIndex()) {
                new Utils().showToast(context, getResources().getString(R.string.no_more_songs));
            }
        } else {
            if ((listOfSongs.size() - 1) == streamingManager.getCurrentIndex()) {
                new Utils().showToast(context, getResources().getString(R.string.no_more_songs));
            }
        }
    }

    /**
     * Warns on a non-empty list when the current song is the first. The previous-song call still
     * runs afterwards.
     */
    private void showMessageIfNeededOnBackward() {
        if (listOfSongs != null && listOfSongs.size() > 0) {
            if (streamingManager.getCurrentIndex() == 0) {
                new Utils().showToast(context, getResources().getString(R.string.no_backward));
            }
        }
    }

    /**
     * Puts the total label, the played label and the seek bar back to zero between tracks.
     */
    private void resetTime() {
        tv_song_total_time.setText("00:00:00");
        tv_song_played_time.setText("00:00");
        songSeekbar.setProgress(0);
    }

    // Played time label is updated on the UI thread
    private void setCurrentDuration(String currentPosition) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_song_played_time.setText(currentPosition);
            }
        });
    }

    private void updateSongDataInPlayListAdapter() {
    }


    // CurrentSessionCallback Interface Impl methods.... Audio State, Duration related

    @Override
    public void updatePlaybackState(int state) {
        // Turns each playback state into spinner visibility, play/pause icons and the play state
        // kept on currentSong.
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING: {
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
            }
            break;
            // While buffering, the spinners replace the play buttons. The strip button is only
            // made invisible, so the strip layout does not shift, and the song is marked
            // STATE_NONE until playback actually starts.
            case PlaybackStateCompat.STATE_BUFFERING: {
                Logger.e("Play STATE_BUFFERING");

                loadingProgress.setVisibility(View.VISIBLE);
                loadingProgress_big.setVisibility(View.VISIBLE);

                imgBtnPlayPauseSong.setVisibility(View.GONE);
                strip_img_song_playPause.setVisibility(View.INVISIBLE);

                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                    updateSongDataInPlayListAdapter();
                }
            }
            break;
            // Stopped and paused show the play icon, and differ only in the state stored on the
            // song.
            case PlaybackStateCompat.STATE_STOPPED: {
                Logger.e("Play STATE_STOPPED");

                imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
                strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);

                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                    updateSongDataInPlayListAdapter();
                }
            }
            break;
            case PlaybackStateCompat.STATE_NONE: {
                Logger.e("Play  STATE_NONE");
                currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
                updateSongDataInPlayListAdapter();
            }
            break;
            case PlaybackStateCompat.STATE_PAUSED: {
                Logger.e("Play  STATE_PAUSED");

                imgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
                strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);

                if (currentSong != null) {
                    currentSong.setPlayState(PlaybackStateCompat.STATE_PAUSED);
                    updateSongDataInPlayListAdapter();
                }
            }
            break;
        }
    }

    @Override
    public void playSongComplete() {
        // To show time to zero
        resetTime();
        System.out.println("play song complete has been called = ");
    }

    @Override
    public void currentSeekBarPosition(int progress) {
        System.out.println("progress = " + progress);
        songSeekbar.setProgress(progress);
        setCurrentDuration(DateUtils.formatElapsedTime(progress / 1000));
        showOrHideSkipButtonForVoiceOver(progress);
    }

    /**
     * Called when the manager itself changes track, as do playNext and playPrevious below, so the
     * artwork, total time and titles follow the new song.
     */
    @Override
    public void playCurrent(int indexP, MediaMetaData currentAudio) {
        System.out.println("playCurrent has been called = " + indexP);
        showMediaInfo(currentAudio);
        updateSongDataInPlayListAdapter();
    }

    @Override
    public void playNext(int indexP, MediaMetaData currentAudio) {
        System.out.println("playNext has been called = " + indexP);
        showMediaInfo(currentAudio);
        updateSongDataInPlayListAdapter();
    }

    @Override
    public void playPrevious(int indexP, MediaMetaData currentAudio) {
        System.out.println("playPrevious has been called = " + indexP);
        showMediaInfo(currentAudio);
        updateSongDataInPlayListAdapter();
    }

    /**
     * Jumps to the end of the voice-over, which sits at the start of the track time that
     * setMaxTime adds up. With voice-over "15" playback jumps to 15000 ms. Without a voice-over it
     * does nothing.
     */
    private void seekToEndOfVoiceOverPosition() {
        if (currentSong == null || currentSong.getVoiceOverTime() == null || currentSong.getVoiceOverTime().isEmpty()) {
            return;
        }

        long milliSec = calculateMilisec(currentSong.getVoiceOverTime());
        streamingManager.onSeekTo(milliSec);
    }


    /**
     * Checks for a connection before the request, and otherwise shows the app's no-internet
     * dialog.
     */
    @Override
    public void onCollectionAddToQueue(Collection collection) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            getPlaylistDetail(collection);
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * Shares a collection link ending in the collection id, with the collection title as the
     * subject.
     */
    @Override
    public void onCollectionShare(Collection collection) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, collection.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://share.musicapp.example/collection?playlistId=" + collection.getId());
        System.out.println("Constants.SONG_SHARE_URL + songModel.getId() = https://share.musicapp.example/song?musicId=" + collection.getId());
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_collection_to)));
    }




    /*************************************************************Add Song to queue********************************************************************************/

    private void getPlaylistDetail(Collection collection) {
        // Shows a progress dialog that both callbacks dismiss. Status 1 saves the returned songs
        // to the local database and reports success. An invalid-token flag starts a token refresh.
        // Any other status shows the server's message. A non-2xx response or a transport failure
        // shows a generic error toast.
        ProgressDialog dialog = Utils.showProgressDialog(context);
        Call<PlaylistResponseModel> call = apiClientInterface.getCollectionDetail(createPlaylisRequest(collection));
        call.enqueue(new retrofit2.Callback<PlaylistResponseModel>() {
            @Override
            public void onResponse(Call<PlaylistResponseModel> call, Response<PlaylistResponseModel> response) {
                Utils.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {

                    PlaylistResponseModel model = response.body();
                    if (model.getStatus() == 1) {

                        ArrayList<SongModel> artistSongs = model.getSongs();
                        myDbHelper.saveSongInLocalDb(artistSongs);

                        Toast.makeText(context, getResources().getString(R.string.added_to_queue_successfully), Toast.LENGTH_SHORT).show();

                    } else if (model.getInvalidToken() == 1) {
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, model.getStatusMessage());
                    }
                } else {
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<PlaylistResponseModel> call, Throwable t) {
                Utils.dismissProgressDialog(dialog);
                new Utils().showServerErrorToast(context);
            }
        });

    }

    /**
     * Builds the request from the collection id as a string, the device id, and the saved language
     * and userId. For a guest, userId is whatever SaveData returns for that key.
     */
    private PlaylistRequest createPlaylisRequest(Collection collection) {
        PlaylistRequest request = new PlaylistRequest();
        request.setId(String.valueOf(collection.getId()));
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        request.setUserId(saveData.getString("userId"));

        return request;

    }


    /**
     * Fragments read the date the calendar started on here.
     */
    public String getDate() {
        return currentDate;
    }

    /**
     * Stores a date string in the same format dateFormat produces.
     */
    public void setDate(String date) {
        this.currentDate = date;
    }
}
