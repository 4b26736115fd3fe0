/*
 * Runs the app's main screen: a four-tab bottom bar that swaps fragments, a collapsed player
 * strip, and a full player in a bottom-sheet dialog, all fed by the shared AudioStreamingManager.
 * Hosted fragments report taps through HomeScreenSongClickListener. Each tap becomes a
 * MediaMetaData queue in listOfSongs, which is handed to the manager and played, and the tapped
 * list is saved locally. The manager answers through CurrentSessionCallback, which redraws icons,
 * spinners, seek bar and times. Notifications, musicId deep links and a local playlist broadcast
 * can also start playback. Each loader names its back-stack entry with a tag constant, and the top
 * entry's name tells back presses and refreshes which screen is showing.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.commonInterfaces.HomeScreenSongClickListener;
import org.valbelor.database.MyDbHelper;
import org.valbelor.download.DownloadIntentService;
import org.valbelor.models.requestModel.MusicDetailApiRequest;
import org.valbelor.models.requestModel.PlaylistRequest;
import org.valbelor.models.responseModels.homeModels.collection.AdminCollection;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.musicDetial.MusicDetailApiResponse;
import org.valbelor.models.responseModels.playlist.PlaylistResponseModel;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.models.responseModels.search.SuggestionModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.music.CurrentSessionCallback;
import org.valbelor.music.MediaMetaData;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkChangeReceiver;
import org.valbelor.network.NetworkUtils;
import org.valbelor.services.AddSongToMyMusicService;
import org.valbelor.services.DeleteCollectionFromMyMusicService;
import org.valbelor.services.DeleteSongFromMyMusicService;
import org.valbelor.views.MyApplication;
import org.valbelor.views.fragment.home.AdminCollectionViewAllFragment;
import org.valbelor.views.fragment.home.HomeFragment;
import org.valbelor.views.fragment.home.RecentlyPlayedFragment;
import org.valbelor.views.fragment.home.ViewAllArtistFragment;
import org.valbelor.views.fragment.home.ViewAllCollectionFragment;
import org.valbelor.views.fragment.home.ViewAllRecentlyPlayedStationsFragment;
import org.valbelor.views.fragment.home.ViewAllRecommendedStationsFragment;
import org.valbelor.views.fragment.home.ViewAllSongsFragment;
import org.valbelor.views.fragment.library.NowPlayingFragment;
import org.valbelor.views.fragment.myMusic.LoginFragment;
import org.valbelor.views.fragment.myMusic.MyMusicMainFragment;
import org.valbelor.views.fragment.search.SearchFragment;
import org.valbelor.views.fragment.search.ViewAllSearchFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both the song-click listener used by the hosted fragments and the streaming manager's
 * session callback, so the activity sits between the on-screen lists and playback.
 */
public class HomeActivity extends BaseActivity implements HomeScreenSongClickListener, CurrentSessionCallback
{
   /**
    * Set to this activity in initWidgets. Every helper below that needs a Context is created after
    * that, so initWidgets has to run first in onCreate.
    */
   private Context context;
   private AHBottomNavigation bottomNavigation;
   /**
    * The tag constants serve as both fragment tags and back-stack entry names. They must stay
    * compile-time constants (final, initialised with a literal), because onBackPressed uses them
    * as switch case labels.
    */
   private final String TAG_FRAGMENT_VIEW_ALL_SONGS = "viewAllSongs";
   private static final String TAG_FRAGMENT_VIEW_ALL_ADMIN_COLLECTION = "viewAllAdminCollection";
   private final String TAG_FRAGMENT_VIEW_ALL_SEARCH_SONG = "viewAllSearchSong";
   private final String TAG_FRAGMENT_VIEW_ALL_RECENT_STATIONS = "recentlyPlayedStations";
   private final String TAG_FRAGMENT_VIEW_ALL_STATIONS = "recommendedStations";
   private final String TAG_FRAGMENT_MUSIC_TAB = "userMusic";
   private final String TAG_FRAGMENT_LOGIN = "loginFragment";
   private final String TAG_FRAGMENT_HOME = "HomeFragment";
   private final String TAG_FRAGMENT_RECENTLY_PLAYED = "recentlyPlayedFragment";
   private final String TAG_FRAGMENT_VIEW_ALL_COLLECTION = "viewAllCollection";
   private final String TAG_FRAGMENT_VIEW_ALL_ARTIST = "viewAllArtist";
   private final String TAG_FRAGMENT_USER_LIBRARY = "library";
   private final String TAG_FRAGMENT_USER_SEARCH = "search";
   /**
    * Views of the collapsed strip, bound once from the activity layout in initWidgets.
    */
   LinearLayout ll_collpased_view, ll_song_strip;
   /**
    * These two belong to the full-player sheet and are reassigned every time displayFullPlayerView
    * inflates a new sheet.
    */
   LinearLayout ll_song_detail, ll_close_player;
   /**
    * Names starting with player belong to the sheet and are rebound on each inflation.
    * tv_song_title and tv_song_composer_name belong to the strip and are bound once.
    */
   TextView tv_song_title, tv_song_composer_name, playertv_song_total_time, playertv_song_played_time, playertv_song_name, playertv_song_artist_name;
   TextView player_tv_skip_voice_over;
   SeekBar playersongSeekbar;
   ImageButton playerimgBtnPreviousSong, playerimgBtnPlayPauseSong, playerimgBtnNextSong;
   ImageView playerimgBtnShuffleSong, playerimgBtnRepeatSong;
   ImageView img_song, strip_img_song_backward, strip_img_song_playPause, strip_img_song_forward, img_header, img_song_detail;
   ImageView img_add_to_favourite, img_add_to_playlist;
   Button btn_go_to_lyrics;
   CardView card_go_to_lyrics;
   /**
    * loadingProgress sits on the strip and loadingProgress_big on the sheet. The playback-state
    * handlers toggle them together.
    */
   ProgressBar loadingProgress, loadingProgress_big;
   /**
    * Null until configAudioStreamer or processHomePlayer obtains the manager. onStart, playSong,
    * processHomePlayer and updatePlayPauseIcons check for null before using it.
    */
   AudioStreamingManager streamingManager;
   /**
    * The current queue. The create...ListOfSongs builders and startHomePlayer rebuild it,
    * configAudioStreamer passes it to setMediaList, and the position handed to each click handler
    * indexes into it.
    */
   private ArrayList<MediaMetaData> listOfSongs = new ArrayList<>();
   BottomSheetDialog mBottomSheetDialog = null;
   /**
    * The song shown on the strip and sheet. showMediaInfo sets it, and resume, total time, lyrics,
    * favourites and voice-over handling read it.
    */
   private MediaMetaData currentSong;
   /**
    * Local copies of the manager's shuffle and repeat flags. They are reloaded from the manager
    * when the sheet opens and flipped by the sheet's buttons.
    */
   private boolean isRepeatEnabled = false, isShuffleEnabled = false;
   private SaveData saveData;
   private ApiClientInterface apiClientInterface;
   private MyDbHelper myDbHelper;
   private MyApplication myApplication;
   /**
    * Read from the launch intent's loadSearchFragment extra in initWidgets. onCreate consumes it
    * once to open the search tab instead of home.
    */
   private boolean isSearchFragmentToBeLoaded = false;
   /**
    * The SongModel list the current queue was built from. The builders store the caller's list
    * object here rather than a copy.
    */
   ArrayList<SongModel> pagerSongList = new ArrayList<>();
   /**
    * Registered for connectivity broadcasts in onResume and unregistered in onStop.
    */
   NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();
   
   @Override
   protected void onNewIntent(Intent intent)
   {
      super.onNewIntent(intent);
      
      // setIntent replaces the stored intent. processNotificationData reads getIntent, so without
      // this it would see the intent that created the activity instead of the new extras or
      // deep-link URI.
      setIntent(intent);
      
      Log.e("Notification", "On New intent has been triggered for Notification");
      processNotificationData();
   }
   
   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_home);
      
      // Sets context, SaveData, the API client, the database helper and the application reference,
      // all of which the later steps use.
      initWidgets();
      
      // Inflates the sheet without showing it, which binds the player* views. Playback callbacks
      // and setMaxTime write to those views, so this must happen before any song can play.
      displayFullPlayerView(false);
      
      // Tab and strip listeners are attached before setupBottomView adds the tab items.
      initWidgetListener();
      
      setupBottomView();
      
      // Search (when the launch intent asked for it) or home becomes the first fragment and the
      // first back-stack entry.
      if (isSearchFragmentToBeLoaded)
      {
         isSearchFragmentToBeLoaded = false;
         loadSearchFragment();
         bottomNavigation.setCurrentItem(3);
      } else
      {
         loadHomeFragment();
      }
      
      // The strip buttons' listeners call streamingManager, which is assigned only once something
      // has been queued.
      initMediaControlListener();
      
      // Registers for the local playlistPlayStarted broadcast; onDestroy removes the receiver.
      registerReceiver();
      
      //check if the new Intent has been received or not
      processNotificationData();
   }
   
   /**
    * Starts playback from the current intent. A serialized SongModel under notificationSongData
    * takes priority. Otherwise, a data URI whose musicId query parameter is non-empty triggers a
    * detail request; for example musicId=42 calls initiateMusicDetailApi("42"). If neither is
    * present, nothing happens.
    */
   private void processNotificationData()
   {
      SongModel songModel = (SongModel) getIntent().getSerializableExtra("notificationSongData");
      
      System.out.println("songModel = " + songModel);
      
      if (songModel != null)
      {
         // Sets the application flag so the onResume that follows runs processHomePlayer, which
         // rebuilds the strip from the manager's list.
         myApplication.setShowPlayerOnHome(true);
         
         // A one-item list lets the shared queue builder, which also copies voice-over time, be
         // reused. Index 0 is then the only song.
         ArrayList<SongModel> songModelArrayList = new ArrayList<>();
         songModelArrayList.add(songModel);
         
         createRecentlyPlayedListOfSongs(songModelArrayList);
         
         // Hands the queue to the manager and subscribes this activity before the song is played.
         configAudioStreamer();
         
         showSongControls();
         
         playSong(listOfSongs.get(0));
         
         // Like a list tap, the song is stored in the local database after playback starts.
         myDbHelper.saveSongInLocalDb(songModelArrayList);
         
      } else
      {
         //this is for the deep linking
         Uri uri = getIntent().getData();
         if (uri != null)
         {
            String musicId = uri.getQueryParameter("musicId");
            if (musicId != null && !musicId.isEmpty())
            {
               initiateMusicDetailApi(musicId);
            }
         }
      }
   }
   
   /**
    * Checks connectivity first. When offline, the internet dialog is shown and no request is sent.
    */
   private void initiateMusicDetailApi(String musicId)
   {
      if (NetworkUtils.isNetworkAvailable(context))
      {
         callMusicDetailApi(musicId);
      }
      else
      {
         NetworkUtils.showInternetDialog(context);
      }
   }
   
   /**
    * Shows a progress dialog and sends the detail request asynchronously. On status 1, the
    * response becomes a SongModel that is played exactly as a notification song would be. Both
    * callbacks dismiss the dialog as their first step, so it is closed however the request ends.
    */
   private void callMusicDetailApi(String musicId)
   {
      ProgressDialog progressDialog = Utils.showProgressDialog(context);
      MusicDetailApiRequest musicDetailApiRequest = createMusicDetailApiRequest(musicId);
      apiClientInterface.getMusicDetail(musicDetailApiRequest).enqueue(new Callback<MusicDetailApiResponse>()
      {
         @Override
         public void onResponse(Call<MusicDetailApiResponse> call, Response<MusicDetailApiResponse> response)
         {
            Utils.dismissProgressDialog(progressDialog);
            if(response.isSuccessful())
            {
               MusicDetailApiResponse musicDetailApiResponse= response.body();
               // Status 1 means success. Otherwise, invalidToken 1 starts the token refresh
               // service, and any other failure shows the server's statusMessage.
               if(musicDetailApiResponse.getStatus()==1)
               {
                  SongModel songModel= new SongModel();
                  songModel.setId(musicDetailApiResponse.getId());
                  
                  String artist= "";
                  // Artist titles are joined with no separator, so artists "A" and "B" give "AB".
                  // An empty artist list leaves the empty string.
                  for (int i = 0; i <musicDetailApiResponse.getArtist().size(); i++)
                  {
                     artist = artist + musicDetailApiResponse.getArtist().get(i).getTitle();
                  }
                  
                  songModel.setArtist(artist);
                  songModel.setDuration(musicDetailApiResponse.getDuration());
                  songModel.setImage(musicDetailApiResponse.getImage());
                  songModel.setTitle(musicDetailApiResponse.getTitle());
                  songModel.setTrackUri(musicDetailApiResponse.getTrackUri());
   
                  // Plays through the same sequence as processNotificationData: set the
                  // home-player flag, build the queue, configure the manager, show the strip, play
                  // index 0, then save.
                  myApplication.setShowPlayerOnHome(true);
   
                  ArrayList<SongModel> songModelArrayList = new ArrayList<>();
                  songModelArrayList.add(songModel);
   
                  createRecentlyPlayedListOfSongs(songModelArrayList);
   
                  configAudioStreamer();
   
                  showSongControls();
   
                  playSong(listOfSongs.get(0));
   
                  myDbHelper.saveSongInLocalDb(songModelArrayList);
               }
               else
               {
                  if (musicDetailApiResponse.getInvalidToken() == 1)
                  {
                     //Refresh Token Api
                     Utils.startTokenRefreshService(context);
                  } else
                  {
                     new Utils().showToast(context, musicDetailApiResponse.getStatusMessage());
                  }
               }
            }
            else
            {
               // Non-2xx HTTP responses get the generic toast. Transport failures in onFailure get
               // the server-error toast instead.
               new Utils().showToast(context);
            }
         }
   
         @Override
         public void onFailure(Call<MusicDetailApiResponse> call, Throwable t)
         {
            Utils.dismissProgressDialog(progressDialog);
            new Utils().showServerErrorToast(context);
         }
      });
   }
   
   /**
    * Builds the request from the music id, the device id and the stored selected_language and
    * userId. userId is sent as stored, which is empty when nobody is logged in (the same test
    * loadMyMusicFragment uses).
    */
   private MusicDetailApiRequest createMusicDetailApiRequest(String musicId)
   {
      MusicDetailApiRequest musicDetailApiRequest = new MusicDetailApiRequest();
      musicDetailApiRequest.setMusicId(musicId);
      musicDetailApiRequest.setDeviceId(new Utils().getDeviceId(context));
      musicDetailApiRequest.setLanguageCode(saveData.getString("selected_language"));
      musicDetailApiRequest.setUserId(saveData.getString("userId"));
      
      return  musicDetailApiRequest;
   }
   
   private void registerReceiver()
   {
      // Only broadcasts sent through LocalBroadcastManager inside this app process reach the
      // receiver.
      LocalBroadcastManager.getInstance(context).registerReceiver(playlistPlayReceiver, new IntentFilter("playlistPlayStarted"));
   }
   
   private void initWidgetListener()
   {
      // Tab positions follow the order items are added in setupBottomView: 0 home, 1 my music, 2
      // recents, 3 search. Tabs 0 to 2 load only when switching to them, so tapping the tab
      // already shown does nothing. Search is rebuilt on every tap.
      bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener()
      {
         @Override
         public boolean onTabSelected(int position, boolean wasSelected)
         {
            switch (position)
            {
               case 0:
                  if (!wasSelected)
                     loadHomeFragment();
                  break;
               
               case 1:
                  if (!wasSelected)
                     loadMyMusicFragment();
                  break;
               
               case 2:
                  if (!wasSelected)
                     loadLibraryFragment();
                  break;
               
               case 3:
                  loadSearchFragment();
                  break;
            }
            
            // Returning true lets the bar mark the tapped tab as selected.
            return true;
            
         }
      });
      
      // Tapping the strip inflates a fresh sheet, shows it and syncs it with the current playback.
      ll_song_strip.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            displayFullPlayerView(true);
         }
      });
      
   }
   
   /**
    * Binds the strip views and creates the shared helpers. The intent's loadSearchFragment flag is
    * read here so onCreate can choose the first tab.
    */
   private void initWidgets()
   {
      context = this;
      saveData = new SaveData(context);
      bottomNavigation = findViewById(R.id.bottom_navigation);
      ll_collpased_view = findViewById(R.id.ll_collpased_view);
      img_song = findViewById(R.id.img_song);
      tv_song_title = findViewById(R.id.tv_song_title);
      tv_song_composer_name = findViewById(R.id.tv_song_composer_name);
      strip_img_song_backward = findViewById(R.id.strip_img_song_backward);
      strip_img_song_playPause = findViewById(R.id.strip_img_song_playPause);
      strip_img_song_forward = findViewById(R.id.strip_img_song_forward);
      loadingProgress = findViewById(R.id.loadingProgress);
      ll_song_strip = findViewById(R.id.ll_song_strip);
      apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
      myDbHelper = new MyDbHelper(context);
      myApplication = MyApplication.getInstance();
      
      isSearchFragmentToBeLoaded = getIntent().getBooleanExtra("loadSearchFragment", false);
      
   }
   
   /**
    * The addItem order fixes the indices used by the tab listener, onBackPressed,
    * setSearchTabSelected and showNotificationOnNotificationTab.
    */
   private void setupBottomView()
   {
      // Create items
      AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.home_title, R.drawable.tab_home, R.color.tab_selected_color);
      AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.my_music, R.drawable.tab_my_music, R.color.tab_selected_color);
      AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.recents, R.drawable.tab_recents, R.color.tab_selected_color);
      AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.search, R.drawable.icon_search, R.color.tab_selected_color);
      
// Add items
      bottomNavigation.addItem(item1);
      bottomNavigation.addItem(item2);
      bottomNavigation.addItem(item3);
      bottomNavigation.addItem(item4);
      
      bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
      bottomNavigation.setColored(false);
      bottomNavigation.setBehaviorTranslationEnabled(false);
      bottomNavigation.setCurrentItem(0);
      
      // Colour of the badge shown by default. showNotificationOnNotificationTab overrides it with
      // the selected-tab colour.
      bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));
   }
   
   /**
    * Puts a badge with the given text on position 2, the recents tab, using the selected-tab
    * colour as background and white text.
    */
   public void showNotificationOnNotificationTab(String notificationCount)
   {
// Or set notification at any position
      AHNotification notification = new AHNotification.Builder()
              .setText(notificationCount)
              .setBackgroundColor(ContextCompat.getColor(context, R.color.tab_selected_color))
              .setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
              .build();
      bottomNavigation.setNotification(notification, 2);
      
   }
   
   
   /**
    * Resets the search text and suggestion held in MyApplication, then replaces the container. The
    * back-stack entry is named with the home tag, which onBackPressed maps to tab 0.
    */
   private void loadHomeFragment()
   {
      myApplication.setSearchedItem("");
      myApplication.setSuggestionModel(new SuggestionModel());
      HomeFragment homeFragment = new HomeFragment();
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.frame_container, homeFragment, TAG_FRAGMENT_HOME)
              .addToBackStack(TAG_FRAGMENT_HOME)
              .commit();
   }
   
   /**
    * With no stored userId, the tab shows LoginFragment (isFromLogin false, redirectionType 1)
    * instead of MyMusicMainFragment. onBackPressed maps both entries back to tab 1.
    */
   private void loadMyMusicFragment()
   {
      myApplication.setSearchedItem("");
      myApplication.setSuggestionModel(new SuggestionModel());
      if (saveData.getString("userId").isEmpty())
      {
         Bundle data = new Bundle();
         data.putBoolean("isFromLogin", false);
         data.putInt("redirectionType", 1);
         
         LoginFragment loginFragment = new LoginFragment();
         loginFragment.setArguments(data);
         getSupportFragmentManager().beginTransaction()
                 .replace(R.id.frame_container, loginFragment, TAG_FRAGMENT_LOGIN)
                 .addToBackStack(TAG_FRAGMENT_LOGIN)
                 .commit();
      } else
      {
         MyMusicMainFragment musicFragment = new MyMusicMainFragment();
         getSupportFragmentManager().beginTransaction()
                 .replace(R.id.frame_container, musicFragment, TAG_FRAGMENT_MUSIC_TAB)
                 .addToBackStack(TAG_FRAGMENT_MUSIC_TAB)
                 .commit();
      }
   }
   
   /**
    * The recents tab shows NowPlayingFragment under the library tag. onBackPressed maps that tag
    * to tab 2, and updateAppropriateFragment refreshes it through updateUserLibraryFragment.
    */
   private void loadLibraryFragment()
   {
      myApplication.setSearchedItem("");
      myApplication.setSuggestionModel(new SuggestionModel());
      NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.frame_container, nowPlayingFragment, TAG_FRAGMENT_USER_LIBRARY)
              .addToBackStack(TAG_FRAGMENT_USER_LIBRARY)
              .commit();
   }
   
   /**
    * setCurrentItem without a false flag fires the tab listener, and its case 3 loads a new
    * SearchFragment.
    */
   public void setSearchTabSelected()
   {
      bottomNavigation.setCurrentItem(3);
   }
   
   /**
    * Loads the my-music content directly, without moving the tab highlight.
    */
   public void setMusicTabSelected()
   {
      loadMyMusicFragment();
   }
   
   /**
    * Unlike the other tab loaders, this leaves the search text and suggestion in MyApplication as
    * they are.
    */
   public void loadSearchFragment()
   {
      SearchFragment searchFragment = new SearchFragment();
      getSupportFragmentManager().beginTransaction()
              .replace(R.id.frame_container, searchFragment, TAG_FRAGMENT_USER_SEARCH)
              .addToBackStack(TAG_FRAGMENT_USER_SEARCH)
              .commit();
   }
   
   
   /**
    * The view-all loaders pass the caller's label as nextScreenLabel. Each pushes a back-stack
    * entry named with its own tag constant.
    */
   public void loadRecentlyPlayedFragment(String screenLabel)
   {
      RecentlyPlayedFragment recentlyPlayedFragment = new RecentlyPlayedFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("nextScreenLabel", screenLabel);
      
      recentlyPlayedFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, recentlyPlayedFragment, TAG_FRAGMENT_RECENTLY_PLAYED)
              .addToBackStack(TAG_FRAGMENT_RECENTLY_PLAYED)
              .commit();
   }
   
   /**
    * Sends the tab id under the key type, plus searchType and searchKeyword. onBackPressed maps
    * this entry to tab 3.
    */
   public void loadViewAllSearchSong(String screenLabel, String tabId,String searchKeyword,
                                     String searchType)
   {
      ViewAllSearchFragment viewAllSearchFragment = new ViewAllSearchFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("nextScreenLabel", screenLabel);
      data.putString("searchType", searchType);
      data.putString("type", tabId);
      data.putString("searchType", searchType);
      data.putString("searchKeyword", searchKeyword);
      
      viewAllSearchFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, viewAllSearchFragment, TAG_FRAGMENT_VIEW_ALL_SEARCH_SONG)
              .addToBackStack(TAG_FRAGMENT_VIEW_ALL_SEARCH_SONG)
              .commit();
   }
   
   /**
    * Passes tabId alongside the label. onBackPressed maps this entry to tab 0.
    */
   public void loadViewAllCollectionFragment(String screenLabel, String tabId)
   {
      ViewAllCollectionFragment viewAllCollectionFragment = new ViewAllCollectionFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("nextScreenLabel", screenLabel);
      data.putString("tabId", tabId);
      viewAllCollectionFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, viewAllCollectionFragment, TAG_FRAGMENT_VIEW_ALL_COLLECTION)
              .addToBackStack(TAG_FRAGMENT_VIEW_ALL_COLLECTION)
              .commit();
   }
   
   /**
    * Same arguments as the collection screen. onBackPressed maps the entry to tab 0, and
    * updateAppropriateFragment refreshes it through updateViewAllSongFragment.
    */
   public void loadViewAllSongFragment(String screenLabel, String tabId)
   {
      ViewAllSongsFragment viewAllSongsFragment = new ViewAllSongsFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("nextScreenLabel", screenLabel);
      data.putString("tabId", tabId);
      viewAllSongsFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, viewAllSongsFragment, TAG_FRAGMENT_VIEW_ALL_SONGS)
              .addToBackStack(TAG_FRAGMENT_VIEW_ALL_SONGS)
              .commit();
   }
   
   /**
    * Only the label is passed. onBackPressed maps this entry to tab 0.
    */
   public void loadViewAllRecentlyPlayedStationsFragment(String screenLabel)
   {
      ViewAllRecentlyPlayedStationsFragment recentlyPlayedStationsFragment = new ViewAllRecentlyPlayedStationsFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("nextScreenLabel", screenLabel);
      recentlyPlayedStationsFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, recentlyPlayedStationsFragment, TAG_FRAGMENT_VIEW_ALL_RECENT_STATIONS)
              .addToBackStack(TAG_FRAGMENT_VIEW_ALL_RECENT_STATIONS)
              .commit();
   }
   
   /**
    * Only the label is passed. onBackPressed maps this entry to tab 0.
    */
   public void loadViewAllRecommenedeStationsFragment(String screenLabel)
   {
      ViewAllRecommendedStationsFragment recommendedStationsFragment = new ViewAllRecommendedStationsFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("nextScreenLabel", screenLabel);
      recommendedStationsFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, recommendedStationsFragment, TAG_FRAGMENT_VIEW_ALL_STATIONS)
              .addToBackStack(TAG_FRAGMENT_VIEW_ALL_STATIONS)
              .commit();
   }
   
   /**
    * Passes myMusic false with the label.
    */
   public void loadViewAllArtistFragment(String screenLabel)
   {
      ViewAllArtistFragment viewAllArtistFragment = new ViewAllArtistFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("nextScreenLabel", screenLabel);
      data.putBoolean("myMusic", false);
      viewAllArtistFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, viewAllArtistFragment, TAG_FRAGMENT_VIEW_ALL_ARTIST)
              .addToBackStack(TAG_FRAGMENT_VIEW_ALL_COLLECTION)
              .commit();
   }
   
   
   /**
    * super pops the top back-stack entry first, so the tag read afterwards belongs to the screen
    * now showing. Example: with only the home entry left, the pop leaves zero entries,
    * getActiveFragmentTAG returns null and the activity finishes.
    */
   @Override
   public void onBackPressed()
   {
      super.onBackPressed();
      
      String fragmentTAG = getActiveFragmentTAG();
      
      if (fragmentTAG == null)
      {
         supportFinishAfterTransition();
         return;
      }
      switch (fragmentTAG)
      {
         case TAG_FRAGMENT_VIEW_ALL_SONGS:
         case TAG_FRAGMENT_VIEW_ALL_STATIONS:
         case TAG_FRAGMENT_VIEW_ALL_RECENT_STATIONS:
         case TAG_FRAGMENT_HOME:
         case TAG_FRAGMENT_RECENTLY_PLAYED:
         case TAG_FRAGMENT_VIEW_ALL_COLLECTION:
            // The false flag moves the highlight without firing the tab listener, so the fragment
            // the pop restored is not replaced by a new one. The admin-collection tag has no case,
            // so returning to that screen leaves the highlight unchanged.
            bottomNavigation.setCurrentItem(0, false);
            break;
         
         case TAG_FRAGMENT_LOGIN:
         case TAG_FRAGMENT_MUSIC_TAB:
            bottomNavigation.setCurrentItem(1, false);
            break;
         
         case TAG_FRAGMENT_USER_LIBRARY:
            bottomNavigation.setCurrentItem(2, false);
            break;
         
         case TAG_FRAGMENT_VIEW_ALL_SEARCH_SONG:
         case TAG_FRAGMENT_USER_SEARCH:
            bottomNavigation.setCurrentItem(3, false);
            break;
      }
   }
   
   //=========================================================================
   // configuring of the audio player
   //=========================================================================
   private void configAudioStreamer()
   {
      // Gets the shared manager, enables multi-item playback, hands it the freshly built
      // listOfSongs and turns on its player notification.
      streamingManager = AudioStreamingManager.getInstance(context);
      
      // Play multiple audio
      streamingManager.setPlayMultiple(true);
      
      streamingManager.setMediaList(listOfSongs);
      
      streamingManager.setShowPlayerNotification(true);
      
      // onStart is called directly so that this activity subscribes as the manager's callback now.
      // The lifecycle onStart may have run while streamingManager was still null and skipped the
      // subscription.
      onStart();
   }
   
   private void initMediaControlListener()
   {
      // Strip buttons. All three refresh the visible fragment's playing marker. Forward and
      // play/pause also put placeholder times on the sheet until the next position callback.
      strip_img_song_backward.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            streamingManager.onSkipToPrevious();
            updateAppropriateFragment();
         }
      });
      strip_img_song_forward.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            streamingManager.onSkipToNext();
            updateAppropriateFragment();
            resetTime();
         }
      });
      strip_img_song_playPause.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            playPauseEvent(view);
            updateAppropriateFragment();
            resetTime();
         }
      });
   }
   
   /**
    * Decides by the manager's isPlaying: it either pauses, or resumes with currentSong. Both the
    * sheet and strip icons are swapped at once rather than waiting for updatePlaybackState.
    */
   private void playPauseEvent(View view)
   {
      if (streamingManager.isPlaying())
      {
         streamingManager.onPause();
         playerimgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
         strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
      } else
      {
         streamingManager.onPlay(currentSong);
         playerimgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_pause);
         strip_img_song_playPause.setImageResource(R.drawable.icon_song_pause_grey);
      }
   }
   
   /**
    * The three builders convert SongModel to MediaMetaData the same way: the numeric id becomes
    * text (id 7 gives "7"), the artist fills both artist and composer, and the album is a fixed
    * label. Only createRecentlyPlayedListOfSongs also copies voice-over time, so only its queues
    * add voice-over to the total and show the skip button.
    */
   private void createTrendingListOfSongs(ArrayList<SongModel> trendingList)
   {
      //Ensure to clear List
      clearList();
      
      // listOfSongs was just cleared, so songs from the previous queue do not stay ahead of the
      // new ones.
      pagerSongList = trendingList;
      
      for (int i = 0; i < pagerSongList.size(); i++)
      {
         SongModel sampleSongModel = pagerSongList.get(i);
         MediaMetaData data = new MediaMetaData();
         data.setMediaId(sampleSongModel.getId() + "");
         data.setMediaUrl(sampleSongModel.getTrackUri());
         data.setMediaTitle(sampleSongModel.getTitle());
         data.setMediaArtist(sampleSongModel.getArtist());
         data.setMediaAlbum("Media Album " + "");
         data.setMediaComposer(sampleSongModel.getArtist());
         data.setMediaDuration(sampleSongModel.getDuration());
         data.setMediaArt(sampleSongModel.getImage());
         data.setLyricsTime(sampleSongModel.getLyricsTime());
         
         listOfSongs.add(data);
         
      }
   }
   
   private void createRecentlyPlayedListOfSongs(ArrayList<SongModel> recentlyPlayedList)
   {
      //Ensure to clear List
      clearList();
      
      pagerSongList = recentlyPlayedList;
      
      for (int i = 0; i < pagerSongList.size(); i++)
      {
         SongModel sampleSongModel = pagerSongList.get(i);
         MediaMetaData data = new MediaMetaData();
         data.setMediaId(sampleSongModel.getId() + "");
         data.setMediaUrl(sampleSongModel.getTrackUri());
         data.setMediaTitle(sampleSongModel.getTitle());
         data.setMediaArtist(sampleSongModel.getArtist());
         data.setMediaAlbum("Media Album " + "");
         data.setMediaComposer(sampleSongModel.getArtist());
         data.setMediaDuration(sampleSongModel.getDuration());
         data.setMediaArt(sampleSongModel.getImage());
         data.setLyricsTime(sampleSongModel.getLyricsTime());
         // The voice-over seconds feed calculateMiliseconds and showOrHideSkipButtonForVoiceOver.
         data.setVoiceOverTime(sampleSongModel.getVoiceOverTime());
   
         listOfSongs.add(data);
         
      }
   }
   
   private void createInstrumentalListOfSongs(ArrayList<SongModel> instrumentalList)
   {
      //Ensure to clear List
      clearList();
      
      pagerSongList = instrumentalList;
      
      for (int i = 0; i < pagerSongList.size(); i++)
      {
         SongModel sampleSongModel = pagerSongList.get(i);
   
         MediaMetaData data = new MediaMetaData();
         data.setMediaId(sampleSongModel.getId() + "");
         data.setMediaUrl(sampleSongModel.getTrackUri());
         data.setMediaTitle(sampleSongModel.getTitle());
         data.setMediaArtist(sampleSongModel.getArtist());
         data.setMediaAlbum("Media Album " + "");
         data.setMediaComposer(sampleSongModel.getArtist());
         data.setMediaDuration(sampleSongModel.getDuration());
         data.setMediaArt(sampleSongModel.getImage());
         data.setLyricsTime(sampleSongModel.getLyricsTime());
   
         listOfSongs.add(data);
         
      }
   }
   
   
   //clear the list
   private void clearList()
   {
      // clear() empties the same list object, so any holder of a reference to listOfSongs sees it
      // emptied too.
      if (listOfSongs != null)
         listOfSongs.clear();
   }
   
   /**
    * Does nothing while no manager exists. Otherwise it starts the song, then updates currentSong,
    * the seek-bar maximum and the labels.
    */
   private void playSong(MediaMetaData selectedSong)
   {
      if (streamingManager != null)
      {
         streamingManager.onPlay(selectedSong);
         showMediaInfo(selectedSong);
      }
   }
   
   private void showMediaInfo(MediaMetaData selectedSong)
   {
      // currentSong must be set before setMaxTime, which computes the total length from it.
      currentSong = selectedSong;
      setMaxTime();
      //Change the PlayerView and Strip Data Detail
      showPlayingSongDetail(selectedSong);
   }
   
   /**
    * Art is loaded with Glide when present; otherwise the placeholder is used. Artist labels are
    * made single-line marquees, and setSelected(true) is what lets a marquee actually scroll.
    */
   private void showPlayingSongDetail(MediaMetaData selectedSong)
   {
      if (selectedSong.getMediaArt() != null)
      {
         Glide.with(context).load(selectedSong.getMediaArt()).into(img_song);
      } else
      {
         img_song.setImageResource(R.drawable.placeholder_song);
      }
      
      //Set data on Player Strip
      tv_song_composer_name.setText(selectedSong.getMediaArtist());
      tv_song_composer_name.setSelected(true);
      tv_song_composer_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      tv_song_composer_name.setSingleLine(true);
      tv_song_title.setText(selectedSong.getMediaTitle());
      
      //Set Data on Player View
      playertv_song_name.setText(selectedSong.getMediaTitle());
      playertv_song_artist_name.setText(selectedSong.getMediaArtist());
      playertv_song_artist_name.setSelected(true);
      playertv_song_artist_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      playertv_song_artist_name.setSingleLine(true);
      
   }
   
   /**
    * Total length in milliseconds. The media duration, treated as seconds, is added to the
    * voice-over seconds, which count as 0 when missing or empty. Example: duration "180" and
    * voice-over "15" give 195 × 1000 = 195000. A non-numeric duration throws
    * NumberFormatException, which setMaxTime catches.
    */
   private long calculateMiliseconds()
   {
      int voiceOverTimeInSeconds;
      
      if (currentSong.getVoiceOverTime() != null && !currentSong.getVoiceOverTime().isEmpty())
         voiceOverTimeInSeconds = Integer.parseInt(currentSong.getVoiceOverTime());
      else
         voiceOverTimeInSeconds = 0;
      
      long overAllTime = Integer.parseInt(currentSong.getMediaDuration()) + voiceOverTimeInSeconds;
      return overAllTime * 1000;
   }
   
   
   //=========================================================================
   // Implementation of the HomeScreenSongClickListener
   //=========================================================================
   @Override
   public void OnTrendingSongClicked(int position, ArrayList<SongModel> trendingSongsList)
   {
      // Each list-tap handler runs the same steps: rebuild the queue from the tapped list, give it
      // to the manager (which subscribes this activity), reveal the strip, play the item at
      // position, refresh the screen that shows the list, then save the whole list locally.
      // position is used directly with listOfSongs.get, so it has to be a valid index.
      System.out.println("on trending song clicked = " + position);
      
      // Trending queues are built without voice-over time.
      createTrendingListOfSongs(trendingSongsList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateHomeFragment();
   
      myDbHelper.saveSongInLocalDb(trendingSongsList);
   }
   
   /**
    * Builds the queue with voice-over time and refreshes HomeFragment.
    */
   @Override
   public void onRecentlyPlayedSongClicked(int position, ArrayList<SongModel> recentlyPlayedList)
   {
      System.out.println("onRecentlyPlayedSongClicked  = " + position);
      
      createRecentlyPlayedListOfSongs(recentlyPlayedList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateHomeFragment();
   
      myDbHelper.saveSongInLocalDb(recentlyPlayedList);
   }
   
   /**
    * Like trending queues, instrumental queues carry no voice-over time. HomeFragment is
    * refreshed.
    */
   @Override
   public void onInstrumenalSongClicked(int position, ArrayList<SongModel> instrumenalSongList)
   {
      System.out.println("onInstrumenalSongClicked  = " + position);
      
      createInstrumentalListOfSongs(instrumenalSongList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateHomeFragment();
   
      myDbHelper.saveSongInLocalDb(instrumenalSongList);
   }
   
   /**
    * Same steps; RecentlyPlayedFragment is the one refreshed.
    */
   @Override
   public void onRecentlyPlayedViewAllSongClicked(int position, ArrayList<SongModel> recentlyPlayedList)
   {
      createRecentlyPlayedListOfSongs(recentlyPlayedList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateRecentlyPlayedFragment();
   
      myDbHelper.saveSongInLocalDb(recentlyPlayedList);
   }
   
   /**
    * Uses the voice-over builder and refreshes ViewAllSongsFragment.
    */
   @Override
   public void onViewAllSongClicked(int position, ArrayList<SongModel> viewAllSongList)
   {
      createRecentlyPlayedListOfSongs(viewAllSongList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateViewAllSongFragment();
   
      myDbHelper.saveSongInLocalDb(viewAllSongList);
   }
   
   /**
    * Refreshes NowPlayingFragment, found under the library tag.
    */
   @Override
   public void onUserLibrarySongClicked(int position, ArrayList<SongModel> libraryList)
   {
      createRecentlyPlayedListOfSongs(libraryList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateUserLibraryFragment();
   
      myDbHelper.saveSongInLocalDb(libraryList);
   }
   
   /**
    * Refreshes the songs adapter of MyMusicMainFragment.
    */
   @Override
   public void onMyMusicSongClicked(int position, ArrayList<SongModel> myMusicSongList)
   {
      createRecentlyPlayedListOfSongs(myMusicSongList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateMyMusicSongFragment();
   
      myDbHelper.saveSongInLocalDb(myMusicSongList);
   }
   
   /**
    * Downloaded songs follow the same steps and refresh HomeFragment.
    */
   @Override
   public void onMyDownloadsSongClicked(int position, ArrayList<SongModel> myDownloadsList)
   {
      createRecentlyPlayedListOfSongs(myDownloadsList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateHomeFragment();
   
      myDbHelper.saveSongInLocalDb(myDownloadsList);
   }
   
   /**
    * Refreshes SearchFragment after playback starts.
    */
   @Override
   public void onSearchSongClicked(int position, ArrayList<SongModel> searchList)
   {
      createRecentlyPlayedListOfSongs(searchList);
      
      configAudioStreamer();
      
      showSongControls();
      
      playSong(listOfSongs.get(position));
      
      updateSearchFragment();
   
      myDbHelper.saveSongInLocalDb(searchList);
   }
   
   /**
    * Plays a single song. Unlike the list handlers, it checks for an empty queue, refreshes no
    * fragment and saves nothing to the database.
    */
   @Override
   public void onSongClicked(SongModel songModel)
   {
      ArrayList<SongModel> songList = new ArrayList<>();
      songList.add(songModel);
      
      createRecentlyPlayedListOfSongs(songList);
      
      configAudioStreamer();
      
      showSongControls();
      
      if (listOfSongs != null && listOfSongs.size() > 0)
         playSong(listOfSongs.get(0));
   }
   
   /**
    * DeleteSongFromMyMusicService does the deletion; the activity only passes the song as the
    * deleteSong extra.
    */
   @Override
   public void onUserSongDeleteSelected(SongModel songModel)
   {
      Intent deleteSongServiceIntent = new Intent(context, DeleteSongFromMyMusicService.class);
      deleteSongServiceIntent.putExtra("deleteSong", songModel);
      startService(deleteSongServiceIntent);
   }
   
   /**
    * DeleteCollectionFromMyMusicService does the deletion from the deleteCollection extra.
    */
   @Override
   public void onUserCollectionDeleteSelected(Collection collectionModel)
   {
      Intent deleteCollectionServiceIntent = new Intent(context, DeleteCollectionFromMyMusicService.class);
      deleteCollectionServiceIntent.putExtra("deleteCollection", collectionModel);
      startService(deleteCollectionServiceIntent);
   }
   
   /**
    * Requires the network. When offline, the dialog is shown and the request is skipped.
    */
   @Override
   public void onCollectionAddToQueue(Collection collection)
   {
      if (NetworkUtils.isNetworkAvailable(context))
      {
         getPlaylistDetail(collection);
      } else
      {
         NetworkUtils.showInternetDialog(context);
      }
   }
   
   /**
    * Fetches the collection's songs. On status 1, it only saves them to the local database and
    * shows a success toast; listOfSongs and the manager's queue stay as they are. Other statuses
    * and failures are handled the same way as in callMusicDetailApi.
    */
   private void getPlaylistDetail(Collection collection)
   {
      ProgressDialog progressDialog = Utils.showProgressDialog(context);
      PlaylistRequest playlistRequest = createPlaylisRequest(collection);
      apiClientInterface.getCollectionDetail(playlistRequest).enqueue(new Callback<PlaylistResponseModel>()
      {
         @Override
         public void onResponse(Call<PlaylistResponseModel> call, Response<PlaylistResponseModel> response)
         {
            Utils.dismissProgressDialog(progressDialog);
            if (response.isSuccessful())
            {
               PlaylistResponseModel playlistResponseModel = response.body();
               if (playlistResponseModel.getStatus() == 1)
               {
                  ArrayList<SongModel> addCollectionSongList = playlistResponseModel.getSongs();
                  
                  myDbHelper.saveSongInLocalDb(addCollectionSongList);
                  
                  Toast.makeText(context, getResources().getString(R.string.added_to_queue_successfully), Toast.LENGTH_SHORT).show();
                  
               } else
               {
                  if (playlistResponseModel.getInvalidToken() == 1)
                  {
                     //Refresh Token Api
                     Utils.startTokenRefreshService(context);
                  } else
                  {
                     new Utils().showToast(context, playlistResponseModel.getStatusMessage());
                  }
               }
            } else
            {
               new Utils().showToast(context);
            }
         }
         
         @Override
         public void onFailure(Call<PlaylistResponseModel> call, Throwable t)
         {
            Utils.dismissProgressDialog(progressDialog);
            new Utils().showServerErrorToast(context);
         }
      });
   }
   
   /**
    * The collection id is sent as text, so id 12 becomes "12". Device id, language and userId are
    * filled as for the music-detail request.
    */
   private PlaylistRequest createPlaylisRequest(Collection collection)
   {
      PlaylistRequest playlistRequest = new PlaylistRequest();
      playlistRequest.setId(String.valueOf(collection.getId()));
      playlistRequest.setDeviceId(new Utils().getDeviceId(context));
      playlistRequest.setLanguageCode(saveData.getString("selected_language"));
      playlistRequest.setUserId(saveData.getString("userId"));
      
      return playlistRequest;
   }
   
   
   @Override
   public void onSongAddToMyMusic(ArrayList<SongModel> songList)
   {
      addSongToMyMusic(songList);
   }
   
   /**
    * Without a stored userId, the songs go to LoginActivity with redirectionType 2. Otherwise
    * AddSongToMyMusicService receives them under the same addSongToMyMusic key.
    */
   private void addSongToMyMusic(ArrayList<SongModel> songList)
   {
      if (saveData.getString("userId").isEmpty())
      {
         Intent intent = new Intent(context, LoginActivity.class);
         intent.putExtra("addSongToMyMusic", songList);
         intent.putExtra("redirectionType", 2);
         startActivity(intent);
      } else
      {
         Intent addSongToMyMusicServiceIntent = new Intent(context, AddSongToMyMusicService.class);
         addSongToMyMusicServiceIntent.putExtra("addSongToMyMusic", songList);
         startService(addSongToMyMusicServiceIntent);
      }
   }
   
   @Override
   public void onSongAddToCollection(SongModel songModel)
   {
      addSongToCollection(songModel);
   }
   
   /**
    * A logged-out user reaches LoginActivity with the song wrapped in a one-item list under the
    * addSongToMyMusic key and redirectionType 3. A logged-in user opens AddNewCollectionScreen
    * with the song as selectedSongToPlay.
    */
   private void addSongToCollection(SongModel songModel)
   {
      if (saveData.getString("userId").isEmpty())
      {
         ArrayList<SongModel> songList = new ArrayList<>();
         songList.add(songModel);
         
         Intent intent = new Intent(context, LoginActivity.class);
         intent.putExtra("addSongToMyMusic", songList);
         intent.putExtra("redirectionType", 3);
         startActivity(intent);
      } else
      {
         Intent addCollectionIntent = new Intent(context, AddNewCollectionScreen.class);
         addCollectionIntent.putExtra("selectedSongToPlay", songModel);
         startActivity(addCollectionIntent);
      }
   }
   
   @Override
   public void onAddMoreSongsToCollection(Collection collection)
   {
      // The collection argument is not read; the user is sent to the search tab.
      setSearchTabSelected();
   }
   
   /**
    * Opens AdminCollectionViewAllFragment with the collection id as text under tabId.
    */
   @Override
   public void onViewAllAdminCollectionClicked(AdminCollection adminCollectionModel)
   {
      AdminCollectionViewAllFragment adminCollectionViewAllFragment = new AdminCollectionViewAllFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("tabId", String.valueOf(adminCollectionModel.getId()));
      adminCollectionViewAllFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, adminCollectionViewAllFragment, TAG_FRAGMENT_VIEW_ALL_ADMIN_COLLECTION)
              .addToBackStack(TAG_FRAGMENT_VIEW_ALL_ADMIN_COLLECTION)
              .commit();
   }
   
   /**
    * Reuses the same fragment and tag, but tabId carries the redirect URL string instead of an id.
    */
   @Override
   public void onVedasAdminCollectionClicked(String vedasRedirectURL)
   {
      AdminCollectionViewAllFragment adminCollectionViewAllFragment = new AdminCollectionViewAllFragment();
      FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
      
      Bundle data = new Bundle();
      data.putString("tabId", vedasRedirectURL);
      adminCollectionViewAllFragment.setArguments(data);
      
      fragmentTransaction.replace(R.id.frame_container, adminCollectionViewAllFragment, TAG_FRAGMENT_VIEW_ALL_ADMIN_COLLECTION)
              .addToBackStack(TAG_FRAGMENT_VIEW_ALL_ADMIN_COLLECTION)
              .commit();
   }
   
   @Override
   public void onSongShare(SongModel songModel)
   {
      // Shares a plain-text link built from the song id through the system chooser, with the title
      // as subject.
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      
      sendIntent.setType("text/plain");
      sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, songModel.getTitle());
      sendIntent.putExtra(Intent.EXTRA_TEXT, "https://cms.musicapp.example/song?musicId=" + songModel.getId());
      System.out.println("Constants.SONG_SHARE_URL + songModel.getId() = https://cms.musicapp.example/song?musicId=" + songModel.getId());
      startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_song_to)));
   }
   
   @Override
   public void onCollectionShare(Collection collectionModel)
   {
      // Shares a plain-text link built from the collection id, with the collection title as
      // subject.
      Intent sendIntent = new Intent();
      sendIntent.setAction(Intent.ACTION_SEND);
      
      sendIntent.setType("text/plain");
      sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, collectionModel.getTitle());
      sendIntent.putExtra(Intent.EXTRA_TEXT, "https://cms.musicapp.example/collection?playlistId=" + collectionModel.getId());
      System.out.println("Constants.SONG_SHARE_URL + songModel.getId() = https://cms.musicapp.example/song?musicId=" + collectionModel.getId());
      startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_collection_to)));
   }
   
   @Override
   public void onSongDownload(SongModel songModel)
   {
      if (songModel.getCopyright() != null)
      {
         if (songModel.getCopyright().equalsIgnoreCase("Ministry of Culture, Government of India"))
         {
            // saveDownloadedSongInLocalDb returning true is treated as already downloaded. False
            // starts DownloadIntentService with the selected language and the song.
            if (myDbHelper.saveDownloadedSongInLocalDb(songModel, saveData.getString("selected_language")))
            {
               //Show popup that Song is already downloaded
               new Utils().showToast(context, getResources().getString(R.string.already_downloaded));
               
            } else
            {
               //start background service that downloads the song
               Intent downloadSongIntent = new Intent(context, DownloadIntentService.class);
               downloadSongIntent.putExtra("languagePassed", saveData.getString("selected_language"));
               downloadSongIntent.putExtra("downloadableSong", songModel);
               startService(downloadSongIntent);
            }
         } else
         {
            //Show popup that Song is not available for download
            new Utils().showToast(context, getResources().getString(R.string.song_not_available_download));
         }
      } else
      {
         //Show popup that Song is not available for download
         new Utils().showToast(context, getResources().getString(R.string.song_not_available_download));
      }
   }
   
   private void showSongControls()
   {
      // Reveals the collapsed strip that hosts the player controls.
      if (ll_collpased_view != null && ll_collpased_view.getVisibility() == View.GONE)
         ll_collpased_view.setVisibility(View.VISIBLE);
      
      ll_collpased_view.setVisibility(View.VISIBLE);
   }
   
   
   /**
    * Each update helper looks up its fragment by tag and does nothing when the fragment is not in
    * the manager, so calling one for a screen that is not present has no effect.
    */
   private void updateHomeFragment()
   {
      HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_HOME);
      if (homeFragment != null)
      {
         System.out.println("homeFragment = " + homeFragment);
         homeFragment.updateBrowseFragmentForPlayingSong();
      }
   }
   
   private void updateViewAllSongFragment()
   {
      ViewAllSongsFragment viewAllSongsFragment = (ViewAllSongsFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_VIEW_ALL_SONGS);
      if (viewAllSongsFragment != null)
      {
         System.out.println("recentlyPlayedFragment = " + viewAllSongsFragment);
         viewAllSongsFragment.updateViewAllSongAdapter();
      }
   }
   
   private void updateRecentlyPlayedFragment()
   {
      RecentlyPlayedFragment recentlyPlayedFragment = (RecentlyPlayedFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_RECENTLY_PLAYED);
      if (recentlyPlayedFragment != null)
      {
         System.out.println("recentlyPlayedFragment = " + recentlyPlayedFragment);
         recentlyPlayedFragment.updateRecentlyPlayedAdapter();
      }
   }
   
   private void updateUserLibraryFragment()
   {
      NowPlayingFragment nowPlayingFragment = (NowPlayingFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_USER_LIBRARY);
      if (nowPlayingFragment != null)
      {
         System.out.println("recentlyPlayedFragment = " + nowPlayingFragment);
         nowPlayingFragment.updateLibraryFragment();
      }
   }
   
   /**
    * updateMyMusicMainFragment leaves it to the main fragment to choose what to refresh. The next
    * two helpers target its songs and downloads adapters directly.
    */
   private void updateMyMusicMainFragment()
   {
      MyMusicMainFragment myMusicMainFragment = (MyMusicMainFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MUSIC_TAB);
      if (myMusicMainFragment != null)
      {
         myMusicMainFragment.updateCorrespondingFragment();
      }
   }
   
   private void updateMyMusicSongFragment()
   {
      MyMusicMainFragment myMusicMainFragment = (MyMusicMainFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MUSIC_TAB);
      if (myMusicMainFragment != null)
      {
         System.out.println("recentlyPlayedFragment = " + myMusicMainFragment);
         myMusicMainFragment.updateMyMusicTabSongsAdpter();
      }
   }
   
   private void updateMyMusicDownloadSongFragment()
   {
      MyMusicMainFragment myMusicMainFragment = (MyMusicMainFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MUSIC_TAB);
      if (myMusicMainFragment != null)
      {
         System.out.println("recentlyPlayedFragment = " + myMusicMainFragment);
         myMusicMainFragment.updateMyMusicDownloadsSongAdpter();
      }
   }
   
   private void updateSearchFragment()
   {
      SearchFragment searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_USER_SEARCH);
      if (searchFragment != null)
      {
         System.out.println("search fragment = " + searchFragment);
         searchFragment.updateSearchFragment();
      }
   }
   
   //For Streaming Service
   //==========================================================================
   private void updateAppropriateFragment()
   {
      // Refreshes only the fragment whose tag names the top back-stack entry, compared ignoring
      // case. Login, collection, stations, search view-all and admin-collection entries get no
      // refresh. The tag is used without a null check, so this expects a non-empty back stack.
      String activeFragmentTag = getActiveFragmentTAG();
      System.out.println("activeFragmentTag = " + activeFragmentTag);
      
      if (activeFragmentTag.equalsIgnoreCase(TAG_FRAGMENT_HOME))
      {
         updateHomeFragment();
      } else if (activeFragmentTag.equalsIgnoreCase(TAG_FRAGMENT_RECENTLY_PLAYED))
      {
         updateRecentlyPlayedFragment();
      } else if (activeFragmentTag.equalsIgnoreCase(TAG_FRAGMENT_VIEW_ALL_ARTIST))
      {
         // the artist list has nothing to refresh
      } else if (activeFragmentTag.equalsIgnoreCase(TAG_FRAGMENT_USER_LIBRARY))
      {
         updateUserLibraryFragment();
      } else if (activeFragmentTag.equalsIgnoreCase(TAG_FRAGMENT_USER_SEARCH))
      {
         updateSearchFragment();
      } else if (activeFragmentTag.equalsIgnoreCase(TAG_FRAGMENT_VIEW_ALL_SONGS))
      {
         updateViewAllSongFragment();
      } else if (activeFragmentTag.equalsIgnoreCase(TAG_FRAGMENT_MUSIC_TAB))
      {
         System.out.println("update the my music screen  = " + activeFragmentTag);
         updateMyMusicMainFragment();
      }
   }
   
   /**
    * Returns the name of the newest back-stack entry, which each loader set through
    * addToBackStack, or null when the stack is empty. This is the entry name, not necessarily the
    * fragment's own tag.
    */
   public String getActiveFragmentTAG()
   {
      if (getSupportFragmentManager().getBackStackEntryCount() == 0)
         return null;
      
      FragmentManager fm = getSupportFragmentManager();
      
      System.out.println("(getSupportFragmentManager().getBackStackEntryCount() - 1) + \"\" = " + (getSupportFragmentManager().getBackStackEntryCount() - 1));
      
      String tag = fm.getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
      System.out.println("active fragment tag is = " + tag);
      return tag;
   }
   
   /**
    * Called by the manager on each state change. Buffering shows both spinners and hides both play
    * buttons; playing restores the buttons with pause icons. currentSong's playState mirrors the
    * state, except that buffering and stopped are both stored as STATE_NONE.
    */
   @Override
   public void updatePlaybackState(@PlaybackStateCompat.State int state)
   {
      switch (state)
      {
         case PlaybackStateCompat.STATE_BUFFERING:
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress_big.setVisibility(View.VISIBLE);
            playerimgBtnPlayPauseSong.setVisibility(View.GONE);
            strip_img_song_playPause.setVisibility(View.INVISIBLE);
            System.out.println("state = STATE_BUFFERING");
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
            
            break;
         
         case PlaybackStateCompat.STATE_NONE:
            System.out.println("state = STATE_NONE ");
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
            
            break;
         
         case PlaybackStateCompat.STATE_PAUSED:
            System.out.println("state = STATE_PAUSED ");
            
            // Only the strip icon changes here. updatePlayPauseIcons in onResume and
            // playPauseEvent set both icons.
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_PAUSED);
            
            break;
         
         case PlaybackStateCompat.STATE_PLAYING:
            System.out.println("state = STATE_PLAYING ");
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_pause_grey);
            
            playerimgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_pause);
            
            loadingProgress.setVisibility(View.GONE);
            loadingProgress_big.setVisibility(View.GONE);
            playerimgBtnPlayPauseSong.setVisibility(View.VISIBLE);
            strip_img_song_playPause.setVisibility(View.VISIBLE);
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_PLAYING);
            
            // The tapped row was rebound while the song still prepared, so the marker moves now.
            updateAppropriateFragment();
            break;
         
         case PlaybackStateCompat.STATE_STOPPED:
            System.out.println("state = STATE_STOPPED ");
            
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
            
            // Stopping also lets the visible list redraw for the stopped song.
            updateAppropriateFragment();
            break;
      }
   }
   
   @Override
   public void playSongComplete()
   {
      System.out.println("playSongComplete has been called= ");
      
   }
   
   @Override
   public void currentSeekBarPosition(int progress)
   {
      // Progress arrives in milliseconds, the seek bar's unit, and is shown as elapsed time: 75000
      // ms becomes 75 s, formatted "01:15". The same value drives the voice-over skip button.
      playersongSeekbar.setProgress(progress);
      setCurrentDuration(DateUtils.formatElapsedTime(progress / 1000));
      showOrHideSkipButtonForVoiceOver(progress);
   }
   
   @Override
   public void playCurrent(int indexP, MediaMetaData currentAudio)
   {
      System.out.println("playCurrent has been called= ");
      
   }
   
   @Override
   public void playNext(int indexP, MediaMetaData currentAudio)
   {
      System.out.println("playNext has been called= ");
      // Next and previous from the manager update currentSong and the labels. playCurrent and
      // playSongComplete only log.
      showMediaInfo(currentAudio);
   }
   
   @Override
   public void playPrevious(int indexP, MediaMetaData currentAudio)
   {
      System.out.println("playPrevious has been called= ");
      showMediaInfo(currentAudio);
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
      
   }
   
   /**
    * Handles the playlistPlayStarted local broadcast. A list under addedPlaylistDetail replaces
    * the queue, is handed to the manager and reveals the strip, but no song is started or shown.
    * Intents without that extra are ignored.
    */
   public BroadcastReceiver playlistPlayReceiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         System.out.println("playlistPlayReceiver has been called = " + context);
         
         if (intent != null)
         {
            ArrayList<SongModel> playlistModelList = (ArrayList<SongModel>) intent.getSerializableExtra("addedPlaylistDetail");
            
            if (playlistModelList != null)
            {
               createRecentlyPlayedListOfSongs(playlistModelList);
               
               configAudioStreamer();
               
               showSongControls();
            }
         }
      }
   };
   
   /**
    * Sets the seek-bar maximum in milliseconds and the total-time label. Formatting the length as
    * a GMT time of day gives HH:mm:ss, so 195000 ms becomes "00:03:15"; lengths of a day or more
    * wrap around. Unparseable duration text is caught and leaves the previous maximum and label.
    */
   private void setMaxTime()
   {
      try
      {
         long maxTime = calculateMiliseconds();
         
         playersongSeekbar.setMax((int) maxTime);
         Date date = new Date(maxTime);
         
         DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
         formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
         String dateFormatted = formatter.format(date);
         
         System.out.println("time is= " + dateFormatted);
         
         playertv_song_total_time.setText(dateFormatted);
         
         
      } catch (NumberFormatException e)
      {
         e.printStackTrace();
      }
   }
   
   private void setCurrentDuration(final String currentPosition)
   {
      // The label update is posted to the main thread, so it runs there whichever thread delivered
      // the position.
      runOnUiThread(new Runnable()
      {
         @Override
         public void run()
         {
            playertv_song_played_time.setText(currentPosition);
         }
      });
   }
   
   /*Handling Player Controlls*/
   
   private void resetTime()
   {
      // Placeholder values shown right after a skip, until setMaxTime and the next position
      // callback fill in real ones.
      playertv_song_total_time.setText("00:00:00");
      playertv_song_played_time.setText("00:00");
      playersongSeekbar.setProgress(0);
   }
   
   
   //============================================================================
   // Full Player View
   //============================================================================
   private void displayFullPlayerView(boolean showPlayer)
   { // Create a modal bottom view from a layout
      // Each call creates a new dialog and inflates a new sheet, reassigning every player* field,
      // so views and listeners from an earlier sheet are no longer referenced. With showPlayer
      // false (from onCreate) it only binds views. With true it shows the sheet and syncs it with
      // the manager.
      System.out.println("mBottomSheetDialog = " + mBottomSheetDialog);
      
      mBottomSheetDialog = new BottomSheetDialog(context);
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View sheetView = inflater.inflate(R.layout.layout_home_player_view, null);
      
      // The sheet's minimum height and its peek height both equal the screen height, so the sheet
      // opens at full height instead of part-way.
      int height = getWindowManager().getDefaultDisplay().getHeight();
      sheetView.setMinimumHeight(height);
      mBottomSheetDialog.setContentView(sheetView);
   
      // After setContentView, the sheet view sits inside the dialog's bottom-sheet container, and
      // the behavior is fetched from that parent.
      BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) sheetView.getParent());
      bottomSheetBehavior.setPeekHeight(height);
      // Every state branch is empty, so the callback changes nothing.
      bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
      {
         @Override
         public void onStateChanged(@NonNull View bottomSheet, int newState)
         {
            switch (newState)
            {
               case BottomSheetBehavior.STATE_COLLAPSED:
                  break;
               case BottomSheetBehavior.STATE_EXPANDED:
                  break;
               case BottomSheetBehavior.STATE_DRAGGING:
                  break;
               case BottomSheetBehavior.STATE_SETTLING:
                  break;
               case BottomSheetBehavior.STATE_HIDDEN:
                  break;
            }
         }
         
         @Override
         public void onSlide(@NonNull View bottomSheet, float slideOffset)
         {
         }
      });
      
      img_header = sheetView.findViewById(R.id.img_header);
      playertv_song_total_time = sheetView.findViewById(R.id.tv_song_total_time);
      playertv_song_played_time = sheetView.findViewById(R.id.tv_song_played_time);
      playertv_song_name = sheetView.findViewById(R.id.tv_song_name);
      playertv_song_artist_name = sheetView.findViewById(R.id.tv_song_artist_name);
      player_tv_skip_voice_over = sheetView.findViewById(R.id.player_tv_skip_voice_over);
      playersongSeekbar = sheetView.findViewById(R.id.songSeekbar);
      
      playerimgBtnPreviousSong = sheetView.findViewById(R.id.imgBtnPreviousSong);
      playerimgBtnPlayPauseSong = sheetView.findViewById(R.id.imgBtnPlayPauseSong);
      loadingProgress_big = sheetView.findViewById(R.id.loadingProgress_big);
      playerimgBtnNextSong = sheetView.findViewById(R.id.imgBtnNextSong);
      
      playerimgBtnShuffleSong = sheetView.findViewById(R.id.imgBtnShuffleSong);
      playerimgBtnRepeatSong = sheetView.findViewById(R.id.imgBtnRepeatSong);
      ll_song_detail = sheetView.findViewById(R.id.ll_song_detail);
      img_song_detail = sheetView.findViewById(R.id.img_song_detail);
      img_add_to_favourite = sheetView.findViewById(R.id.img_add_to_favourite);
      img_add_to_playlist = sheetView.findViewById(R.id.img_add_to_playlist);
      ll_close_player = sheetView.findViewById(R.id.ll_close_player);
      card_go_to_lyrics = sheetView.findViewById(R.id.card_go_to_lyrics);
      btn_go_to_lyrics = sheetView.findViewById(R.id.btn_go_to_lyrics);
      
      // Shows the lyrics card only when the current song has non-empty lyrics timing. This is
      // decided when the sheet is built; later song changes do not revisit it.
      if (currentSong != null && currentSong.getLyricsTime() != null && !currentSong.getLyricsTime().isEmpty())
      {
         card_go_to_lyrics.setVisibility(View.VISIBLE);
      } else
      {
         card_go_to_lyrics.setVisibility(View.GONE);
      }
      
      // Previous on the sheet also resets the time labels, which the strip's previous button does
      // not.
      playerimgBtnPreviousSong.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            streamingManager.onSkipToPrevious();
            updateAppropriateFragment();
            resetTime();
         }
      });
      
      img_add_to_favourite.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Rebuilds a SongModel from currentSong. The media id is parsed back to an int,
            // mirroring how the builders turned the numeric id into text; a non-numeric id would
            // throw NumberFormatException.
            if(currentSong!=null)
            {
               SongModel songModel = new SongModel();
               songModel.setTrackUri(currentSong.getMediaUrl());
               songModel.setTitle(currentSong.getMediaTitle());
               songModel.setImage(currentSong.getMediaArt());
               songModel.setDuration(currentSong.getMediaDuration());
               songModel.setId(Integer.parseInt(currentSong.getMediaId()));
               songModel.setArtist(currentSong.getMediaArtist());
               songModel.setLyricsTime(currentSong.getLyricsTime());
               
               ArrayList<SongModel> songModelArrayList = new ArrayList<>();
               songModelArrayList.add(songModel);
               
               addSongToMyMusic(songModelArrayList);
            }
         }
      });
      
      img_add_to_playlist.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Same conversion as for favourites, then goes through the login check in
            // addSongToCollection.
            if(currentSong!=null)
            {
               SongModel songModel = new SongModel();
               songModel.setTrackUri(currentSong.getMediaUrl());
               songModel.setTitle(currentSong.getMediaTitle());
               songModel.setImage(currentSong.getMediaArt());
               songModel.setDuration(currentSong.getMediaDuration());
               songModel.setId(Integer.parseInt(currentSong.getMediaId()));
               songModel.setArtist(currentSong.getMediaArtist());
               songModel.setLyricsTime(currentSong.getLyricsTime());
   
               addSongToCollection(songModel);
            }
         }
      });
      
      img_song_detail.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Prefers the manager's current audio id and falls back to currentSong's.
            Intent musicDetailIntent = new Intent(context, MusicDetailScreen.class);
            //Check if audio is not null
            if (streamingManager.getCurrentAudio() != null)
               musicDetailIntent.putExtra("musicId", streamingManager.getCurrentAudio().getMediaId());
            else
               musicDetailIntent.putExtra("musicId", currentSong.getMediaId());
            
            context.startActivity(musicDetailIntent);
         }
      });
      
      ll_close_player.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Closing only dismisses the dialog; playback and the strip carry on.
            mBottomSheetDialog.dismiss();
         }
      });
      
      
      playerimgBtnPlayPauseSong.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            playPauseEvent(view);
            updateAppropriateFragment();
         }
      });
      
      playerimgBtnNextSong.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            streamingManager.onSkipToNext();
            updateAppropriateFragment();
            resetTime();
         }
      });
      
      playerimgBtnShuffleSong.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // Flips the local flag, pushes it to the manager, and switches the icon between its
            // coloured and grey versions.
            isShuffleEnabled = !isShuffleEnabled;
            streamingManager.setShuffleEnabled(isShuffleEnabled);
            if (isShuffleEnabled)
            {
               playerimgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle);
            } else
            {
               playerimgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle_grey);
            }
         }
      });
      playerimgBtnRepeatSong.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            isRepeatEnabled = !isRepeatEnabled;
            streamingManager.setRepeatEnabled(isRepeatEnabled);
            if (isRepeatEnabled)
            {
               playerimgBtnRepeatSong.setImageResource(R.drawable.icon_repeat);
            } else
            {
               playerimgBtnRepeatSong.setImageResource(R.drawable.icon_repeat_grey);
            }
         }
      });
      
      player_tv_skip_voice_over.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            // The button is visible only during the voice-over lead-in (see
            // showOrHideSkipButtonForVoiceOver). Pressing it seeks past that lead-in.
            seekToEndOfVoiceOverPosition();
         }
      });
      
      btn_go_to_lyrics.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View view)
         {
            startLyricsScreen(currentSong);
         }
      });
      
      playersongSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
      {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
         {
      
      
         }
   
         @Override
         public void onStartTrackingTouch(SeekBar seekBar)
         {
      
         }
   
         @Override
         public void onStopTrackingTouch(SeekBar seekBar)
         {
            // Only releasing a drag seeks, using the bar's millisecond progress. The manager is
            // then asked to schedule seek-bar updates again.
            streamingManager.onSeekTo(seekBar.getProgress());
            streamingManager.scheduleSeekBarUpdate();
         }
      });
      // The dialog is shown first. Then the max time, position, header art, play state, labels and
      // shuffle/repeat icons are pulled from the manager and the strip. Several of these calls use
      // streamingManager directly, so it needs to exist by this point.
      if (showPlayer)
      {
         mBottomSheetDialog.show();
         setMaxTime();
         setupCurrentStreamPosition();
         setupHeaderImage();
         setupMusicPlayerState();
         showSongDetailInExpandedView();
         setupRepeatAndShuffleButtonStatus();
      }
   }
   
   /**
    * The manager keeps shuffle and repeat across sheets, so the local flags are reloaded from it
    * before the buttons can toggle them.
    */
   private void setupRepeatAndShuffleButtonStatus()
   {
      isShuffleEnabled = streamingManager.isShuffleEnabled();
      if (isShuffleEnabled)
      {
         playerimgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle);
      } else
      {
         playerimgBtnShuffleSong.setImageResource(R.drawable.icon_shuffle_grey);
      }
      isRepeatEnabled = streamingManager.isRepeatEnabled();
      if (isRepeatEnabled)
      {
         playerimgBtnRepeatSong.setImageResource(R.drawable.icon_repeat);
      } else
      {
         playerimgBtnRepeatSong.setImageResource(R.drawable.icon_repeat_grey);
      }
   }
   
   private void setupCurrentStreamPosition()
   {
      // lastSeekPosition is in milliseconds, as the division by 1000 before formatting shows.
      int currentPosition = streamingManager.lastSeekPosition(); /*Get Current Position here*/
      playersongSeekbar.setProgress(currentPosition);
      setCurrentDuration(DateUtils.formatElapsedTime(currentPosition / 1000));
      
   }
   
   /**
    * Same mapping as updatePlaybackState, but read from the manager's mLastPlaybackState field
    * instead of a callback. Paused also hides the big spinner, and playing does not refresh a
    * fragment. With no current audio, both spinners are hidden and nothing else changes.
    */
   private void setupMusicPlayerState()
   {
      System.out.println("setupMusicPlayerState  = ");
      
      if (streamingManager.getCurrentAudio() == null)
      {
         loadingProgress.setVisibility(View.GONE);
         loadingProgress_big.setVisibility(View.GONE);
         return;
      }
      
      
      //on the basis of state play pause the song
      int status = streamingManager.mLastPlaybackState;
      switch (status)
      {
         case PlaybackStateCompat.STATE_BUFFERING:
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress_big.setVisibility(View.VISIBLE);
            playerimgBtnPlayPauseSong.setVisibility(View.GONE);
            strip_img_song_playPause.setVisibility(View.INVISIBLE);
            System.out.println("state = STATE_BUFFERING");
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
            break;
         
         case PlaybackStateCompat.STATE_NONE:
            System.out.println("state = STATE_NONE ");
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
            break;
         
         case PlaybackStateCompat.STATE_STOPPED:
            System.out.println("state = STATE_STOPPED ");
            
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_NONE);
            break;
         
         case PlaybackStateCompat.STATE_PAUSED:
            System.out.println("state = STATE_PAUSED ");
            
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
            loadingProgress_big.setVisibility(View.GONE);
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_PAUSED);
            break;
         
         case PlaybackStateCompat.STATE_PLAYING:
            System.out.println("state = STATE_PLAYING ");
            strip_img_song_playPause.setImageResource(R.drawable.icon_song_pause_grey);
            
            playerimgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_pause);
            
            loadingProgress.setVisibility(View.GONE);
            loadingProgress_big.setVisibility(View.GONE);
            playerimgBtnPlayPauseSong.setVisibility(View.VISIBLE);
            strip_img_song_playPause.setVisibility(View.VISIBLE);
            
            if (currentSong != null)
               currentSong.setPlayState(PlaybackStateCompat.STATE_PLAYING);
            
            break;
      }
   }
   
   private void showSongDetailInExpandedView()
   {
      // Copies title and artist from the strip labels, which showPlayingSongDetail filled, instead
      // of reading currentSong.
      playertv_song_name.setText(tv_song_title.getText().toString());
      playertv_song_artist_name.setText(tv_song_composer_name.getText().toString());
      playertv_song_artist_name.setSelected(true);
      playertv_song_artist_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      playertv_song_artist_name.setSingleLine(true);
   }
   
   private void setupHeaderImage()
   {
      //Handle Player Details data
      RequestOptions options = new RequestOptions();
      // The application's song drawable serves as placeholder and error image, and is used
      // directly when there is no current audio.
      options.placeholder(myApplication.getSongDrawable());
      options.error(myApplication.getSongDrawable());
      
      if (streamingManager.getCurrentAudio() != null)
      {
         Glide.with(context).load(streamingManager.getCurrentAudio().getMediaArt())
                 .apply(options)
                 .into(img_header);
      } else
      {
         img_header.setImageResource(myApplication.getSongDrawable()); /*Playing Error Image*/
      }
   }
   
   
   @Override
   public void onStart()
   {
      super.onStart();
      // Subscribes only if the manager already exists. configAudioStreamer and processHomePlayer
      // subscribe when it is created later.
      if (streamingManager != null)
      {
         streamingManager.subscribesCallBack(this);
      }
   }
   
   @Override
   public void onStop()
   {
      super.onStop();
      System.out.println("on stop of home activity");
      // Removes the connectivity receiver registered in onResume and unsubscribes from the
      // manager; onStart subscribes again.
      unregisterInternetConnectivityListener();
      if (streamingManager != null)
         streamingManager.unSubscribeCallBack(this);
   }
   
   private void unregisterInternetConnectivityListener()
   {
      this.unregisterReceiver(networkChangeReceiver);
   }
   
   @Override
   protected void onDestroy()
   {
      
      // Undoes the playlist receiver registered in onCreate.
      LocalBroadcastManager.getInstance(context).unregisterReceiver(playlistPlayReceiver);
      // The unsubscribe is wrapped so an exception from the manager cannot keep super.onDestroy
      // from running.
      try
      {
         if (streamingManager != null)
            streamingManager.unSubscribeCallBack(this);
         
         
      } catch (Exception ex)
      {
         ex.printStackTrace();
      }
      
      super.onDestroy();
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
      
      // Registers the connectivity receiver. If the showPlayerOnHome flag is set, it is cleared
      // and the strip is restored from the manager. Both icons are then synced to isPlaying, so
      // they match any playback change made while the activity was away.
      registerInternetConectivityListener();
      
      if (myApplication.getShowPlayerOnHome())
      {
         myApplication.setShowPlayerOnHome(false);
         processHomePlayer();
      }
      updatePlayPauseIcons();
   }
   
   private void registerInternetConectivityListener()
   {
      IntentFilter filter = new IntentFilter();
      // Uses the connectivity-change action name as a literal string.
      filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
      this.registerReceiver(networkChangeReceiver, filter);
   }
   
   /**
    * Ensures a manager exists, with multi-item playback and notification enabled and this activity
    * subscribed, before rebuilding the strip from it.
    */
   private void processHomePlayer()
   {
      if (streamingManager != null)
      {
         //Handle List of Songs
         startHomePlayer();
      } else
      {
         streamingManager = AudioStreamingManager.getInstance(context);
         streamingManager.setPlayMultiple(true);
         streamingManager.setShowPlayerNotification(true);
         
         if (streamingManager != null)
         {
            streamingManager.subscribesCallBack(this);
         }
         startHomePlayer();
      }
   }
   
   private void updatePlayPauseIcons()
   {
      if (streamingManager == null)
         return;
      
      if (streamingManager.isPlaying())
      {
         strip_img_song_playPause.setImageResource(R.drawable.icon_song_pause_grey);
         playerimgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_pause);
      } else
      {
         strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
         playerimgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
      }
      
   }
   
   private void startHomePlayer()
   {
      // Copies the manager's media list into listOfSongs, so the strip reflects what the manager
      // last played. The cast requires the manager's list to be an ArrayList.
      ArrayList<MediaMetaData> mediaList = (ArrayList<MediaMetaData>) streamingManager.getMediaList();
      clearList();
      for (int i = 0; i < mediaList.size(); i++)
      {
         listOfSongs.add(mediaList.get(i));
      }
      
      // An index into the manager's list, used against the copy, which keeps the same order.
      int lastPlayedItemIndex = streamingManager.getCurrentIndex();
      
      showSongControls();
      
      if (listOfSongs != null && listOfSongs.size() > 0)
         showMediaInfo(listOfSongs.get(lastPlayedItemIndex));
      
      //Update Fragment showing playing button
      updateAppropriateFragment();
      
      //Check if the streamingManager is playing Song if yes show player
      if (streamingManager.getCurrentAudio() != null)
      {
         //call PlaybackState
         updatePlaybackState(streamingManager.getCurrentAudio().getPlayState());
      } else
      {
         System.out.println("streamingManager.isPlaying() = " + streamingManager.isPlaying());
         
         loadingProgress.setVisibility(View.GONE);
         loadingProgress_big.setVisibility(View.GONE);
         strip_img_song_playPause.setImageResource(R.drawable.icon_song_play_grey);
         playerimgBtnPlayPauseSong.setImageResource(R.drawable.icon_song_play2);
      }
   }
   
   /**
    * Opens LyricDetailActivity with the MediaMetaData only when lyrics timing exists; otherwise
    * shows the no-lyrics toast.
    */
   private void startLyricsScreen(MediaMetaData currentSong)
   {
      if(currentSong.getLyricsTime()!=null && !currentSong.getLyricsTime().isEmpty())
      {
         Intent lyricsIntent = new Intent(context, LyricDetailActivity.class);
         lyricsIntent.putExtra("mediaMetaDataContent", currentSong);
         startActivity(lyricsIntent);
      }
      else
      {
         new Utils().showToast(context, getResources().getString(R.string.no_lyrics_available));
      }
   }
   
   /**
    * Shows the skip button while playback is still inside the voice-over. Example: voice-over "15"
    * gives 15000 ms, so progress 12000 shows it and 16000 hides it. With no song or no voice-over
    * it stays INVISIBLE, which keeps its layout space.
    */
   private void showOrHideSkipButtonForVoiceOver(int progress)
   {
      if(currentSong!=null)
      {
         if(currentSong.getVoiceOverTime()!=null && !currentSong.getVoiceOverTime().isEmpty())
         {
            if(progress < calculateMilisec(currentSong.getVoiceOverTime()))
            {
               player_tv_skip_voice_over.setVisibility(View.VISIBLE);
            }
            else
            {
               player_tv_skip_voice_over.setVisibility(View.INVISIBLE);
            }
         }
         else
         {
            player_tv_skip_voice_over.setVisibility(View.INVISIBLE);
         }
      }
      else
      {
         player_tv_skip_voice_over.setVisibility(View.INVISIBLE);
      }
   }
   
   /**
    * Voice-over time is whole seconds held as text, so "15" becomes 15000. Non-numeric text throws
    * NumberFormatException.
    */
   private long calculateMilisec(String voiceOverTime)
   {
      return (Long.parseLong(voiceOverTime)) * 1000;
   }
   
   /**
    * Jumps to the end of the voice-over; "15" seeks to 15000 ms. Songs without voice-over are left
    * alone.
    */
   private void seekToEndOfVoiceOverPosition()
   {
      if(currentSong!=null)
      {
         if(currentSong.getVoiceOverTime()!=null && !currentSong.getVoiceOverTime().isEmpty())
         {
            long milisec = calculateMilisec(currentSong.getVoiceOverTime());
            streamingManager.onSeekTo(milisec);
         }
      }
   }
}
