/*
 * Exercises music playback end to end under Robolectric: tests open Home, collection and artist
 * pages, song details and shared links, tap real views, and check both what the shared
 * AudioStreamingManager plays and what the screens show. startBackend runs Backend.setUp and
 * fetches the player before each test, and settleBackend calls Backend.settle after it. Screens
 * are built and moved through their lifecycles with Robolectric controllers. Replies from the
 * server are waited for with Backend.await, and settle or explicit looper idling runs queued
 * main-thread work. The helpers at the end find lists and rows, force layout so view holders
 * exist, unwrap started Intents and ask the package manager which screen a link opens.
 */
package org.valbelor.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.database.MyDbHelper;
import org.valbelor.lrc.LrcView;
import org.valbelor.models.responseModels.myMusic.DualMetaDataDetail;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.testing.Backend;
import org.valbelor.views.MyApplication;
import org.valbelor.views.fragment.home.BrowseFragment;
import org.valbelor.views.fragment.home.HomeFragment;
import org.valbelor.views.fragment.library.NowPlayingFragment;
import org.valbelor.views.fragment.search.SearchFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Playback, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    @After
    public void settleBackend() {
        Backend.settle();
    }

    /**
     * The player the screens drive, fetched through getInstance; assertions read its current item,
     * play state, modes and last seek position rather than trusting the views alone.
     */
    private AudioStreamingManager player;

    @Before
    public void startBackend() {
        Backend.setUp();
        // Fetched only after Backend.setUp has run, from the same application the screens are
        // built on.
        player = AudioStreamingManager.getInstance(RuntimeEnvironment.getApplication());
    }

    // ------------------------------------------------------------------ collection and artist pages

    @Test
    public void collectionPageListsItsSongsAndPlaysThemInItsOwnPanel() {
        ActivityController<HomeActivity> home = openHome();
        // list waits until the bhajan row has items, so the card tapped below exists.
        RecyclerView bhajans = list(browse(home.get()), R.id.recyclerViewBhajan);
        row(bhajans, 0).findViewById(R.id.cardViewFirst).performClick();
        // next builds the page from the Intent that Home started and checks that it names
        // PlayListActivity.
        PlayListActivity page = next(home, PlayListActivity.class).get();
        TextView title = page.findViewById(R.id.tv_playlist_title);
        Backend.await("the collection", () -> "Dawn Bhajans".contentEquals(title.getText()));
        // The count line is the number followed by the localized songs word, here 3 for this
        // collection.
        assertEquals("3 " + page.getString(R.string.songs1), text(page, R.id.tv_playlist_songCount));
        assertEquals(page.getString(R.string.artist_featured_in_this_playlist), text(page, R.id.tv_artist_listed));
        RecyclerView songs = page.findViewById(R.id.recyclerViewPlaylistSongs);
        // A forced measure and layout pass binds the adapter's rows, which the later row lookups
        // need.
        layout(songs);
        assertEquals(3, songs.getAdapter().getItemCount());

        // Play all plays in the page's own panel, starting with the first song (id 1).
        page.findViewById(R.id.ll_play_all).performClick();
        Backend.await("the first song playing", () -> player.isPlaying());
        assertEquals("1", player.getCurrentAudio().getMediaId());
        assertEquals("Morning Raga Prayer", text(page, R.id.tv_song_title));
        // Play all also stores the collection's ids in the library table; getLibraryMusicid
        // returns them comma-separated, so three ids split into 3 parts.
        assertEquals(3, new MyDbHelper(page).getLibraryMusicid().split(",").length);

        // The second row holds id 3, so row order and ids differ; the await checks the id rather
        // than the position.
        row(songs, 1).findViewById(R.id.cardView).performClick();
        Backend.await("the tapped song playing", () -> player.isPlaying() && "3".equals(player.getCurrentAudio().getMediaId()));
        assertEquals("Song of the River", text(page, R.id.tv_song_title));
        // Laid out again so the rows rebind with the new playing state before their visualizers
        // are read.
        layout(songs);
        assertEquals(View.VISIBLE, row(songs, 1).findViewById(R.id.musicVisualizer).getVisibility());
        assertEquals(View.GONE, row(songs, 0).findViewById(R.id.musicVisualizer).getVisibility());

        // Next moves to the third row, id 12.
        page.findViewById(R.id.imgBtnNextSong).performClick();
        Backend.await("the next song", () -> player.isPlaying() && "12".equals(player.getCurrentAudio().getMediaId()));
        assertEquals("Hymn of Light", text(page, R.id.tv_song_title));
        // Pausing from the strip takes effect at once, so no await is needed.
        page.findViewById(R.id.strip_img_song_playPause).performClick();
        assertFalse(player.isPlaying());
    }

    @Test
    public void artistPageListsTheArtistsSongsAndSimilarArtists() {
        Backend.launchHome();
        // The page is only created, not started, so the scroll events below arrive while its first
        // request is still pending.
        ActivityController<PlayListActivity> opening = Robolectric.buildActivity(PlayListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class)
                        .putExtra("playlistId", "1").putExtra("isArtist", true)).create();
        // scrolled to the bottom twice while the first page is still on its way
        NestedScrollView scroll = opening.get().findViewById(R.id.nestedScrollview_inner);
        // The listener is read from the NestedScrollView's private field because the view offers
        // no getter; calling it directly needs no real scrolling.
        NestedScrollView.OnScrollChangeListener scrolled = ReflectionHelpers.getField(scroll, "mOnScrollChangeListener");
        scrolled.onScrollChange(scroll, 0, 1, 0, 0);
        scrolled.onScrollChange(scroll, 0, 2, 0, 1);
        PlayListActivity page = opening.start().resume().visible().get();
        TextView title = page.findViewById(R.id.tv_playlist_title);
        Backend.await("the artist", () -> "Meera Sharma".contentEquals(title.getText()));
        // settle runs any requests the scrolls set off, so the item count below is read after they
        // have been handled.
        settle();
        assertEquals(page.getString(R.string.similiar_artist), text(page, R.id.tv_artist_listed));
        RecyclerView songs = page.findViewById(R.id.recyclerViewPlaylistSongs);
        layout(songs);
        assertEquals(4, songs.getAdapter().getItemCount());
    }

    @Test
    public void playlistPanelWarnsAtBothEndsAndAnEmptyCollectionShowsNoMusic() {
        // Collection 2, opened as a collection rather than an artist.
        PlayListActivity page = openPlaylist("2", false);
        RecyclerView songs = page.findViewById(R.id.recyclerViewPlaylistSongs);
        Backend.await("the collection", () -> songs.getAdapter() != null);
        layout(songs);
        row(songs, 0).findViewById(R.id.cardView).performClick();
        // At the first row, previous is refused with a toast instead of wrapping round.
        page.findViewById(R.id.imgBtnPreviousSong).performClick();
        assertEquals(page.getString(R.string.no_backward), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.imgBtnNextSong).performClick();
        // After one next the player reaches id 5, which the await treats as the collection's last
        // song.
        Backend.await("the last song", () -> "5".equals(player.getCurrentAudio().getMediaId()));
        // At the last song, forward is refused with a toast, and the assertion after it shows the
        // player stays on id 5.
        page.findViewById(R.id.strip_img_song_forward).performClick();
        assertEquals(page.getString(R.string.no_more_songs), ShadowToast.getTextOfLatestToast());
        assertEquals("5", player.getCurrentAudio().getMediaId());

        // Collection 9 comes back empty, so the page shows the no-music text and hides its player
        // panel.
        PlayListActivity empty = openPlaylist("9", false);
        TextView noData = empty.findViewById(R.id.tv_no_data);
        Backend.await("the empty collection", () -> noData.getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.no_music_found), noData.getText().toString());
        assertEquals(View.GONE, empty.findViewById(R.id.frame_song_play_layout).getVisibility());
    }

    @Test
    public void reopenedForAnotherCollectionThePageShowsAndPlaysThatOne() {
        Backend.launchHome();
        Context app = RuntimeEnvironment.getApplication();
        // setup takes the page to a resumed state through the controller, which is kept so a
        // second Intent can be delivered to the same instance.
        ActivityController<PlayListActivity> controller = Robolectric.buildActivity(PlayListActivity.class,
                new Intent(app, PlayListActivity.class).putExtra("playlistId", "2")).setup();
        PlayListActivity page = controller.get();
        RecyclerView songs = page.findViewById(R.id.recyclerViewPlaylistSongs);
        Backend.await("the collection", () -> songs.getAdapter() != null);
        row(songs, 0).findViewById(R.id.cardView).performClick();
        // A song from collection 2 is playing before the switch, so the later await proves that
        // the new list, not the old one, is played.
        Backend.await("the song playing", () -> player.isPlaying());

        // newIntent hands a second Intent to the live page, as Android does for a reused instance;
        // the same page then loads collection 7.
        controller.newIntent(new Intent(app, PlayListActivity.class).putExtra("playlistId", "7"));
        TextView title = page.findViewById(R.id.tv_playlist_title);
        Backend.await("the other collection", () -> "Festival Celebrations".contentEquals(title.getText()));
        RecyclerView others = page.findViewById(R.id.recyclerViewPlaylistSongs);
        // Collection 7 has three songs, and the tap on its third row below plays id 10.
        assertEquals(3, others.getAdapter().getItemCount());
        row(others, 2).findViewById(R.id.cardView).performClick();
        Backend.await("its last song playing", () -> player.isPlaying() && "10".equals(player.getCurrentAudio().getMediaId()));
        assertEquals("Tabla Rhythms", text(page, R.id.tv_song_title));
    }

    // ------------------------------------------------------------------ the Home player

    @Test
    public void homeListPlaysInThePlayerBarAndTheFullPlayerControlsIt() {
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        BrowseFragment browse = browse(home);
        RecyclerView trending = list(browse, R.id.recyclerViewTrending);
        // Tapping a trending card shows the collapsed strip at once, before the song has started,
        // which the assertion on the next line checks.
        row(trending, 0).findViewById(R.id.cardView).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_collpased_view).getVisibility());
        Backend.await("the song playing", () -> player.isPlaying());
        assertEquals("1", player.getCurrentAudio().getMediaId());
        assertEquals("Morning Raga Prayer", text(home, R.id.tv_song_title));
        layout(trending);
        assertEquals(View.VISIBLE, row(trending, 0).findViewById(R.id.musicVisualizer).getVisibility());

        // Two taps on the strip's button pause and then resume, each taking effect without
        // waiting.
        home.findViewById(R.id.strip_img_song_playPause).performClick();
        assertFalse(player.isPlaying());
        home.findViewById(R.id.strip_img_song_playPause).performClick();
        assertTrue(player.isPlaying());
        // After a fresh layout the visualizer stays on row 0 only, so pausing and resuming kept
        // the playing row.
        layout(trending);
        assertEquals(View.VISIBLE, row(trending, 0).findViewById(R.id.musicVisualizer).getVisibility());
        assertEquals(View.GONE, row(trending, 1).findViewById(R.id.musicVisualizer).getVisibility());

        // Tapping the strip opens the full player as a Dialog, which getLatestDialog returns.
        home.findViewById(R.id.ll_song_strip).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // Next in the full player updates both the strip and the dialog to song 2.
        full.findViewById(R.id.imgBtnNextSong).performClick();
        Backend.await("the next song", () -> player.isPlaying() && "2".equals(player.getCurrentAudio().getMediaId()));
        assertEquals("Evening Aarti", text(home, R.id.tv_song_title));
        assertEquals("Evening Aarti", ((TextView) full.findViewById(R.id.tv_song_name)).getText().toString());
        // Total time is shown as hours, minutes and seconds: song 2 reports 00:00:01, and song 1
        // after previous reports 00:00:02.
        assertEquals("00:00:01", ((TextView) full.findViewById(R.id.tv_song_total_time)).getText().toString());
        full.findViewById(R.id.imgBtnPreviousSong).performClick();
        Backend.await("the previous song", () -> player.isPlaying() && "1".equals(player.getCurrentAudio().getMediaId()));
        assertEquals("00:00:02", ((TextView) full.findViewById(R.id.tv_song_total_time)).getText().toString());

        SeekBar seekBar = full.findViewById(R.id.songSeekbar);
        // Progress 1500 followed by onStopTrackingTouch acts like a drag released at 1.5 seconds.
        seekBar.setProgress(1500);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The played-time label shows whole minutes and seconds at once, so 1500 ms reads 00:01.
        assertEquals("00:01", ((TextView) full.findViewById(R.id.tv_song_played_time)).getText().toString());
        // The seek reaches the player only when the main looper is idled, so lastSeekPosition is
        // read after that.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.lastSeekPosition() >= 1500);

        // With repeat on, running past the end restarts the same song (id 1) and it keeps playing.
        full.findViewById(R.id.imgBtnRepeatSong).performClick();
        assertTrue(player.isRepeatEnabled());
        playToTheEnd();
        assertEquals("1", player.getCurrentAudio().getMediaId());
        assertTrue(player.isPlaying());
        // A second tap turns repeat off, so the next end of song 1 advances to id 2.
        full.findViewById(R.id.imgBtnRepeatSong).performClick();
        playToTheEnd();
        Backend.await("the following song", () -> player.isPlaying() && "2".equals(player.getCurrentAudio().getMediaId()));

        // With shuffle on, the next pick is not fixed, so the test checks only that the player
        // left song 2.
        full.findViewById(R.id.imgBtnShuffleSong).performClick();
        assertTrue(player.isShuffleEnabled());
        full.findViewById(R.id.imgBtnNextSong).performClick();
        assertNotEquals("2", player.getCurrentAudio().getMediaId());
    }

    @Test
    public void aStartedPlaylistIsQueuedOnHomeUntilHomeIsGone() {
        ActivityController<HomeActivity> controller = openHome();
        View strip = controller.get().findViewById(R.id.ll_collpased_view);
        // Home hides the strip until something plays.
        assertEquals(View.GONE, strip.getVisibility());
        // Two bare SongModels with ids 1 and 2 are enough for Home to queue them.
        ArrayList<SongModel> songs = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            SongModel song = new SongModel();
            song.setId(id);
            song.setTitle("Song " + id);
            songs.add(song);
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(controller.get());
        // The playlistPlayStarted broadcast carries the list under addedPlaylistDetail; local
        // broadcasts are delivered on the main looper, hence the idle before checking.
        broadcasts.sendBroadcast(new Intent("playlistPlayStarted").putExtra("addedPlaylistDetail", songs));
        shadowOf(Looper.getMainLooper()).idle();
        // Home loads both songs into the player and shows the strip.
        assertEquals(2, player.getMediaList().size());
        assertEquals(View.VISIBLE, strip.getVisibility());

        // a Home that is gone takes no more of these broadcasts
        controller.pause().stop().destroy();
        // The strip is hidden by hand, so a broadcast still handled after destroy would show up as
        // the strip turning visible.
        strip.setVisibility(View.GONE);
        broadcasts.sendBroadcast(new Intent("playlistPlayStarted").putExtra("addedPlaylistDetail", songs));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void songPlayedInAPlaylistIsShownUnderRecentlyPlayedAndItsVoiceOverSkipped() {
        PlayListActivity page = openPlaylist("2", false);
        RecyclerView songs = page.findViewById(R.id.recyclerViewPlaylistSongs);
        Backend.await("the collection", () -> songs.getAdapter() != null);
        layout(songs);
        // Collection 2's first row plays song 2, and forward then moves to id 5; settle after each
        // lets requests sent while playing finish before Home is opened.
        row(songs, 0).findViewById(R.id.cardView).performClick();
        Backend.await("the song playing", () -> player.isPlaying());
        settle();
        page.findViewById(R.id.strip_img_song_forward).performClick();
        Backend.await("the next song", () -> player.isPlaying() && "5".equals(player.getCurrentAudio().getMediaId()));
        settle();

        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        // Recently played lists the latest song first, so id 5 comes before song 2.
        RecyclerView recent = list(browse(home), R.id.recyclerViewRecentlyPlayed);
        assertEquals("Temple Bells", ((TextView) row(recent, 0).findViewById(R.id.tv_title)).getText().toString());
        View second = row(recent, 1);
        assertEquals("Evening Aarti", ((TextView) second.findViewById(R.id.tv_title)).getText().toString());
        // Replaying song 2 from that list and opening the full player, where its skip button
        // appears.
        second.findViewById(R.id.cardView).performClick();
        home.findViewById(R.id.ll_song_strip).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        Backend.await("the song playing", () -> player.isPlaying() && "2".equals(player.getCurrentAudio().getMediaId()));
        View skip = full.findViewById(R.id.player_tv_skip_voice_over);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // Skipping seeks forward to at least 1000 ms once the looper runs, and then hides the
        // button while keeping its space (INVISIBLE).
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.lastSeekPosition() >= 1000);
        assertEquals(View.INVISIBLE, skip.getVisibility());
    }

    @Test
    public void homePlayerKeepsFollowingThePlayerAfterAPlaylistPageIsClosed() {
        ActivityController<HomeActivity> home = openHome();
        RecyclerView bhajans = list(browse(home.get()), R.id.recyclerViewBhajan);
        row(bhajans, 0).findViewById(R.id.cardViewFirst).performClick();
        ActivityController<PlayListActivity> page = next(home, PlayListActivity.class);
        Backend.await("the collection", () -> ((RecyclerView) page.get().findViewById(R.id.recyclerViewPlaylistSongs)).getAdapter() != null);
        // Play all starts song 1, the first of the collection opened from the bhajan card.
        page.get().findViewById(R.id.ll_play_all).performClick();
        Backend.await("the song playing", () -> player.isPlaying());

        // The page closes in the order Android uses when finishing back to Home: page paused, Home
        // restarted and resumed, then page stopped and destroyed.
        page.get().finish();
        page.pause();
        home.restart().resume();
        page.stop().destroy();
        // Home's strip still shows the song the page started, and its forward button moves the
        // shared queue from id 1 to id 3.
        assertEquals("Morning Raga Prayer", text(home.get(), R.id.tv_song_title));
        home.get().findViewById(R.id.strip_img_song_forward).performClick();
        Backend.await("the next song", () -> player.isPlaying() && "3".equals(player.getCurrentAudio().getMediaId()));
        assertEquals("Song of the River", text(home.get(), R.id.tv_song_title));
    }

    // ------------------------------------------------------------------ lyrics

    @Test
    public void lyricsAndMeaningFollowThePlayingPosition() {
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        RecyclerView trending = list(browse(home), R.id.recyclerViewTrending);
        row(trending, 0).findViewById(R.id.cardView).performClick();
        Backend.await("the song playing", () -> player.isPlaying());
        home.findViewById(R.id.ll_song_strip).performClick();
        // The lyrics button in the full player starts LyricDetailActivity, which next brings up
        // while pausing Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_to_lyrics).performClick();
        ActivityController<LyricDetailActivity> lyricsScreen = next(controller, LyricDetailActivity.class);
        LyricDetailActivity lyrics = lyricsScreen.get();
        LrcView lrcView = lyrics.findViewById(R.id.lrcView);
        // rows is read from the LrcView by reflection; song 1 is expected to have two timed lines.
        Backend.await("the lyrics", () -> rows(lrcView).size() == 2);
        assertEquals("Wake, the sun is rising", rows(lrcView).get(0).getContent());

        // Seeking the player directly to 1500 ms moves the view's currentRow to the second line
        // (index 1) with no looper idling.
        player.onSeekTo(1500);
        assertEquals(1, (int) ReflectionHelpers.getField(lrcView, "currentRow"));
        // The meaning button replaces the lines' content with their meanings.
        lyrics.findViewById(R.id.btn_meaning).performClick();
        assertEquals("A call to wake at dawn", rows(lrcView).get(0).getContent());
        // Back at 0 ms the row returns to 0; the check comes after 1100 ms of main-looper time has
        // run.
        player.onSeekTo(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, (int) ReflectionHelpers.getField(lrcView, "currentRow"));

        // The screen's own play/pause button pauses the shared player.
        lyrics.findViewById(R.id.img_song_play_pause).performClick();
        assertFalse(player.isPlaying());

        // once closed, the screen no longer follows the player
        lyricsScreen.pause().stop().destroy();
        // A seek to 1500 ms, which moved the row to 1 earlier, now leaves currentRow at 0.
        player.onSeekTo(1500);
        assertEquals(0, (int) ReflectionHelpers.getField(lrcView, "currentRow"));
    }

    // ------------------------------------------------------------------ song details

    @Test
    public void songDetailsOpenFromThePlayerAndAnAttributeStartsASearch() throws Exception {
        // Home is kept running so a single-task launch mode can hand the search Intent to it
        // later.
        ActivityController<HomeActivity> running = openHome();
        PlayListActivity page = openPlaylist("1", false);
        Backend.await("the collection", () -> ((RecyclerView) page.findViewById(R.id.recyclerViewPlaylistSongs)).getAdapter() != null);
        page.findViewById(R.id.ll_play_all).performClick();
        // The detail button starts MusicDetailScreen for the playing song, built here from that
        // started Intent.
        page.findViewById(R.id.img_song_detail).performClick();
        MusicDetailScreen details = Robolectric.buildActivity(MusicDetailScreen.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        TextView title = details.findViewById(R.id.tv_playlist_title);
        Backend.await("the details", () -> "Morning Raga Prayer".contentEquals(title.getText()));
        assertEquals("Devotional", text(details, R.id.tv_genre));
        assertEquals("Meera Sharma", text(details, R.id.tv_composer));
        // The duration uses the same hours-minutes-seconds form as the player, 00:00:02 for song
        // 1.
        assertEquals("00:00:02", text(details, R.id.tv_duration));
        // Song 1 has no accompanying artist, so that section is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.ll_accompanying_artist).getVisibility());

        // Tapping the genre starts Home with loadSearchFragment set and stores the genre on the
        // application as the search keyword.
        details.findViewById(R.id.ll_genre).performClick();
        Intent search = shadowOf(details).getNextStartedActivity();
        assertTrue(search.getBooleanExtra("loadSearchFragment", false));
        assertEquals("Devotional", MyApplication.getInstance().getSuggestionModel().getKeyword());
        // Android hands the Intent to the running Home only in a single-task launch mode
        int launchMode = details.getPackageManager().getActivityInfo(running.get().getComponentName(), 0).launchMode;
        // LAUNCH_MULTIPLE would create a new Home from the Intent; any other mode sends it to the
        // running Home through newIntent.
        HomeActivity home = launchMode == ActivityInfo.LAUNCH_MULTIPLE
                ? Robolectric.buildActivity(HomeActivity.class, search).setup().get() : running.newIntent(search).get();
        SearchFragment results = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("search");
        // The search fragment is found by its tag and given time to fill its songs list from the
        // stored keyword.
        Backend.await("the search results", () -> results.getView() != null
                && ((RecyclerView) results.getView().findViewById(R.id.recyclerViewSongs)).getAdapter() != null);
        assertTrue(((RecyclerView) results.getView().findViewById(R.id.recyclerViewSongs)).getAdapter().getItemCount() > 0);
        // Search is tab index 3 of the bottom navigation.
        assertEquals(3, ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getCurrentItem());
    }

    @Test
    public void songDetailsComeFromTheLocalCopyFirstAndNeedTheNetworkOtherwise() {
        Context app = RuntimeEnvironment.getApplication();
        DualMetaDataDetail stored = new DualMetaDataDetail();
        stored.setId(777);
        stored.setTitle("Stored Song");
        stored.setGenre("Stored Genre");
        // A record for id 777 is stored under language en, which is also saved as the selected
        // language so the screen looks up the same entry.
        new MyDbHelper(app).saveSongMetaDataInLocalDb(stored, "en");
        new SaveData(app).save("selected_language", "en");
        // With the network off, only the local copy can fill the screen.
        Backend.setNetwork(false);

        MusicDetailScreen local = openDetails("777");
        assertEquals("Stored Song", text(local, R.id.tv_playlist_title));
        assertEquals("Stored Genre", text(local, R.id.tv_genre));
        // The subgenre was never set, so its row is hidden; no dialog appears because no request
        // was needed.
        assertEquals(View.GONE, local.findViewById(R.id.ll_subgenre).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // Id 3 has no local copy, so offline the screen shows a dialog instead.
        openDetails("3");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    // ------------------------------------------------------------------ sharing

    @Test
    public void sharingGivesTheLinkOfTheSongCollectionOrArtist() {
        PlayListActivity collection = openPlaylist("1", false);
        Backend.await("the collection", () -> "Dawn Bhajans".contentEquals(((TextView) collection.findViewById(R.id.tv_playlist_title)).getText()));
        // Sharing a collection gives a link built from its playlistId; sharedText unwraps it from
        // the chooser.
        collection.findViewById(R.id.ll_share).performClick();
        assertEquals("https://music.example/collection?playlistId=1", sharedText(collection));

        PlayListActivity artist = openPlaylist("2", true);
        Backend.await("the artist", () -> "Ravi Verma".contentEquals(((TextView) artist.findViewById(R.id.tv_playlist_title)).getText()));
        // An artist page shares a link of the same form under its own path.
        artist.findViewById(R.id.ll_share).performClick();
        assertEquals("https://music.example/artist?playlistId=2", sharedText(artist));

        HomeActivity home = openHome().get();
        RecyclerView trending = list(browse(home), R.id.recyclerViewTrending);
        // A song shares through its row's menu with a link built from its musicId, here song 2
        // from trending row 1.
        row(trending, 1).findViewById(R.id.img_trending_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_share).performClick();
        assertEquals("https://cms.musicapp.example/song?musicId=2", sharedText(home));

        // offline, with no page loaded, share, play all and the song's details have nothing to act on
        Backend.setNetwork(false);
        PlayListActivity offline = openPlaylist("1", false);
        offline.findViewById(R.id.ll_share).performClick();
        offline.findViewById(R.id.ll_play_all).performClick();
        offline.findViewById(R.id.img_song_detail).performClick();
        // None of the three taps starts a screen, and the player never gets a current item.
        assertNull(shadowOf(offline).getNextStartedActivity());
        assertNull(player.getCurrentAudio());
    }

    // ------------------------------------------------------------------ the queue

    @Test
    public void queueTabShowsWhatWasAddedAndRemovesOneOrAll() {
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();
        BrowseFragment browse = browse(home);
        RecyclerView trending = list(browse, R.id.recyclerViewTrending);
        // Song 2 is queued from its trending menu, then the first bhajan collection from its
        // card's menu.
        row(trending, 1).findViewById(R.id.img_trending_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_to_queue).performClick();
        RecyclerView bhajans = list(browse, R.id.recyclerViewBhajan);
        row(bhajans, 0).findViewById(R.id.ll_first).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_to_queue).performClick();
        // The collection's songs are fetched before they are queued, so the test waits for the
        // success toast.
        Backend.await("the collection queued", () -> home.getString(R.string.added_to_queue_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));

        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        // Tab index 2 shows the library fragment as the queue once the looper has run the switch.
        shadowOf(Looper.getMainLooper()).idle();
        NowPlayingFragment queue = (NowPlayingFragment) home.getSupportFragmentManager().findFragmentByTag("library");
        RecyclerView queued = list(queue, R.id.recyclerview_all);
        // One song plus the collection's three gives 4 rows, with the song queued first at row 0.
        assertEquals(4, queued.getAdapter().getItemCount());
        assertEquals("Evening Aarti", ((TextView) row(queued, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, queue.getView().findViewById(R.id.img_delete_queue).getVisibility());

        row(queued, 0).findViewById(R.id.cardView).performClick();
        // Tapping the queued row plays song 2.
        Backend.await("the queued song playing", () -> player.isPlaying() && "2".equals(player.getCurrentAudio().getMediaId()));

        row(queued, 1).findViewById(R.id.img_trending_menu).performClick();
        // Deleting row 1 through its menu removes it from both the list and the library table,
        // leaving 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_song_delete).performClick();
        layout(queued);
        assertEquals(3, queued.getAdapter().getItemCount());
        assertEquals(3, new MyDbHelper(home).getLibraryMusicid().split(",").length);

        // A recreated view shows the same adapter, over the list that its new load fills.
        Backend.rebuildView(queue);
        RecyclerView again = list(queue, R.id.recyclerview_all);
        assertEquals(3, again.getAdapter().getItemCount());

        // Clear all, pressed on the rebuilt view, empties the adapter, shows the no-songs text and
        // hides its own button.
        queue.getView().findViewById(R.id.img_delete_queue).performClick();
        assertEquals(0, again.getAdapter().getItemCount());
        assertEquals(home.getString(R.string.no_songs_in_library), ((TextView) queue.getView().findViewById(R.id.tv_no_data)).getText().toString());
        assertEquals(View.GONE, queue.getView().findViewById(R.id.img_delete_queue).getVisibility());
    }

    @Test
    public void addingACollectionToTheQueueOfflineShowsTheInternetDialog() {
        HomeActivity home = openHome().get();
        RecyclerView bhajans = list(browse(home), R.id.recyclerViewBhajan);
        // The network goes off after the list has loaded, so only the add-to-queue request is
        // affected.
        Backend.setNetwork(false);
        row(bhajans, 0).findViewById(R.id.ll_first).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_add_to_queue).performClick();
        // The latest dialog is now the internet dialog, not the menu, and no ids reach the library
        // table.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", new MyDbHelper(home).getLibraryMusicid());
    }

    // ------------------------------------------------------------------ shared links

    @Test
    public void sharedSongLinkPlaysTheSongOnHome() {
        Backend.launchHome();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cms.musicapp.example/song?musicId=2"));
        // Home handles the VIEW Intent itself: it plays song 2 and stores it as the only library
        // id.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        Backend.await("the song playing", () -> player.isPlaying());
        assertEquals("2", player.getCurrentAudio().getMediaId());
        assertEquals("Evening Aarti", text(home, R.id.tv_song_title));
        assertEquals("2", new MyDbHelper(home).getLibraryMusicid());

        home.findViewById(R.id.ll_song_strip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go_to_lyrics).performClick();
        // Song 2 has no lyrics, so the lyrics button gives a toast instead of opening the lyrics
        // screen.
        assertEquals(home.getString(R.string.no_lyrics_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedCollectionAndArtistLinksOpenTheirPagesAndAnEmptySongLinkDoesNothing() {
        Backend.launchHome();
        // Collection and artist links open PlayListActivity directly, with the id taken from the
        // link's query.
        PlayListActivity collection = Robolectric.buildActivity(PlayListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://music.example/collection?playlistId=7"))).setup().get();
        Backend.await("the collection", () -> "Festival Celebrations".contentEquals(((TextView) collection.findViewById(R.id.tv_playlist_title)).getText()));

        PlayListActivity artist = Robolectric.buildActivity(PlayListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://music.example/artist?playlistId=2"))).setup().get();
        Backend.await("the artist", () -> "Ravi Verma".contentEquals(((TextView) artist.findViewById(R.id.tv_playlist_title)).getText()));

        // A song link with an empty musicId; settle gives any request it may start time to finish
        // before the player is checked.
        Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://cms.musicapp.example/song?musicId="))).setup();
        settle();
        assertNull(player.getCurrentAudio());

        // each host that the app's own share links use opens the screen that the link names
        for (String host : new String[] {"cms.musicapp.example", "music.example", "share.musicapp.example"}) {
            // opens asks the package manager, so these checks cover the manifest's intent filters,
            // not the screens' code.
            assertEquals(HomeActivity.class.getName(), opens("https://" + host + "/song?musicId=2"));
            assertEquals(PlayListActivity.class.getName(), opens("https://" + host + "/collection?playlistId=7"));
        }
        assertEquals(PlayListActivity.class.getName(), opens("https://music.example/artist?playlistId=2"));
    }

    // ------------------------------------------------------------------ helpers

    /** The launcher's path once a language is chosen: the splash registers the device, then Home. */
    private static ActivityController<HomeActivity> openHome() {
        // setup takes Home created from Backend.launchHome's Intent through to a resumed, visible
        // state.
        return Robolectric.buildActivity(HomeActivity.class, Backend.launchHome()).setup();
    }

    /** The screen the current one started, brought up in the order Android does. */
    private static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from, Class<T> type) {
        // The assertion stops the test at once if a different screen was started.
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The source pauses, the target is set up, and only then does the source stop.
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
        from.stop();
        return to;
    }

    /** A collection or artist page, opened with the extras its cards put in the Intent. */
    private static PlayListActivity openPlaylist(String id, boolean isArtist) {
        // Backend.launchHome runs for its setup; the Intent it returns is not used here.
        Backend.launchHome();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class);
        intent.putExtra("playlistId", id);
        intent.putExtra("isArtist", isArtist);
        return Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
    }

    private static MusicDetailScreen openDetails(String musicId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicDetailScreen.class);
        intent.putExtra("musicId", musicId);
        return Robolectric.buildActivity(MusicDetailScreen.class, intent).setup().get();
    }

    private static BrowseFragment browse(HomeActivity home) {
        // The browse page is a child of the fragment tagged HomeFragment, so the loop searches
        // that fragment's children once its view exists; if none is a BrowseFragment the test
        // fails.
        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        Backend.await("home fragment", () -> homeFragment.getView() != null);
        for (Fragment f : homeFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof BrowseFragment) {
                return (BrowseFragment) f;
            }
        }
        throw new AssertionError("no browse page");
    }

    /** A list of the fragment once its reply has filled it. */
    private static RecyclerView list(Fragment fragment, int id) {
        RecyclerView list = fragment.getView().findViewById(id);
        // Waits for at least one item, not just an adapter, so an empty list times out here rather
        // than failing on a missing row.
        Backend.await("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns only laid-out holders, so the list is laid out
        // first; a position with no bound row gives null and the test fails on itemView.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(View v) {
        // An exact 1080 by 1920 pixel pass gives the list a size to bind its visible rows without
        // a window.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static List<org.valbelor.lrc.LrcRow> rows(LrcView view) {
        // The LrcView keeps its rows in a private field, read here by reflection; the cast is
        // unchecked, hence the suppressed warning.
        return (List<org.valbelor.lrc.LrcRow>) ReflectionHelpers.getField(view, "rows");
    }

    /** The screen that the package manager picks for a tapped link. */
    private static String opens(String link) {
        // CATEGORY_BROWSABLE is added as a browser adds it, and exactly one match is required, so
        // a link claimed by two screens or by none fails with the link in the message.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0);
        assertEquals(link, 1, found.size());
        return found.get(0).activityInfo.name;
    }

    private static String sharedText(Activity activity) {
        // Shares go through a chooser, so the ACTION_SEND is unwrapped from EXTRA_INTENT and its
        // EXTRA_TEXT returned.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Lets the stream run past its end (the player's completion is timed on the looper). */
    private static void playToTheEnd() {
        // Runs the looper for the media length plus one second, so completion has fired before the
        // next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Backend.MEDIA_DURATION_MS + 1000));
    }

    /** Gives fire-and-forget requests time to reach the stand-in and their replies the looper. */
    private static void settle() {
        // Runs for about 800 ms of wall-clock time, idling the main looper every 50 ms, because
        // replies arriving from other threads run only when the looper is idled after they are
        // posted; an interrupt fails the test.
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
