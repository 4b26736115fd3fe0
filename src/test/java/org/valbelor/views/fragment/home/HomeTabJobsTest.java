/*
 * Exercises each page of Home's Home tab under Robolectric: browse, collections, stations and
 * downloads, plus the view-all, search and detail screens they open. openHome builds HomeActivity
 * from Backend.launchHome and waits for HomeFragment's four child pages. It also sets the shared
 * fields home and homeFragment, which every later helper reads. page finds a tab's fragment, shown
 * waits for the screen in frame_container, and row lays a list out before reading a row. Network
 * loss, refused session keys and trips to the search tab check that screens reload or keep their
 * data.
 */
package org.valbelor.views.fragment.home;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.responseModels.homeModels.browse.SliderModel;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.network.NetworkChangeReceiver;
import org.valbelor.services.TokenRefreshService;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.activity.PlayListActivity;
import org.valbelor.views.activity.StationDetailAcivity;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home tab, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabJobsTest {

    @After
    public void settleBackend() {
        Backend.settle();
    }

    /**
     * Replaced by each openHome, so views taken from an earlier Home belong to an activity the
     * test no longer drives.
     */
    private HomeActivity home;
    /**
     * Assigned inside openHome's wait, and read by page, selectTab and the tests to reach the
     * tab's pages and pager.
     */
    private HomeFragment homeFragment;
    /**
     * Returned by Backend.setUp, and used to ask how many plays the server has recorded for a
     * device id.
     */
    private StubServer server;

    @Before
    public void startBackend() {
        server = Backend.setUp();
    }

    // ------------------------------------------------------------------ browse page

    @Test
    public void browsePageShowsEverySectionOfTheReply() {
        openHome();
        BrowseFragment browse = page(BrowseFragment.class);
        View v = browse.getView();
        RecyclerView trending = v.findViewById(R.id.recyclerViewTrending);
        // The trending list gets its adapter only when the browse reply is applied, so a non-null
        // adapter marks the reply as shown.
        Backend.await("browse reply", () -> trending.getAdapter() != null);

        // Once the reply is shown, the shimmer placeholder must be hidden.
        assertEquals(View.GONE, v.findViewById(R.id.shimmer_view_container).getVisibility());
        assertEquals(3, ((ViewPager) v.findViewById(R.id.autoScrollViewPager)).getAdapter().getCount());
        assertEquals(4, trending.getAdapter().getItemCount());
        assertEquals("Morning Raga Prayer", text(row(trending, 0), R.id.tv_title));
        assertSection(v, R.id.tvFestivePlaylist, "Festive Playlists", R.id.recyclerViewFestivePlaylist, 2);
        assertSection(v, R.id.tvInstrumentals, "Instrumentals", R.id.recyclerViewInstrumentals, 4);
        assertSection(v, R.id.tvBhajan, "Bhajans", R.id.recyclerViewBhajan, 5);
        // The artist header is checked only for visibility, because a null title makes
        // assertSection skip the text comparison.
        assertSection(v, R.id.tvArtist, null, R.id.recyclerArtist, 4);
        // A new device has played nothing: the recently played section hides its header.
        assertEquals(View.GONE, v.findViewById(R.id.tvRecentlyPlayed).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tv_recently_played_view_all).getVisibility());
    }

    @Test
    public void offlineStartShowsDownloadsAndLoadsBrowseWhenTheNetworkReturns() {
        // The first openHome registers the device while online; the second rebuilds Home with the
        // network off, which is the case under test.
        openHome();
        Backend.setNetwork(false);
        openHome();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_not_available),
                ShadowToast.getTextOfLatestToast());
        // With no network, HomeFragment opens on page 3, the downloads page, and the browse list
        // stays without an adapter because nothing was fetched.
        assertEquals(3, ((ViewPager) homeFragment.getView().findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView trending = page(BrowseFragment.class).getView().findViewById(R.id.recyclerViewTrending);
        assertNull(trending.getAdapter());

        Backend.setNetwork(true);
        // The receiver is called directly with a connectivity broadcast once the network is back
        // on. The browse and stations lists are then expected to load without rebuilding Home.
        new NetworkChangeReceiver().onReceive(home, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.await("browse reply after reconnecting", () -> trending.getAdapter() != null);
        assertEquals(4, trending.getAdapter().getItemCount());
        RecyclerView stations = page(StationFragment.class).getView().findViewById(R.id.recyclerViewRecommendedStations);
        Backend.await("stations after reconnecting", () -> stations.getAdapter() != null);

        // Offline again, the view-all screen is still pushed, but instead of loading it shows an
        // alert. The alert is the latest dialog ShadowAlertDialog recorded.
        Backend.setNetwork(false);
        page(BrowseFragment.class).getView().findViewById(R.id.tv_bhajans_view_all).performClick();
        shown(ViewAllCollectionFragment.class);
        assertEquals("Internet not available, check your internet connectivity and try again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void sliderTapPlaysItsSongOrOpensItsCollectionOrStation() {
        openHome();
        BrowseFragment browse = page(BrowseFragment.class);
        ViewPager slider = browse.getView().findViewById(R.id.autoScrollViewPager);
        // The slider's adapter appears only after the browse reply, so slide can count its pages.
        Backend.await("browse slider", () -> slider.getAdapter() != null);

        // slide finds the banner whose SliderModel has type 1, which plays its song in place;
        // types 2 and 3 below open a collection and a station.
        slide(browse, slider, 1).performClick();
        AudioStreamingManager player = AudioStreamingManager.getInstance(home);
        // The current audio is set by the click, but playback starts later, which is why isPlaying
        // is awaited after this check.
        assertEquals("1", player.getCurrentAudio().getMediaId());
        Backend.await("the slider's song playing", player::isPlaying);

        slide(browse, slider, 2).performClick();
        // getNextStartedActivity removes the intent it returns, so each call here yields the start
        // caused by the click just before it.
        Intent playlist = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals("7", playlist.getStringExtra("playlistId"));
        // The default of true makes the assertion fail when the extra is missing, so isArtist must
        // be present and false.
        assertFalse(playlist.getBooleanExtra("isArtist", true));

        slide(browse, slider, 3).performClick();
        Intent station = shadowOf(home).getNextStartedActivity();
        assertEquals(StationDetailAcivity.class.getName(), station.getComponent().getClassName());
        assertEquals("1", station.getStringExtra("stationId"));
    }

    // ------------------------------------------------------------------ view all

    @Test
    public void viewAllTrendingListsEverySongAndPlaysTheTappedOne() {
        openHome();
        View browse = page(BrowseFragment.class).getView();
        Backend.await("browse reply", () -> ((RecyclerView) browse.findViewById(R.id.recyclerViewTrending)).getAdapter() != null);

        browse.findViewById(R.id.tv_trending_view_all).performClick();
        ViewAllSongsFragment viewAll = (ViewAllSongsFragment) shown(ViewAllSongsFragment.class);
        RecyclerView list = viewAll.getView().findViewById(R.id.recyclerview_all);
        Backend.await("the first page", () -> list.getAdapter() != null);
        // The expected title is read from the browse section header instead of a fixed string, so
        // both screens must show the same text.
        assertEquals(((TextView) browse.findViewById(R.id.tvTrendingRightNow)).getText().toString(),
                text(viewAll.getView(), R.id.tv_title));
        assertEquals(6, list.getAdapter().getItemCount());
        // The reply has no next page, so reaching the list's end asks for none.
        row(list, 5);
        assertEquals(View.GONE, viewAll.getView().findViewById(R.id.progressBar).getVisibility());

        // The play button of row 2, the third song, is tapped, so the player's current media id
        // must be 3.
        row(list, 2).findViewById(R.id.img_song_play_pause).performClick();
        AudioStreamingManager player = AudioStreamingManager.getInstance(home);
        assertEquals("3", player.getCurrentAudio().getMediaId());
        Backend.await("the tapped song playing", player::isPlaying);
    }

    @Test
    public void viewAllRecentlyPlayedListsTheSongsThisDevicePlayed() {
        openHome();
        View browse = page(BrowseFragment.class).getView();
        RecyclerView festive = browse.findViewById(R.id.recyclerViewFestivePlaylist);
        Backend.await("browse reply", () -> festive.getAdapter() != null);
        // Opens the first festive collection; the PlayListActivity it starts is built from the
        // recorded intent.
        row(festive, 0).findViewById(R.id.ll_root).performClick();
        PlayListActivity playlist = Robolectric.buildActivity(PlayListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView songs = playlist.findViewById(R.id.recyclerViewPlaylistSongs);
        Backend.await("the collection's songs", () -> songs.getAdapter() != null);
        // The second song of the collection is played first.
        row(songs, 1).findViewById(R.id.cardView).performClick();
        // the second play is sent once the first has reached the server, so the two keep their order
        String deviceId = new Utils().getDeviceId(home);
        // Waiting for the server to count one play for this device before the second tap keeps the
        // two plays in click order on the server, which the order check below needs.
        Backend.await("the first play recorded", () -> server.songsPlayedOnDevice(deviceId) == 1);
        row(songs, 0).findViewById(R.id.cardView).performClick();
        // Titles are read after both taps: row 1 holds the song played first, and row 0 the song
        // played last.
        String playedFirst = text(row(songs, 1), R.id.tv_title);
        String playedLast = text(row(songs, 0), R.id.tv_title);

        // A fresh Home reloads browse, and the recently played view-all link is expected to become
        // visible now that this device has plays.
        openHome();
        View browseAgain = page(BrowseFragment.class).getView();
        Backend.await("recently played on the browse page",
                () -> browseAgain.findViewById(R.id.tv_recently_played_view_all).getVisibility() == View.VISIBLE);
        browseAgain.findViewById(R.id.tv_recently_played_view_all).performClick();
        RecentlyPlayedFragment recent = (RecentlyPlayedFragment) shown(RecentlyPlayedFragment.class);
        RecyclerView list = recent.getView().findViewById(R.id.recyclerview_all);
        Backend.await("recently played songs", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Recently played lists the latest play first, so the song played last is in row 0.
        assertEquals(playedLast, text(row(list, 0), R.id.tv_title));
        assertEquals(playedFirst, text(row(list, 1), R.id.tv_title));

        row(list, 1).findViewById(R.id.img_song_play_pause).performClick();
        AudioStreamingManager player = AudioStreamingManager.getInstance(home);
        // Compared by title, because the recently played rows are known here only by the titles
        // read from the collection.
        assertEquals(playedFirst, player.getCurrentAudio().getMediaTitle());
        Backend.await("the tapped song playing", player::isPlaying);

        // back from the search tab, the rebuilt view lists the songs again
        searchAndBack();
        RecyclerView again = shown(RecentlyPlayedFragment.class).getView().findViewById(R.id.recyclerview_all);
        Backend.await("recently played songs again", () -> again.getAdapter() != null);
        // Exactly two rows again, so the rebuilt view neither loses the songs nor lists them
        // twice.
        assertEquals(2, again.getAdapter().getItemCount());
    }

    @Test
    public void viewAllBhajansListsTheSectionsCollectionsAndOpensOne() {
        openHome();
        View browse = page(BrowseFragment.class).getView();
        Backend.await("browse reply", () -> ((RecyclerView) browse.findViewById(R.id.recyclerViewBhajan)).getAdapter() != null);

        // The bhajans view-all link pushes a ViewAllCollectionFragment onto Home's container.
        browse.findViewById(R.id.tv_bhajans_view_all).performClick();
        Fragment viewAll = shown(ViewAllCollectionFragment.class);
        RecyclerView list = viewAll.getView().findViewById(R.id.recyclerview_all);
        Backend.await("the first page", () -> list.getAdapter() != null);
        assertEquals("Bhajans", text(viewAll.getView(), R.id.tv_title));
        assertEquals(5, list.getAdapter().getItemCount());
        // All five collections fit on the first page, so no further page is being fetched.
        assertEquals(View.GONE, viewAll.getView().findViewById(R.id.progressBar).getVisibility());

        // Tapping row 1 must open PlayListActivity for collection id 2, marked as not an artist.
        row(list, 1).findViewById(R.id.cardView).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("playlistId"));
        assertFalse(next.getBooleanExtra("isArtist", true));
    }

    @Test
    public void allArtistsOpenAnArtistsPageWithTheirSongs() {
        // openAllArtists has already waited for a non-empty list, so the row count can be read at
        // once.
        ViewAllArtistFragment artists = openAllArtists();
        RecyclerView list = artists.getView().findViewById(R.id.recyclerview_all);
        assertEquals(4, list.getAdapter().getItemCount());

        row(list, 1).findViewById(R.id.cardView).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("playlistId"));
        // The default of false here makes the check fail if the extra is missing, so the artist
        // path must set isArtist to true.
        assertTrue(next.getBooleanExtra("isArtist", false));
        PlayListActivity artistPage = Robolectric.buildActivity(PlayListActivity.class, next).setup().get();
        RecyclerView songs = artistPage.findViewById(R.id.recyclerViewPlaylistSongs);
        Backend.await("the artist's songs", () -> songs.getAdapter() != null);
        // The activity's content root serves as the parent for the text lookup.
        assertEquals("Ravi Verma", text(artistPage.findViewById(android.R.id.content), R.id.tv_playlist_title));
        assertEquals(4, songs.getAdapter().getItemCount());

        // An expired session on the artist's page starts the token refresh.
        expireSession();
        PlayListActivity expired = Robolectric.buildActivity(PlayListActivity.class, next).setup().get();
        // peekNextStartedService leaves the intent queued, so getNextStartedService below can
        // still take it and read its component.
        Backend.await("the token refresh", () -> shadowOf(expired).peekNextStartedService() != null);
        assertEquals(TokenRefreshService.class.getName(),
                shadowOf(expired).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void artistSearchFiltersIgnoresEmptyTextAndSaysWhenNothingMatches() {
        ViewAllArtistFragment artists = openAllArtists();
        View v = artists.getView();
        RecyclerView list = v.findViewById(R.id.recyclerview_all);
        EditText search = v.findViewById(R.id.et_search);

        v.findViewById(R.id.ll_search).performClick();
        // With the field empty, a tap on the search button must not start a request, so the
        // progress bar stays hidden.
        assertEquals("empty text sends no search", View.GONE, v.findViewById(R.id.progressBar).getVisibility());

        search.setText("ravi");
        // Pressing the keyboard's done action on the field also starts a search.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The adapter is checked for a count of 1 rather than replaced, so the wait ends when the
        // list has narrowed to the single match.
        Backend.await("search result", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ravi Verma", text(row(list, 0), R.id.tv_title));

        // The nanoTime suffix gives a name that matches no artist, so the no-data message must
        // appear.
        search.setText("nobody-" + System.nanoTime());
        v.findViewById(R.id.ll_search).performClick();
        TextView noData = v.findViewById(R.id.tv_no_data);
        Backend.await("no result", () -> noData.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_artist_found), noData.getText().toString());

        // Clearing the text restores all four artists with no further tap.
        search.setText("");
        Backend.await("the full list again", () -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void viewAllRecentStationsOutliveTheScreenAndKeepTheirPagesAfterAnExpiredSessionAReturnOrOffline() throws Exception {
        // Starts on a device that has played one station, so the recently played view-all link is
        // visible.
        View v = stationsPageAfterOnePlayed();

        // Back before the first page arrives: the late reply finds the screen gone.
        v.findViewById(R.id.tvRecentlyPlayedViewAll).performClick();
        // executePendingTransactions pushes the view-all screen at once, so the back press pops it
        // before the first page reply can arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        home.onBackPressed();
        // Settling lets the late reply arrive after the screen is gone; if handling that reply
        // threw, the test would fail here.
        Backend.settle();
        View back = page(StationFragment.class).getView();
        Backend.await("back on the stations page", () -> back.findViewById(R.id.tvRecentlyPlayedViewAll).getVisibility() == View.VISIBLE);

        // The first page answered "session expired" is asked for again when the screen is back.
        String key = expireSession();
        back.findViewById(R.id.tvRecentlyPlayedViewAll).performClick();
        Fragment recent = shown(ViewAllRecentlyPlayedStationsFragment.class);
        // The progress bar turns GONE once the refused reply has been handled, with no list
        // filled.
        Backend.await("the expired session's reply", () -> recent.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The good key is restored before searchAndBack, so the first page the rebuilt view asks
        // for is accepted.
        new SaveData(home).save("authorizationHeader", key);
        searchAndBack();
        RecyclerView list = recent.getView().findViewById(R.id.recyclerview_all);
        Backend.await("the first page", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());

        // Back once more: the new view shows the stations already loaded.
        searchAndBack();
        Backend.settle();
        RecyclerView again = recent.getView().findViewById(R.id.recyclerview_all);
        assertEquals(1, again.getAdapter().getItemCount());
        assertEquals("Instrumental Station", text(row(again, 0), R.id.tv_title));

        // A scroll while offline leaves the next scroll free to ask for the page.
        Backend.settle();
        // The scroll made offline must not block later loads. The scroll made after the network
        // returns must show the progress bar, meaning the next page was requested.
        Backend.setNetwork(false);
        scrolled(again);
        Backend.setNetwork(true);
        scrolled(again);
        assertEquals(View.VISIBLE, recent.getView().findViewById(R.id.progressBar).getVisibility());
    }

    // ------------------------------------------------------------------ collections page

    @Test
    public void collectionsPageGroupsCollectionsAndOpensAGroupsViewAll() {
        openHome();
        // Tab 1 holds the grouped collections page.
        selectTab(1);
        View v = page(GroupedCollectionFragment.class).getView();
        RecyclerView groups = v.findViewById(R.id.recyclerViewCollection);
        Backend.await("grouped collections", () -> groups.getAdapter() != null);
        assertEquals(3, groups.getAdapter().getItemCount());
        assertEquals(3, ((ViewPager) v.findViewById(R.id.autoScrollViewPager)).getAdapter().getCount());
        // The first group, which holds six collections and so shows its view-all link.
        View daily = row(groups, 0);
        assertEquals(6, ((RecyclerView) daily.findViewById(R.id.recyclerViewCollections)).getAdapter().getItemCount());
        // "View all" only for a group of six or more.
        assertEquals(View.GONE, row(groups, 1).findViewById(R.id.tv_collection_group_view_all).getVisibility());

        // The group's view-all link pushes AdminCollectionViewAllFragment, titled with the group's
        // name.
        daily.findViewById(R.id.tv_collection_group_view_all).performClick();
        Fragment group = shown(AdminCollectionViewAllFragment.class);
        RecyclerView list = group.getView().findViewById(R.id.recyclerview_all);
        Backend.await("the group's collections", () -> list.getAdapter() != null);
        assertEquals("Daily Prayers", text(group.getView(), R.id.tv_title));
        assertEquals(6, list.getAdapter().getItemCount());

        // back from the search tab, the group's view is rebuilt and lists each collection once
        searchAndBack();
        RecyclerView again = shown(AdminCollectionViewAllFragment.class).getView().findViewById(R.id.recyclerview_all);
        Backend.await("the group's collections again", () -> again.getAdapter() != null);
        assertEquals(6, again.getAdapter().getItemCount());

        // The first collection in the group opens PlayListActivity for collection id 1.
        row(again, 0).findViewById(R.id.cardView).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("playlistId"));
    }

    @Test
    public void aCollectionCardThatNamesAGroupOpensThatGroup() {
        openHome();
        selectTab(1);
        RecyclerView groups = page(GroupedCollectionFragment.class).getView().findViewById(R.id.recyclerViewCollection);
        Backend.await("grouped collections", () -> groups.getAdapter() != null);
        // Each group row holds a nested list of cards; in the second group, the third card names
        // another group rather than a collection.
        RecyclerView festivals = row(groups, 1).findViewById(R.id.recyclerViewCollections);
        row(festivals, 2).findViewById(R.id.ll_root).performClick();

        // That card pushes the named group's view-all screen instead of starting PlayListActivity.
        Fragment group = shown(AdminCollectionViewAllFragment.class);
        RecyclerView list = group.getView().findViewById(R.id.recyclerview_all);
        Backend.await("the named group's collections", () -> list.getAdapter() != null);
        assertEquals("Vedic Chants", text(group.getView(), R.id.tv_title));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void collectionSearchListsMatchesIgnoresEmptyTextAndRestoresTheGroups() {
        openHome();
        selectTab(1);
        View v = page(GroupedCollectionFragment.class).getView();
        RecyclerView list = v.findViewById(R.id.recyclerViewCollection);
        Backend.await("grouped collections", () -> list.getAdapter() != null);
        Backend.settle(); // the page may load its groups twice while it becomes visible
        EditText search = v.findViewById(R.id.et_search);
        // The adapter is kept to compare by identity. Each search or reload installs a new
        // adapter, so a different object means the list was replaced.
        RecyclerView.Adapter grouped = list.getAdapter();

        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A done action with empty text must leave the very same adapter in place.
        assertTrue("empty text is ignored", list.getAdapter() == grouped);

        search.setText("temple");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Backend.await("search result", () -> list.getAdapter() != grouped);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Temple Mornings", text(row(list, 0), R.id.tv_title));

        // a new search empties the shown results at once: scrolling them meanwhile is safe
        search.setText("s");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The one-letter search is expected to match eight collections.
        Backend.await("a longer result", () -> list.getAdapter().getItemCount() == 8);
        // A short 200-pixel list leaves rows below the visible area, so the scrollBy below moves
        // the list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 200);
        // The new search starts while the eight results are shown, and the list is scrolled before
        // the reply arrives.
        search.setText("nothing-" + System.nanoTime());
        v.findViewById(R.id.ll_search).performClick();
        list.scrollBy(0, 400);
        TextView noData = v.findViewById(R.id.tv_no_data);
        Backend.await("no result", () -> noData.getVisibility() == View.VISIBLE);
        // The no-data message for collections differs from the artist page's and is read from
        // R.string.no_playlists_found.
        assertEquals(home.getString(R.string.no_playlists_found), noData.getText().toString());

        RecyclerView.Adapter searched = list.getAdapter();
        // Clearing the text brings back the three groups under a new adapter.
        search.setText("");
        Backend.await("the groups again", () -> list.getAdapter() != searched);
        assertEquals(3, list.getAdapter().getItemCount());

        // each return to the page reloads its groups
        for (int visit = 1; visit <= 2; visit++) {
            // Switching to tab 0 and back to tab 1 must install a new adapter. The loop does it
            // twice so the reload is not a one-off.
            RecyclerView.Adapter before = list.getAdapter();
            selectTab(0);
            selectTab(1);
            Backend.await("the groups reloaded on return " + visit, () -> list.getAdapter() != before);
        }

        // a search tried offline does not keep the page from reloading on return
        Backend.setNetwork(false);
        // The search is attempted with no network, so it cannot complete.
        search.setText("temple");
        v.findViewById(R.id.ll_search).performClick();
        Backend.setNetwork(true);
        RecyclerView.Adapter before = list.getAdapter();
        selectTab(0);
        selectTab(1);
        // After the network returns, a plain return to the tab must still replace the adapter with
        // freshly loaded groups.
        Backend.await("the groups reloaded after the offline search", () -> list.getAdapter() != before);
    }

    // ------------------------------------------------------------------ stations page

    @Test
    public void stationsPageListsStationsAndATapOpensTheStation() {
        openHome();
        selectTab(2);
        View v = page(StationFragment.class).getView();
        RecyclerView recommended = v.findViewById(R.id.recyclerViewRecommendedStations);
        Backend.await("stations", () -> recommended.getAdapter() != null);
        assertEquals(4, ((ViewPager) v.findViewById(R.id.autoScrollViewPager)).getAdapter().getCount());
        assertEquals(3, recommended.getAdapter().getItemCount());
        // The stations page hides the search card.
        assertEquals(View.GONE, v.findViewById(R.id.cardSearchView).getVisibility());
        // A new device has played no station yet.
        assertEquals(View.GONE, v.findViewById(R.id.tvRecentlyPlayedlabel).getVisibility());

        // The third recommended station carries id 3, which is passed to the station screen as the
        // stationId extra.
        row(recommended, 2).findViewById(R.id.cardView2).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StationDetailAcivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("stationId"));
    }

    @Test
    public void viewAllStationsListsRecentlyPlayedAndRecommendedStations() {
        View v = stationsPageAfterOnePlayed();
        // The recently played view-all link opens a screen listing only the one station this
        // device played.
        v.findViewById(R.id.tvRecentlyPlayedViewAll).performClick();
        Fragment recent = shown(ViewAllRecentlyPlayedStationsFragment.class);
        RecyclerView recentList = recent.getView().findViewById(R.id.recyclerview_all);
        Backend.await("recently played stations list", () -> recentList.getAdapter() != null);
        assertEquals(1, recentList.getAdapter().getItemCount());
        assertEquals("Instrumental Station", text(row(recentList, 0), R.id.tv_title));

        // Back pops the view-all screen; the wait for StationFragment to resume comes before its
        // other link is tapped.
        home.onBackPressed();
        Backend.await("back on the stations page", () -> page(StationFragment.class).isResumed());
        page(StationFragment.class).getView().findViewById(R.id.viewAllRecommendedStations).performClick();
        Fragment all = shown(ViewAllRecommendedStationsFragment.class);
        RecyclerView allList = all.getView().findViewById(R.id.recyclerview_all);
        Backend.await("all stations", () -> allList.getAdapter() != null);
        // The all-stations screen is titled from R.string.stations and lists the same three
        // recommended stations.
        assertEquals(home.getString(R.string.stations), text(all.getView(), R.id.tv_title));
        assertEquals(3, allList.getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ downloads page

    @Test
    public void downloadsPageListsTheSongsStoredOfflineAndPlaysThem() {
        openHome();
        selectTab(3);
        View v = page(MyDownloadsFragment.class).getView();
        // A new device has no downloads, so the page shows its empty message.
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(home.getString(R.string.no_downloaded_songs), text(v, R.id.tv_no_data));

        // What a download stores: the row, then its file's path once downloaded.
        SongModel song = new SongModel();
        song.setId(5);
        song.setTitle("Temple Bells");
        song.setArtist("Ravi Verma, Kavita Rao");
        song.setDuration("2");
        song.setTrackUri(RuntimeEnvironment.getApplication().getString(R.string.base_url) + "audio/5.wav");
        song.setCopyright("Ministry of Culture, Government of India");
        MyDbHelper db = new MyDbHelper(home);
        // A row is saved first and then updated with the stored file's path under the app's files
        // directory, the two steps a finished download goes through.
        db.saveDownloadedSongInLocalDb(song, "en");
        db.updateDownloadedSongDataInDB(song, home.getFilesDir() + "/sangamStorage/5.wav", "en");

        // Leaving tab 3 and returning makes the page read the database again and find the new row.
        selectTab(0);
        selectTab(3);
        RecyclerView list = v.findViewById(R.id.recyclerview_all);
        assertEquals(View.GONE, v.findViewById(R.id.tv_no_data).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Temple Bells", text(row(list, 0), R.id.tv_title));

        row(list, 0).findViewById(R.id.cardView).performClick();
        AudioStreamingManager player = AudioStreamingManager.getInstance(home);
        // Tapping the downloaded row makes the song with id 5 the current audio.
        assertEquals("5", player.getCurrentAudio().getMediaId());
        Backend.await("the downloaded song playing", player::isPlaying);

        // once the downloads are gone, the page lists none of them
        db.getWritableDatabase().delete("DownloadsTable", null, null);
        // The tab is revisited so the page rereads the now empty table.
        selectTab(0);
        selectTab(3);
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_no_data).getVisibility());
        // Either an absent adapter or an empty one passes.
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);
    }

    // ------------------------------------------------------------------ the paged collections page

    @Test
    public void pagedCollectionsReloadTheFirstPageAfterARefusedOrOfflineRequest() {
        openHome();
        // The paged page is created while the session key is refused.
        String key = expireSession();
        CollectionFragment page = new CollectionFragment();
        // commitNow attaches the fragment synchronously in frame_container, outside HomeFragment's
        // pager, so the test alone decides when it counts as shown.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commitNow();
        // Settling lets the refused first request finish before the key is restored.
        Backend.settle();

        // shown again, the page asks for its first page, which the refused request did not skip
        new SaveData(home).save("authorizationHeader", key);
        // setUserVisibleHint(true) is what a pager calls when a page becomes visible. With the key
        // restored, it must request the first page again.
        page.setUserVisibleHint(true);
        RecyclerView list = page.getView().findViewById(R.id.recyclerViewCollection);
        Backend.await("the first page", () -> list.getAdapter() != null);
        assertEquals(9, list.getAdapter().getItemCount());

        // a search tried offline does not keep the page from loading once shown again
        Backend.setNetwork(false);
        ((EditText) page.getView().findViewById(R.id.et_search)).setText("temple");
        // The search is started with the network off, so it cannot complete.
        page.getView().findViewById(R.id.ll_search).performClick();
        Backend.setNetwork(true);
        // Shown again once the network is back, the page must load the search's first page, a
        // single match.
        page.setUserVisibleHint(true);
        Backend.await("the search's first page", () -> list.getAdapter().getItemCount() == 1);
    }

    // ------------------------------------------------------------------ helpers

    /** The stations page once a recommended station has been played, so it lists it as recently played. */
    private View stationsPageAfterOnePlayed() {
        // A device with one played station: the station screen is opened from the recommended list
        // and its songs are awaited before Home is opened again.
        openHome();
        selectTab(2);
        RecyclerView recommended = page(StationFragment.class).getView().findViewById(R.id.recyclerViewRecommendedStations);
        Backend.await("stations", () -> recommended.getAdapter() != null);
        // Row 1 is the station that later appears as recently played.
        row(recommended, 1).findViewById(R.id.cardView2).performClick();
        StationDetailAcivity station = Robolectric.buildActivity(StationDetailAcivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Backend.await("the station's songs", () -> ((RecyclerView) station.findViewById(R.id.recyclerViewPlaylistSongs)).getAdapter() != null);

        openHome();
        selectTab(2);
        View v = page(StationFragment.class).getView();
        // The recently played view-all link becomes visible only after the stations page has
        // fetched this device's history.
        Backend.await("recently played stations", () -> v.findViewById(R.id.tvRecentlyPlayedViewAll).getVisibility() == View.VISIBLE);
        return v;
    }

    /**
     * The launcher's path on a device of its own once a language is chosen: the splash registers
     * the device, then opens Home on its Home tab.
     */
    private void openHome() {
        Context app = RuntimeEnvironment.getApplication();
        // Only the first openHome in a test writes a new ANDROID_ID, so later calls reopen Home as
        // the same device and its plays carry over.
        if (home == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "home-" + System.nanoTime());
        }
        // The previous Home activity is left behind; every helper works through the new one.
        home = Robolectric.buildActivity(HomeActivity.class, Backend.launchHome()).setup().get();
        // homeFragment is reassigned inside the condition, so after the wait it belongs to the new
        // Home. Four child pages mean every tab's page exists for page and selectTab.
        Backend.await("the Home tab", () -> {
            homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
            return homeFragment != null && homeFragment.getView() != null
                    && homeFragment.getChildFragmentManager().getFragments().size() >= 4;
        });
    }

    private ViewAllArtistFragment openAllArtists() {
        openHome();
        View browse = page(BrowseFragment.class).getView();
        Backend.await("browse reply", () -> ((RecyclerView) browse.findViewById(R.id.recyclerArtist)).getAdapter() != null);
        browse.findViewById(R.id.tv_artist_view_all).performClick();
        ViewAllArtistFragment artists = (ViewAllArtistFragment) shown(ViewAllArtistFragment.class);
        RecyclerView list = artists.getView().findViewById(R.id.recyclerview_all);
        // Waits for a non-empty list, not just an adapter, because callers read rows and counts at
        // once.
        Backend.await("all artists", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return artists;
    }

    private void selectTab(int index) {
        ((TabLayout) homeFragment.getView().findViewById(R.id.tabs)).getTabAt(index).select();
        // Waits for the pager to reach the chosen item, since page lookups and clicks right after
        // depend on it.
        Backend.await("page " + index, () -> ((ViewPager) homeFragment.getView().findViewById(R.id.viewpager)).getCurrentItem() == index);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type) {
        // Returns the first child fragment of the given type; it throws if the pager has not
        // created that page.
        for (Fragment f : homeFragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The screen pushed on Home's container. */
    private Fragment shown(Class<? extends Fragment> type) {
        Backend.await(type.getSimpleName(), () -> {
            // Both the type and the view are checked, because a fragment whose view is not yet
            // created cannot be searched; after the wait the same lookup is returned.
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            return type.isInstance(f) && f.getView() != null;
        });
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The banner of the slider page whose entry has the given type. */
    private View slide(Fragment host, ViewPager slider, int type) {
        // Each slide is made current in turn, because a ViewPager creates pages only near its
        // current item. A SliderFragment whose sliderObj argument has the wanted type yields its
        // header image.
        for (int i = 0; i < slider.getAdapter().getCount(); i++) {
            slider.setCurrentItem(i, false);
            // The condition is already true; this await is used only to let the work queued by the
            // page change run before the fragments are scanned.
            Backend.await("slide " + i, () -> true);
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                if (f instanceof SliderFragment && f.getView() != null
                        && ((SliderModel) f.getArguments().getSerializable("sliderObj")).getType() == type) {
                    return f.getView().findViewById(R.id.img_header);
                }
            }
        }
        // Reached when no slide of that type appeared at any position.
        throw new AssertionError("no slide of type " + type);
    }

    private static void assertSection(View page, int titleId, String title, int listId, int count) {
        // The section header must be visible even when its text is not compared.
        assertEquals(View.VISIBLE, page.findViewById(titleId).getVisibility());
        if (title != null) {
            assertEquals(title, text(page, titleId));
        }
        assertEquals(count, ((RecyclerView) page.findViewById(listId)).getAdapter().getItemCount());
    }

    /** Replaces the session key with one the server no longer knows; returns the key to put back. */
    private String expireSession() {
        SaveData saveData = new SaveData(home);
        String key = saveData.getString("authorizationHeader");
        // The nanoTime suffix gives a key the server cannot have issued, so requests made with it
        // are refused.
        saveData.save("authorizationHeader", "expired-" + System.nanoTime());
        // Callers put this key back with SaveData.save once the refused reply has been observed.
        return key;
    }

    /** The user opens the search tab and comes back: the screen on top gets a new view. */
    private void searchAndBack() {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(3).performClick();
        // Item 3 of the bottom bar opens the search screen, whose fragment tag marks the switch as
        // done. Back then returns, and executePendingTransactions applies the pop at once, so the
        // screen on top has its new view before the caller reads it.
        Backend.await("the search tab", () -> home.getSupportFragmentManager().findFragmentByTag("search") != null);
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** What the list's scroll listeners hear when the user drags it a little. */
    private static void scrolled(RecyclerView list) throws ReflectiveOperationException {
        // dispatchOnScrolled is not public on RecyclerView, so it is reached by reflection.
        // Calling it with dy 1 notifies the scroll listeners without moving the list.
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrolled", int.class, int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(list, 0, 1);
    }

    /**
     * Same exact 1080 by 1920 layout as before reading rows.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row outside the laid-out area has no holder, so the list scrolls to it and lays out
        // again; if it is still unbound, reading itemView throws.
        if (holder == null) {
            list.scrollToPosition(position);
            list.layout(0, 0, 1080, 1920);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        // The view found by id is cast to TextView, so a wrong id fails with a ClassCastException
        // or NullPointerException rather than a mismatch message.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
