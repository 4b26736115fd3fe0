/*
 * Robolectric tests that drive the search tab of HomeActivity against a StubServer that
 * Backend.setUp starts before each test. Each test reaches the tab through launchHome and
 * openSearchTab, searches through typeAndSearch or the suggestion list, and uses Backend.await to
 * wait on visible UI state rather than sleeping. The add-to-My-Music tests first create an account
 * through the app's own API client, using the code the server recorded. They then run the started
 * intent service by hand and read the user's songs back from the server. The row helpers force a
 * layout so that RecyclerView rows exist before they are read.
 */
package org.valbelor.views.fragment.search;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.NormalRegisterRequestModel;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.requestModel.VerifyOTPRequestModel;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.services.AddSongToMyMusicService;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.activity.LoginActivity;
import org.valbelor.views.activity.SplashActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search with suggestions, a result added to My Music, search "view all". */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @After
    public void settleBackend() {
        // JUnit runs this after every test, including a failed one, so it also runs after tests
        // that end with requests still pending.
        Backend.settle();
    }

    /**
     * Used by registerUser and by both login screens, so the accounts these tests create can
     * always sign in.
     */
    private static final String PASSWORD = "search1234";

    /**
     * Replaced before each test; registerUser reads the one-time code this server recorded for the
     * new email.
     */
    private StubServer server;

    @Before
    public void startBackend() {
        server = Backend.setUp();
    }

    @Test
    public void typingSuggestsAndAPickedSuggestionShowsResultsByType() {
        SearchFragment search = openSearchTab(launchHome());
        AutoCompleteTextView box = search.getView().findViewById(R.id.searchView);

        box.setText("lamp");
        // Suggestions arrive asynchronously and the adapter can be null until the first reply, so
        // the null check must come before getCount.
        Backend.await("suggestions", () -> box.getAdapter() != null && box.getAdapter().getCount() > 0);
        assertEquals("Lamp of Devotion", box.getAdapter().getItem(0));

        // Selecting row 0 and then calling performCompletion does what a tap on that suggestion
        // does, and this is what starts the search.
        box.setListSelection(0);
        box.performCompletion();
        TextView songs = search.getView().findViewById(R.id.tvSongs);
        Backend.await("results", () -> songs.getVisibility() == View.VISIBLE);
        // The count in the header comes from the result, so a picked song title yields exactly one
        // song here.
        assertEquals("Songs (1)", songs.getText().toString());
        assertEquals("Lamp of Devotion", titleOfRow(search.getView().findViewById(R.id.recyclerViewSongs), 0));
        // A song suggestion finds songs only.
        assertEquals(View.GONE, search.getView().findViewById(R.id.tvArtist).getVisibility());
        assertEquals(View.GONE, search.getView().findViewById(R.id.tv_collection).getVisibility());

        // The next word typed after a pick gets its own suggestions.
        box.setText("kav");
        // Checking item 0 by its text, and not only the count, avoids passing on the "lamp"
        // suggestions the adapter still holds.
        Backend.await("suggestions after the pick", () -> box.getAdapter().getCount() > 0
                && "Kavita Rao".equals(box.getAdapter().getItem(0)));
    }

    @Test
    public void aTypedSearchFillsEverySectionAndShowsViewAllAboveFiveOnly() throws ReflectiveOperationException {
        SearchFragment search = openSearchTab(launchHome());
        View screen = search.getView();
        TextView artists = screen.findViewById(R.id.tvArtist);

        typeAndSearch(search, "Meera");
        Backend.await("results", () -> artists.getVisibility() == View.VISIBLE);
        assertEquals("Artists (1)", artists.getText().toString());
        // Taken after the first search, so the check below compares two searches and catches a
        // search that adds another TextWatcher each time it runs.
        int watchers = textWatchers(screen.findViewById(R.id.searchView));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvSongs).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_songs_view_all).getVisibility());

        // "a" is in every song: the count is the server's, the rows stop at five, "view all" shows.
        typeAndSearch(search, "a");
        TextView songs = screen.findViewById(R.id.tvSongs);
        // The songs header is already visible from the "Meera" search, so the wait is on the exact
        // new text and not on visibility.
        Backend.await("results", () -> "Songs (12)".equals(songs.getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_songs_view_all).getVisibility());
        // The server reports 12 songs, but the section binds only the first five rows, which is
        // why "view all" appears.
        assertEquals(5, ((RecyclerView) screen.findViewById(R.id.recyclerViewSongs)).getAdapter().getItemCount());
        // Another search leaves the box with as many text listeners as before.
        assertEquals(watchers, textWatchers(screen.findViewById(R.id.searchView)));
    }

    @Test
    public void aSearchThatFindsNothingSaysSoAndOfflineShowsTheInternetDialog() {
        SearchFragment search = openSearchTab(launchHome());
        TextView noData = search.getView().findViewById(R.id.tv_no_data);

        // The nanoTime suffix makes the keyword unique, so no song, artist or collection can match
        // it.
        typeAndSearch(search, "zzqx" + System.nanoTime());
        Backend.await("the empty result", () -> noData.getVisibility() == View.VISIBLE
                && noData.getText().toString().equals(search.getString(R.string.no_data_found_for_search)));

        Backend.setNetwork(false);
        typeAndSearch(search, "Lamp");
        // No await here: with the network off, the dialog is expected right after the click,
        // before any request is made.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Info", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void signedOutAddToMyMusicLogsInFirstThenAddsTheSong() throws IOException {
        HomeActivity home = launchHome();
        // The account is registered but not signed in, so the app is still signed out when the
        // song is added.
        String email = registerUser(home);
        SearchFragment search = openSearchTab(home);
        TextView songs = search.getView().findViewById(R.id.tvSongs);
        typeAndSearch(search, "Veena");
        Backend.await("results", () -> songs.getVisibility() == View.VISIBLE);

        songOption(search.getView().findViewById(R.id.recyclerViewSongs), 0, R.id.ll_add_to_music).performClick();
        // getNextStartedActivity consumes the intent, and redirectionType 2 is the value this flow
        // must carry to the login screen.
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(2, toLogin.getIntExtra("redirectionType", 0));

        // Building the activity from the captured intent passes the redirection extra to it, as a
        // real start would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_normal_signin).performClick();
        // The login screen finishes itself once sign-in succeeds, so isFinishing marks the end of
        // the login.
        Backend.await("the login", login::isFinishing);

        runAddService();
        // The add is checked on the server: 8 is the id the test expects for the first "Veena"
        // result.
        assertEquals(Integer.valueOf(8), firstSongIdInMyMusic(login));
    }

    @Test
    public void signedInAddToMyMusicGoesStraightToTheServer() throws IOException {
        HomeActivity home = launchHome();
        String email = registerUser(home);
        // signIn returns the new HomeActivity that the app starts, and every later step must use
        // that one.
        home = signIn(home, email);
        SearchFragment search = openSearchTab(home);
        TextView songs = search.getView().findViewById(R.id.tvSongs);
        typeAndSearch(search, "Sitar");
        Backend.await("results", () -> songs.getVisibility() == View.VISIBLE);

        songOption(search.getView().findViewById(R.id.recyclerViewSongs), 0, R.id.ll_add_to_music).performClick();
        // Null means the app started no activity, so a signed-in add does not go through the login
        // screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        runAddService();
        assertEquals(Integer.valueOf(9), firstSongIdInMyMusic(home));
    }

    @Test
    public void viewAllListsEveryResultOfTheStoredSearch() {
        HomeActivity home = launchHome();
        SearchFragment search = openSearchTab(home);
        View viewAll = search.getView().findViewById(R.id.tv_songs_view_all);
        typeAndSearch(search, "a");
        Backend.await("results", () -> viewAll.getVisibility() == View.VISIBLE);
        // The box changes after the search; "view all" keeps to the search that was run.
        ((EditText) search.getView().findViewById(R.id.searchView)).setText("Lamp");

        // The keyword was changed to "Lamp" before this click, so the counter below proves the
        // page uses the stored "a".
        viewAll.performClick();
        Backend.await("the view-all screen", () ->
                home.getSupportFragmentManager().findFragmentByTag("viewAllSearchSong") != null);
        View page = home.getSupportFragmentManager().findFragmentByTag("viewAllSearchSong").getView();
        TextView counter = page.findViewById(R.id.tv_counter_text);
        Backend.await("the first page", () -> counter.getText().length() > 0);
        assertEquals("Showing 12 tracks for 'a'", counter.getText().toString());
        RecyclerView list = page.findViewById(R.id.recyclerview_all);
        // All 12 results are on the first page, and not only the five rows the search screen
        // showed.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Morning Raga Prayer", titleOfRow(list, 0));

        // A recreated view lists the same results; one left before its reply drops it.
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("viewAllSearchSong");
        Backend.rebuildView(shown);
        RecyclerView again = shown.getView().findViewById(R.id.recyclerview_all);
        Backend.await("the results again", () -> again.getAdapter() != null);
        assertEquals(12, again.getAdapter().getItemCount());
        assertEquals("Morning Raga Prayer", titleOfRow(again, 0));
        // The view is rebuilt and closed straight away, so its reply can only arrive after it is
        // gone.
        Backend.rebuildView(shown);
        shown.getView().findViewById(R.id.img_back).performClick();
        // Lets the pending reply land inside this test, so a failure to drop it shows up here.
        Backend.settle();
    }

    @Test
    public void viewAllOfCollectionsListsEveryCollectionFound() {
        HomeActivity home = launchHome();
        SearchFragment search = openSearchTab(home);
        View collectionsViewAll = search.getView().findViewById(R.id.tv_collection_view_all);
        // The keyword "s" is meant to find more than five collections, since "view all" appears
        // only above five.
        typeAndSearch(search, "s");
        Backend.await("results", () -> collectionsViewAll.getVisibility() == View.VISIBLE);

        collectionsViewAll.performClick();
        Backend.await("the view-all screen", () ->
                home.getSupportFragmentManager().findFragmentByTag("viewAllSearchSong") != null);
        View page = home.getSupportFragmentManager().findFragmentByTag("viewAllSearchSong").getView();
        TextView counter = page.findViewById(R.id.tv_counter_text);
        Backend.await("the first page", () -> counter.getText().length() > 0);
        RecyclerView list = page.findViewById(R.id.recyclerview_all);
        assertTrue(counter.getText().toString().matches("Showing \\d+ Collections for 's'"));
        // Word 1 of "Showing N Collections for 's'" is N, so the count matches only when every
        // collection is in the list.
        assertEquals(counter.getText().toString().split(" ")[1], String.valueOf(list.getAdapter().getItemCount()));
    }

    // ------------------------------------------------------------------ helpers

    /** The device registered by the launcher, as on a first start, then the home screen. */
    private HomeActivity launchHome() {
        // The splash starts the home screen only after the device key arrives, so waiting for a
        // started activity means registration has finished.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.await("the device key", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Consumes the splash's intent, so later getNextStartedActivity checks on other activities
        // start from a clean queue.
        shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private SearchFragment openSearchTab(HomeActivity home) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(3).performClick();
        Backend.await("the search tab", () ->
                home.getSupportFragmentManager().findFragmentByTag("search") != null);
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentByTag("search");
        // The stored (empty) search runs when the tab opens.
        Backend.await("the first search", () ->
                search.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return search;
    }

    private void typeAndSearch(SearchFragment search, String keyword) {
        ((EditText) search.getView().findViewById(R.id.searchView)).setText(keyword);
        // The search runs only on this button click; setting the text alone does not start it.
        search.getView().findViewById(R.id.img_btn_search).performClick();
    }

    /** A new account, registered and verified on the stand-in as the app's sign-up does. */
    private String registerUser(Context context) throws IOException {
        // The nanoTime part keeps each email unique, so every call registers a new account.
        String email = "search" + System.nanoTime() + "@example.com";
        ApiClientInterface api = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        NormalRegisterRequestModel register = new NormalRegisterRequestModel();
        register.setName("Search Tester");
        register.setEmail(email);
        register.setPassword(PASSWORD);
        register.setDeviceId(new Utils().getDeviceId(context));
        register.setLanguageCode("en");
        // A status of 1 is the success that registration must return before the code can be
        // verified.
        assertEquals(1, api.registerUser(register).execute().body().getStatus());
        VerifyOTPRequestModel verify = new VerifyOTPRequestModel();
        verify.setMobile("N/A");
        verify.setEmail(email);
        // The code is read from the server object, so the account is verified without any mail or
        // message.
        verify.setOtp(server.lastCodeSentTo(email));
        verify.setDeviceId(new Utils().getDeviceId(context));
        verify.setLanguageCode("en");
        assertEquals(1, api.verifyOTP(verify).execute().body().getStatus());
        return email;
    }

    /** Signs in on the My Music tab's login screen; the app then opens a new home screen. */
    private HomeActivity signIn(HomeActivity home, String email) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(1).performClick();
        Backend.await("the login screen", () ->
                home.getSupportFragmentManager().findFragmentByTag("loginFragment") != null);
        View login = home.getSupportFragmentManager().findFragmentByTag("loginFragment").getView();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        // Screens started before (the splash may start its next screen twice) are not this one.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        login.findViewById(R.id.btn_normal_signin).performClick();
        // Peek waits without consuming; the next line takes the intent and builds the new
        // HomeActivity from it.
        Backend.await("the new home screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs the add the app started, as the device would (the SDKs start services of their own
     * meanwhile), and waits for its reply.
     */
    private void runAddService() {
        Intent started = null;
        // Consumes started services one by one until the add service turns up; the other services
        // it passes over stay consumed.
        for (Intent i; started == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AddSongToMyMusicService.class.getName())) started = i;
        }
        assertNotNull("the add to My Music was not started", started);
        // handleIntent runs the service's work on the test thread, and the await below then waits
        // for its toast.
        Robolectric.buildIntentService(AddSongToMyMusicService.class, started).create().handleIntent();
        Backend.await("the add", () -> RuntimeEnvironment.getApplication().getString(R.string.added_to_my_music)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first song of the signed-in user's My Music on the server. */
    private Integer firstSongIdInMyMusic(Context context) throws IOException {
        SaveData saveData = new SaveData(context);
        RecentlyPlayedViewAllRequest request = new RecentlyPlayedViewAllRequest();
        // Asks for the first page of up to 15 songs; userId is the one the login saved in
        // SaveData.
        request.setLimit(15);
        request.setNextIndex(1);
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode("en");
        request.setUserId(saveData.getString("userId"));
        List<SongModel> songs = ApiClient.getApiClient(context).create(ApiClientInterface.class)
                .getAllUserSongs(request).execute().body().getSongList();
        // An empty list gives null, so the assertEquals in the caller fails with a clear message
        // instead of an IndexOutOfBoundsException.
        return songs.isEmpty() ? null : songs.get(0).getId();
    }

    private static int textWatchers(TextView box) throws ReflectiveOperationException {
        // mListeners is TextView's private list of TextWatchers; Robolectric runs the framework's
        // own TextView, so the field is there.
        Field listeners = TextView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(box)).size();
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric does not lay out views by itself; an exact 1080x1920 pass makes the
        // RecyclerView bind holders for the positions that fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Gives a NullPointerException if the position lies outside the laid-out area, because
        // findViewHolderForAdapterPosition then returns null.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String titleOfRow(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens a song row's option sheet and returns one of its rows. */
    private static View songOption(RecyclerView list, int position, int optionId) {
        // The menu icon opens the option sheet as a dialog, so the latest dialog holds the
        // requested option row.
        row(list, position).findViewById(R.id.img_trending_menu).performClick();
        return ShadowDialog.getLatestDialog().findViewById(optionId);
    }
}
