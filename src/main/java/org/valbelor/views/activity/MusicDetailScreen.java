/*
 * Shows the metadata of one song, identified by a "musicId" intent extra or, when that is absent
 * or empty, by the "musicId" query parameter of the intent's data URI. onCreate binds the views,
 * attaches tap handlers and then calls checkMetaData. checkMetaData first asks the local database
 * for a stored record keyed by the music id and the selected language. If there is none, it calls
 * the detail API through Retrofit when a network is available, and otherwise shows the internet
 * dialog. Once musicDetailApiResponse holds a record, setupUI fills each row, or hides it when its
 * field is null or empty. Tapping the genre, subgenre, theme, subtheme, prahar, lyrics or keywords
 * row opens HomeActivity on its search screen with that row's value.
 */
package org.valbelor.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Date;
import java.util.TimeZone;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.requestModel.MusicDetailApiRequest;
import org.valbelor.models.responseModels.musicDetial.MusicDetailApiResponse;
import org.valbelor.models.responseModels.search.SuggestionModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;
import org.valbelor.views.adapter.MusicDetailArtistAdapter;
import org.valbelor.widgets.ScrollingTextView;

import retrofit2.Response;

/**
 * Detail screen whose state is the loaded record in musicDetailApiResponse. The views and helpers
 * are bound once in initWidgets and then read by the loader, the API callback and the click
 * listeners.
 */
public class MusicDetailScreen extends BaseActivity{
    private Context context;
    private MyDbHelper myDbHelper;
    private ApiClientInterface apiClientInterface;
    private RelativeLayout progressBar;
    private SaveData saveData;
    private TextView tv_close,tv_singer_label, tv_composer_label, tv_genre_label, tv_year_label,tv_playlist_title;
    private ScrollingTextView tv_composer;
    private TextView tv_genre, tv_year,tv_subgenre_label,tv_theme_label,tv_subgenre;
    private TextView tv_theme, tv_subtheme_label,tv_album_label,tv_duration_label,tv_prahar_for_listening_label;
    private TextView tv_track_number,tv_album, tv_time_for_listening_label, tv_language,tv_time_for_listening,tv_prahar_for_listening;
    private TextView tv_dialect,tv_copyright,tv_copyright_label,tv_dialect_label, tv_lyrics_label, tv_lyrics,tv_song_language_label;
    private TextView tv_keywords_label, tv_webportal_id_label, tv_remarks_label,tv_duration,tv_track_number_label;
    private TextView tv_remarks, tv_keywords,tv_sub_theme,tv_accompanying_artist, tv_accompanying_artist_label, tv_webportal;
    private ImageView img_playlist_cover;
    private MusicDetailArtistAdapter artistAdapter;
    private RecyclerView recyclerViewtArtist;
    /**
     * Starts empty and is replaced in initWidgets. It is used both as the database lookup key and
     * as the API request's music id.
     */
    private String musicId="";
    /**
     * Set either by checkMetaData from the database or by the API callback, and null until one of
     * them succeeds. setupUI and every row click listener read it.
     */
    private MusicDetailApiResponse musicDetailApiResponse;
    private LinearLayout ll_composer, ll_genre, ll_subgenre, ll_year, ll_theme,ll_prahar_for_listening,ll_song_language;
    private LinearLayout ll_lyrics, ll_album, ll_duration, ll_time_for_listening, ll_webportal_id,ll_track_no;
    private LinearLayout ll_keywords, ll_remarks,ll_accompanying_artist,ll_subtheme,ll_copyright,ll_dialect;
    /**
     * Shared streaming manager; openSearch reads its media list to decide whether the home screen
     * should show the player.
     */
    private AudioStreamingManager streamingManager;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_detail);
        initWidgets();
        initWidgetListener();
        checkMetaData();
    }

    /**
     * Uses the database record when one exists for this music id and the "selected_language"
     * value, so a hit needs no network call. On a miss the API path takes over and fills the
     * screen asynchronously.
     */
    private void checkMetaData() {
        musicDetailApiResponse = myDbHelper.getSongMetaData(musicId,saveData.getString("selected_language"));
        if (musicDetailApiResponse==null){
            // No request can be made offline, so the dialog is shown and the progress overlay is
            // hidden rather than left spinning.
            if (NetworkUtils.isNetworkAvailable(context)) {
                callMusicDetailApi();
            } else {
                NetworkUtils.showInternetDialog(context);
                showLoader(false);
            }
        }
        else {
            // A stored record is already complete, so the UI is built at once on the calling
            // thread.
            showLoader(false);
            setupUI();
        }
    }

    /**
     * Each filterable row passes the same field it displays to openSearch. setupUI hides rows
     * whose field is null or empty, so once the UI is built, only rows with a value can be tapped.
     */
    private void initWidgetListener() {
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_genre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(musicDetailApiResponse.getGenre());
            }
        });

        ll_subgenre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(musicDetailApiResponse.getSubgenre());
            }
        });

        ll_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The theme row searches by getThemeId, which is also the text setupUI places in
                // tv_theme.
                openSearch(musicDetailApiResponse.getThemeId());
            }
        });

        ll_subtheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(musicDetailApiResponse.getSubTheme());
            }
        });

        ll_prahar_for_listening.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(musicDetailApiResponse.getPrahalistening());
            }
        });

        ll_lyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(musicDetailApiResponse.getMusicLyrics());
            }
        });

        ll_keywords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(musicDetailApiResponse.getKeyword());
            }
        });
    }

    /**
     * Opens the search screen on HomeActivity with the tapped value as both keyword and title,
     * using suggestion type 0.
     */
    private void openSearch(String keyword){
        SuggestionModel model=new SuggestionModel();
        model.setType(0);
        model.setKeyword(keyword);
        model.setTitle(keyword);
        MyApplication.getInstance().setSuggestionModel(model);
        // The player flag is set only when the streaming manager holds a non-null, non-empty media
        // list, so HomeActivity shows the player only if something is queued.
        if (streamingManager.getMediaList()!=null && streamingManager.getMediaList().size()>0){
            MyApplication.getInstance().setShowPlayerOnHome(true);
        }
        Intent intent=new Intent(context,HomeActivity.class);
        // This extra tells HomeActivity to open its search fragment, which then reads the
        // suggestion stored on MyApplication just above.
        intent.putExtra("loadSearchFragment",true);
        startActivity(intent);
    }

    /**
     * The context is assigned before anything else because SaveData, MyDbHelper, the API client
     * and the streaming manager are all built from it.
     */
    private void initWidgets() {
        context = this;
        saveData = new SaveData(context);
        myDbHelper = new MyDbHelper(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        tv_close = findViewById(R.id.tv_close);
        img_playlist_cover = findViewById(R.id.img_playlist_cover);
        tv_playlist_title = findViewById(R.id.tv_playlist_title);
        tv_singer_label = findViewById(R.id.tv_singer_label);
        recyclerViewtArtist = findViewById(R.id.recyclerViewtArtist);
        tv_composer_label = findViewById(R.id.tv_composer_label);
        tv_composer = findViewById(R.id.tv_composer);
        tv_genre_label = findViewById(R.id.tv_genre_label);
        tv_genre = findViewById(R.id.tv_genre);
        tv_subgenre_label = findViewById(R.id.tv_subgenre_label);
        tv_subgenre = findViewById(R.id.tv_subgenre);
        tv_year_label = findViewById(R.id.tv_year_label);
        tv_year = findViewById(R.id.tv_year);
        tv_theme_label = findViewById(R.id.tv_theme_label);
        tv_theme = findViewById(R.id.tv_theme);
        progressBar = findViewById(R.id.progressBar);
        // Artists are laid out in one horizontal, non-reversed row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewtArtist.setLayoutManager(layoutManager);
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the view's existing paint flags and adds only the
        // underline.
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        ll_composer = findViewById(R.id.ll_composer);
        ll_genre = findViewById(R.id.ll_genre);
        ll_subgenre = findViewById(R.id.ll_subgenre);
        ll_year = findViewById(R.id.ll_year);
        ll_theme = findViewById(R.id.ll_theme);
        ll_subtheme = findViewById(R.id.ll_subtheme);
        tv_subtheme_label = findViewById(R.id.tv_subtheme_label);
        tv_sub_theme = findViewById(R.id.tv_sub_theme);
        ll_album = findViewById(R.id.ll_album);
        tv_album_label = findViewById(R.id.tv_album_label);
        tv_album = findViewById(R.id.tv_album);
        ll_duration = findViewById(R.id.ll_duration);
        tv_duration_label = findViewById(R.id.tv_duration_label);
        tv_duration = findViewById(R.id.tv_duration);
        ll_time_for_listening = findViewById(R.id.ll_time_for_listening);
        tv_time_for_listening_label = findViewById(R.id.tv_time_for_listening_label);
        tv_time_for_listening = findViewById(R.id.tv_time_for_listening);
        ll_prahar_for_listening = findViewById(R.id.ll_prahar_for_listening);
        tv_prahar_for_listening_label = findViewById(R.id.tv_prahar_for_listening_label);
        tv_prahar_for_listening = findViewById(R.id.tv_prahar_for_listening);
        ll_song_language = findViewById(R.id.ll_song_language);
        tv_song_language_label = findViewById(R.id.tv_song_language_label);
        tv_language = findViewById(R.id.tv_language);
        ll_copyright = findViewById(R.id.ll_copyright);
        tv_copyright_label = findViewById(R.id.tv_copyright_label);
        tv_copyright = findViewById(R.id.tv_copyright);
        ll_dialect = findViewById(R.id.ll_dialect);
        tv_dialect_label = findViewById(R.id.tv_dialect_label);
        tv_dialect = findViewById(R.id.tv_dialect);
        ll_lyrics = findViewById(R.id.ll_lyrics);
        tv_lyrics_label = findViewById(R.id.tv_lyrics_label);
        tv_lyrics = findViewById(R.id.tv_lyrics);
        ll_accompanying_artist = findViewById(R.id.ll_accompanying_artist);
        tv_accompanying_artist = findViewById(R.id.tv_accompanying_artist);
        tv_accompanying_artist_label = findViewById(R.id.tv_accompanying_artist_label);
        ll_track_no = findViewById(R.id.ll_track_no);
        tv_track_number_label = findViewById(R.id.tv_track_number_label);
        tv_track_number = findViewById(R.id.tv_track_number);
        ll_keywords = findViewById(R.id.ll_keywords);
        tv_keywords_label = findViewById(R.id.tv_keywords_label);
        tv_keywords = findViewById(R.id.tv_keywords);
        ll_webportal_id = findViewById(R.id.ll_webportal_id);
        tv_webportal_id_label = findViewById(R.id.tv_webportal_id_label);
        tv_webportal = findViewById(R.id.tv_webportal);
        ll_remarks = findViewById(R.id.ll_remarks);
        tv_remarks_label = findViewById(R.id.tv_remarks_label);
        tv_remarks = findViewById(R.id.tv_remarks);
        streamingManager=AudioStreamingManager.getInstance(context);
        // The extra is checked first. A null or empty value falls back to the data URI, for
        // example a link ending in "?musicId=42" yields "42".
        musicId=getIntent().getStringExtra("musicId");
        if (musicId==null || musicId.isEmpty()){
            musicId=getIntent().getData().getQueryParameter("musicId");
        }
    }

    /**
     * The loader stays visible from here until one of the two callbacks hides it. Retrofit's
     * enqueue runs off the main thread and, on Android, delivers both callbacks on the main
     * thread, so they may touch views directly.
     */
    private void callMusicDetailApi() {
        showLoader(true);
        MusicDetailApiRequest request = createMusicDetailApiRequest();
        retrofit2.Call<MusicDetailApiResponse> call = apiClientInterface.getMusicDetail(request);
        call.enqueue(new retrofit2.Callback<MusicDetailApiResponse>() {
            @Override
            public void onResponse(retrofit2.Call<MusicDetailApiResponse> call, Response<MusicDetailApiResponse> response) {
                showLoader(false);
                // A 2xx reply still carries an application status: 1 means the record is usable
                // and the UI is built. Otherwise, an invalid-token flag of 1 starts the token
                // refresh service, and any other status shows the server's own message.
                if (response.isSuccessful()) {
                    musicDetailApiResponse = response.body();
                    if (musicDetailApiResponse.getStatus()==1){
                        setupUI();
                    }
                    else {
                        if (musicDetailApiResponse.getInvalidToken()==1){
                            Utils.startTokenRefreshService(context);
                        }
                    else {
                            new Utils().showToast(context, musicDetailApiResponse.getStatusMessage());
                        }
                    }
                } else {
                    // A non-2xx HTTP reply gets the generic toast without reading the body.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<MusicDetailApiResponse> call, Throwable t) {
                // Reached on I/O failure or when the reply cannot be converted; the loader is
                // hidden and a server error toast is shown.
                showLoader(false);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Every value comes from the running app: the music id from the intent, the device id from
     * Utils, and the language code and user id from SaveData. The "selected_language" key is the
     * same one checkMetaData uses for the database lookup, so both sources are asked for the same
     * language.
     */
    private MusicDetailApiRequest createMusicDetailApiRequest() {
        MusicDetailApiRequest musicDetailApiRequest = new MusicDetailApiRequest();
        musicDetailApiRequest.setMusicId(musicId);
        musicDetailApiRequest.setDeviceId(new Utils().getDeviceId(context));
        musicDetailApiRequest.setLanguageCode(saveData.getString("selected_language"));
        musicDetailApiRequest.setUserId(saveData.getString("userId"));
        return musicDetailApiRequest;
    }

    /**
     * GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
     */
    private void showLoader(boolean show) {
        if (show)
            progressBar.setVisibility(View.VISIBLE);
        else
            progressBar.setVisibility(View.GONE);
    }


    /**
     * Each field follows one rule: a non-null, non-empty value is written into its text view, and
     * otherwise the whole row container is hidden. Rows are never made visible again here, so this
     * is meant to run once per loaded record.
     */
    private void setupUI() {
        // The adapter is attached only for a non-null, non-empty artist list; otherwise the
        // horizontal list stays without an adapter and shows nothing.
        if (musicDetailApiResponse.getArtist()!=null && musicDetailApiResponse.getArtist().size()!=0) {
            setupAdapter();
        }
        // Glide is given the application context. The same placeholder drawable covers both the
        // load in progress and a failed load, and a null image sets that drawable directly without
        // a request.
        if (musicDetailApiResponse.getImage()!=null){
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.icon_artist_placeholder);
            options.error(R.drawable.icon_artist_placeholder);
            Glide.with(getApplicationContext())
                    .load(musicDetailApiResponse.getImage())
                    .apply(options)
                    .into(img_playlist_cover);
        }
        else {
            img_playlist_cover.setImageResource(R.drawable.icon_artist_placeholder);
        }

        tv_playlist_title.setText(musicDetailApiResponse.getTitle());
        // A marquee only scrolls while the view is selected and single-line, so the title needs
        // these three calls together to scroll when it is too long.
        tv_playlist_title.setSelected(true);
        tv_playlist_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv_playlist_title.setSingleLine(true);
        if (musicDetailApiResponse.getComposer()!=null && !musicDetailApiResponse.getComposer().isEmpty()) {
            tv_composer.setText(musicDetailApiResponse.getComposer());
            // The composer uses ScrollingTextView, whose startScroll is called only after the text
            // is set.
            tv_composer.startScroll();
        }
        else {
            ll_composer.setVisibility(View.GONE);
        }
        if (musicDetailApiResponse.getAccompanyingArtist()!=null && !musicDetailApiResponse.getAccompanyingArtist().isEmpty()) {
            tv_accompanying_artist.setText(musicDetailApiResponse.getAccompanyingArtist());
        }
        else {
            ll_accompanying_artist.setVisibility(View.GONE);
        }
        if(musicDetailApiResponse.getGenre()!=null && !musicDetailApiResponse.getGenre().isEmpty()){
            tv_genre.setText(musicDetailApiResponse.getGenre());
        }
        else {
            ll_genre.setVisibility(View.GONE);
        }

        if(musicDetailApiResponse.getSubgenre()!=null && !musicDetailApiResponse.getSubgenre().isEmpty()){
            tv_subgenre.setText(musicDetailApiResponse.getSubgenre());
        }
        else {
            ll_subgenre.setVisibility(View.GONE);
        }

        if (musicDetailApiResponse.getMusicYear()!=null && !musicDetailApiResponse.getMusicYear().isEmpty()) {
            tv_year.setText(musicDetailApiResponse.getMusicYear());
        }
        else {
            ll_year.setVisibility(View.GONE);
        }

        if (musicDetailApiResponse.getThemeId()!=null && !musicDetailApiResponse.getThemeId().isEmpty()) {
            tv_theme.setText(musicDetailApiResponse.getThemeId());
        }
        else {
            ll_theme.setVisibility(View.GONE);
        }

        if(musicDetailApiResponse.getSubTheme()!=null && !musicDetailApiResponse.getSubTheme().isEmpty()){
            tv_sub_theme.setText(musicDetailApiResponse.getSubTheme());
        }
        else {
            ll_subtheme.setVisibility(View.GONE);
        }

        if (musicDetailApiResponse.getAlbum()!=null && !musicDetailApiResponse.getAlbum().isEmpty()) {
            tv_album.setText(musicDetailApiResponse.getAlbum());
        }
        else {
            ll_album.setVisibility(View.GONE);
        }

        if (musicDetailApiResponse.getDuration()!=null && !musicDetailApiResponse.getDuration().isEmpty()) {
            // The duration string must be a whole number of seconds, since Long.parseLong throws
            // on anything else. It is multiplied by 1000 to get milliseconds and formatted in GMT,
            // so the device time zone adds no offset. For example, "245" becomes 245000 ms, which
            // is "00:04:05". HH is the hour of the day, so the shown value is the duration modulo
            // 24 hours.
            Date date = new Date(Long.parseLong(musicDetailApiResponse.getDuration()) * 1000);
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String time = sdf.format(date);
            tv_duration.setText(time);
        }
        else {
            ll_duration.setVisibility(View.GONE);
        }

        if (musicDetailApiResponse.getTimelistening()!=null && !musicDetailApiResponse.getTimelistening().isEmpty()) {
            tv_time_for_listening.setText(musicDetailApiResponse.getTimelistening());
        }
        else {
            ll_time_for_listening.setVisibility(View.GONE);
        }

        if(musicDetailApiResponse.getPrahalistening()!=null && !musicDetailApiResponse.getPrahalistening().isEmpty()){
            tv_prahar_for_listening.setText(musicDetailApiResponse.getPrahalistening());
        }
        else {
            ll_prahar_for_listening.setVisibility(View.GONE);
        }

        if(musicDetailApiResponse.getLanguage()!=null && !musicDetailApiResponse.getLanguage().isEmpty()){
            tv_language.setText(musicDetailApiResponse.getLanguage());
        }
        else {
            ll_song_language.setVisibility(View.GONE);
        }

        if(musicDetailApiResponse.getMusicCopyright()!=null && !musicDetailApiResponse.getMusicCopyright().isEmpty()){
            tv_copyright.setText(musicDetailApiResponse.getMusicCopyright());
        }
        else {
            ll_copyright.setVisibility(View.GONE);
        }

        if(musicDetailApiResponse.getDialect()!=null && !musicDetailApiResponse.getDialect().isEmpty()){
            tv_dialect.setText(musicDetailApiResponse.getDialect());
        }
        else {
            ll_dialect.setVisibility(View.GONE);
        }

        if (musicDetailApiResponse.getMusicLyrics()!=null && !musicDetailApiResponse.getMusicLyrics().isEmpty()) {
            tv_lyrics.setText(musicDetailApiResponse.getMusicLyrics());
        }
        else {
            ll_lyrics.setVisibility(View.GONE);
        }

        // The track number row is hidden either way
        if(musicDetailApiResponse.getTrackNo()!=null && !musicDetailApiResponse.getTrackNo().isEmpty()){
            ll_track_no.setVisibility(View.GONE);
        }
        else {
            ll_track_no.setVisibility(View.GONE);
        }

        if(musicDetailApiResponse.getKeyword()!=null && !musicDetailApiResponse.getKeyword().isEmpty()){
            tv_keywords.setText(musicDetailApiResponse.getKeyword());
        }
        else {
            ll_keywords.setVisibility(View.GONE);
        }

        if(musicDetailApiResponse.getWebPortal()!=null && !musicDetailApiResponse.getWebPortal().isEmpty()){
            tv_webportal.setText(musicDetailApiResponse.getWebPortal());
        }
        else {
            ll_webportal_id.setVisibility(View.GONE);
        }

        if (musicDetailApiResponse.getMusicRemarks()!=null && !musicDetailApiResponse.getMusicRemarks().isEmpty()) {
            tv_remarks.setText(musicDetailApiResponse.getMusicRemarks());
        }
        else {
            ll_remarks.setVisibility(View.GONE);
        }

    }

    /**
     * Wraps the record's artist list in an adapter on the horizontal list; it is called from
     * setupUI only when that list is non-empty.
     */
    private void setupAdapter() {
        artistAdapter = new MusicDetailArtistAdapter(context, musicDetailApiResponse.getArtist());
        recyclerViewtArtist.setAdapter(artistAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
