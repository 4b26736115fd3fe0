/*
 * Robolectric tests drive the My Music tab of HomeActivity against the StubServer that
 * Backend.setUp returns before each test. Each test builds real activities, taps views, and then
 * checks two things: what the lists and toasts show, and what the server returns through the same
 * ApiClientInterface the app uses. The helpers at the end hold the shared setup. launchHome runs
 * the splash screen before HomeActivity, registerUser signs up and verifies an account through the
 * API, signIn logs it in through the tab's login screen, and signedInUserWith adds songs for that
 * user. Lists are read through loadedList, which waits for an exact row count. Started services
 * are not run on their own: tests take the started Intent with startedService and hand it to an
 * IntentService built by Robolectric.
 */
package org.valbelor.views.fragment.myMusic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.util.ReflectionHelpers;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.AddNewCollectionRequest;
import org.valbelor.models.requestModel.AddSongToMyMusicRequest;
import org.valbelor.models.requestModel.NormalRegisterRequestModel;
import org.valbelor.models.requestModel.RecentlyPlayedViewAllRequest;
import org.valbelor.models.requestModel.VerifyOTPRequestModel;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.services.AddSongToMyMusicService;
import org.valbelor.services.DeleteCollectionFromMyMusicService;
import org.valbelor.services.DeleteSongFromMyMusicService;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;
import org.valbelor.views.activity.AddNewCollectionScreen;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.activity.LoginActivity;
import org.valbelor.views.activity.SplashActivity;
import org.valbelor.views.fragment.search.SearchFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in user's songs and collections on the My Music tab. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicJobsTest {

    /**
     * Runs after every test, even one whose assertion failed, so Backend.settle is called before
     * the next test's startBackend.
     */
    @After
    public void settleBackend() {
        Backend.settle();
    }

    /**
     * registerUser gives every account this password and logIn types it back, so the two always
     * agree.
     */
    private static final String PASSWORD = "mymusic1234";

    /**
     * Assigned in startBackend before each test; registerUser reads the verification code from it
     * with lastCodeSentTo.
     */
    private StubServer server;

    /**
     * registerUser depends on server being set here before any test body runs.
     */
    @Before
    public void startBackend() {
        server = Backend.setUp();
    }

    // ------------------------------------------------------------------ songs

    @Test
    public void myMusicListsTheUsersSongsNewestFirst() throws IOException {
        // Song 3 is added before song 5, so 5 is the newest and must head the list.
        HomeActivity home = signedInUserWith(3, 5);
        // songsList waits for exactly two rows, so an extra or missing row fails the wait rather
        // than the title checks.
        RecyclerView songs = songsList(openMyMusic(home), 2);

        assertEquals("Temple Bells", titleOfRow(songs, 0));
        assertEquals("Song of the River", titleOfRow(songs, 1));
    }

    @Test
    public void aNewUserHasNoMusicAndNoPlaylists() throws IOException {
        // With no ids, the account is registered and signed in but the loop that adds songs runs
        // zero times.
        HomeActivity home = signedInUserWith();
        Fragment main = openMyMusic(home);
        // Waiting for zero rows still requires each page's adapter to exist, so the empty-state
        // text is read only after the first reply.
        songsList(main, 0);
        collectionsList(main, 0);

        assertEquals(home.getString(R.string.no_music_currently), noDataText(page(main, MyMusicSongsFragment.class)));
        assertEquals(home.getString(R.string.no_playlists), noDataText(page(main, MyMusicCollectionFragment.class)));
    }

    @Test
    public void aDeletedSongLeavesTheListAndTheServer() throws IOException {
        HomeActivity home = signedInUserWith(3, 5);
        RecyclerView songs = songsList(openMyMusic(home), 2);

        // The delete option only starts DeleteSongFromMyMusicService; the test runs that Intent
        // itself, since nothing here executes started services.
        option(songs, 0, R.id.ll_song_delete).performClick();
        Robolectric.buildIntentService(DeleteSongFromMyMusicService.class,
                startedService(DeleteSongFromMyMusicService.class)).create().handleIntent();
        // Row 0 is song 5, so after its delete only song 3 may remain, both in the list and on the
        // server.
        Backend.await("the delete", () -> songs.getAdapter().getItemCount() == 1);

        assertEquals(home.getString(R.string.deleted_from_my_music), ShadowToast.getTextOfLatestToast());
        assertEquals("Song of the River", titleOfRow(songs, 0));
        // Only ids are compared, so the server check does not depend on titles.
        List<Integer> onServer = new ArrayList<>();
        for (SongModel song : myMusicOnServer(home)) onServer.add(song.getId());
        assertEquals(java.util.Collections.singletonList(3), onServer);
    }

    // ------------------------------------------------------------------ collections

    @Test
    public void myCollectionsAreListedAndTheNextPageLoadsOnScroll() throws IOException {
        HomeActivity home = signedInUserWith();
        // Sixteen collections against a first page of 15 rows: the first reply fills 15 and the
        // sixteenth arrives only after a scroll.
        for (int i = 1; i <= 16; i++) createCollectionOnServer(home, "List " + i);
        Fragment main = openMyMusic(home);
        RecyclerView collections = collectionsList(main, 15);

        // Newest first puts List 16 at the top, and a collection with nothing added reports 0
        // songs.
        View first = row(collections, 0);
        assertEquals("List 16", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0 Songs", ((TextView) first.findViewById(R.id.tv_song_count)).getText().toString());
        // Scrolling far past the end triggers the next-page request; the one remaining item, List
        // 1, must land at position 15.
        collections.scrollBy(0, 10000);
        Backend.await("the second page", () -> collections.getAdapter().getItemCount() == 16);
        assertEquals("List 1", titleOfRow(collections, 15));

        // A recreated view shows both lists again; one left before its replies drops them.
        Backend.rebuildView(main);
        // After the rebuild, the collections list must again hold all 16 rows with List 1 last.
        assertEquals("List 1", titleOfRow(collectionsList(main, 16), 15));
        songsList(main, 0);
        // The second rebuild is followed at once by popping the back stack, so its replies come
        // after the view is gone; settle lets them arrive, and the test passes only if nothing
        // throws then.
        Backend.rebuildView(main);
        home.getSupportFragmentManager().popBackStackImmediate();
        Backend.settle();
    }

    // ------------------------------------------------------------------ picker

    @Test
    public void aSongIsAddedToAnExistingCollectionFromItsOptions() throws IOException {
        // Song 3 is the only song, so openPicker's row 0 is the song being added.
        HomeActivity home = signedInUserWith(3);
        createCollectionOnServer(home, "Rivers");
        Fragment main = openMyMusic(home);
        RecyclerView collections = collectionsList(main, 1);
        // openPicker waits for the picker's collections, so Rivers is already on screen when it is
        // read.
        AddNewCollectionScreen picker = openPicker(home, songsList(main, 1));
        RecyclerView choices = picker.findViewById(R.id.recyclerview_all);
        assertEquals("Rivers", titleOfRow(choices, 0));

        // Tapping a collection's card adds the song, and the picker finishing is the signal that
        // the add came back.
        row(choices, 0).findViewById(R.id.cardView).performClick();
        Backend.await("the add", picker::isFinishing);
        assertEquals(home.getString(R.string.song_added_to_collection), ShadowToast.getTextOfLatestToast());
        // The collections list on the home screen must show the new count without a reload, and
        // the server must agree.
        assertEquals("1 Songs", ((TextView) row(collections, 0).findViewById(R.id.tv_song_count)).getText().toString());
        assertEquals(1, userCollectionsOnServer(home).get(0).getTotalCount());
    }

    @Test
    public void theSameSongTwiceIsRefusedAndThePickerStaysOpen() throws IOException {
        HomeActivity home = signedInUserWith(3);
        createCollectionOnServer(home, "Rivers");
        Fragment main = openMyMusic(home);
        collectionsList(main, 1);
        RecyclerView songs = songsList(main, 1);
        AddNewCollectionScreen picker = openPicker(home, songs);
        row(picker.findViewById(R.id.recyclerview_all), 0).findViewById(R.id.cardView).performClick();
        // The first add must finish before the second picker opens, so the refusal below answers a
        // song already in the collection.
        Backend.await("the add", picker::isFinishing);

        // A second picker for the same song and collection: the server's refusal must reach a
        // toast, and this picker must stay open.
        AddNewCollectionScreen again = openPicker(home, songs);
        row(again.findViewById(R.id.recyclerview_all), 0).findViewById(R.id.cardView).performClick();
        Backend.await("the refusal", () -> "The song is already in this collection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aNewCollectionIsCreatedWithTheSongInIt() throws IOException {
        HomeActivity home = signedInUserWith(5);
        Fragment main = openMyMusic(home);
        RecyclerView collections = collectionsList(main, 0);
        AddNewCollectionScreen picker = openPicker(home, songsList(main, 1));

        // Create new playlist opens a naming dialog, read as the latest dialog.
        picker.findViewById(R.id.tv_create_new_playlist).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        View save = dialog.findViewById(R.id.tv_save);
        // Save starts disabled and turns on only once the name field has text.
        assertFalse(save.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_new_collection)).setText("Bells");
        assertTrue(save.isEnabled());
        save.performClick();

        // The picker finishing shows that the collection was created and the song was added in one
        // step.
        Backend.await("the new collection", picker::isFinishing);
        assertEquals(home.getString(R.string.song_added_to_collection), ShadowToast.getTextOfLatestToast());
        // The list had zero rows before; it now has one without any manual refresh.
        assertEquals(1, collections.getAdapter().getItemCount());
        assertEquals("Bells", titleOfRow(collections, 0));
        Collection onServer = userCollectionsOnServer(home).get(0);
        assertEquals("Bells", onServer.getTitle());
        assertEquals(1, onServer.getTotalCount());
    }

    @Test
    public void aNewCollectionGoesOnTopOfTheExistingOnes() throws IOException {
        // Older exists before My Music opens, so the collections list starts with one row.
        HomeActivity home = signedInUserWith(5);
        createCollectionOnServer(home, "Older");
        Fragment main = openMyMusic(home);
        RecyclerView collections = collectionsList(main, 1);
        AddNewCollectionScreen picker = openPicker(home, songsList(main, 1));
        RecyclerView choices = picker.findViewById(R.id.recyclerview_all);

        picker.findViewById(R.id.tv_create_new_playlist).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_new_collection)).setText("Newer");
        dialog.findViewById(R.id.tv_save).performClick();

        Backend.await("the new collection", picker::isFinishing);
        // In the picker the new collection goes above the existing one, matching the newest-first
        // order of the lists.
        assertEquals("Newer", titleOfRow(choices, 0));
        assertEquals("Older", titleOfRow(choices, 1));
        assertEquals(2, collections.getAdapter().getItemCount());
        assertEquals(2, userCollectionsOnServer(home).size());
    }

    // ------------------------------------------------------------------ a collection's options

    @Test
    public void aCollectionIsRenamedOnTheListAndTheServer() throws IOException {
        HomeActivity home = signedInUserWith();
        createCollectionOnServer(home, "Old name");
        RecyclerView collections = collectionsList(openMyMusic(home), 1);

        // The edit option opens a rename dialog with the current name filled in.
        option(collections, 0, R.id.ll_edit_playlist).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_name);
        assertEquals("Old name", name.getText().toString());
        name.setText("New name");
        dialog.findViewById(R.id.btn_save).performClick();

        // The wait is on the rename toast, so the list and server checks run only after the reply.
        Backend.await("the rename", () -> home.getString(R.string.playlist_name_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("New name", titleOfRow(collections, 0));
        assertEquals("New name", userCollectionsOnServer(home).get(0).getTitle());

        // Renamed again and left before the reply: the reply is dropped.
        option(collections, 0, R.id.ll_edit_playlist).performClick();
        dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Newest name");
        dialog.findViewById(R.id.btn_save).performClick();
        // Leaving right after save means the reply lands with the fragment gone; the server still
        // takes the new name, and settle must pass without a crash.
        home.getSupportFragmentManager().popBackStackImmediate();
        Backend.settle();
        assertEquals("Newest name", userCollectionsOnServer(home).get(0).getTitle());
    }

    @Test
    public void aDeletedCollectionLeavesTheListAndTheServer() throws IOException {
        HomeActivity home = signedInUserWith();
        createCollectionOnServer(home, "Keep");
        createCollectionOnServer(home, "Drop");
        RecyclerView collections = collectionsList(openMyMusic(home), 2);

        // Row 0 is Drop, the newer collection, so Keep must be all that is left.
        option(collections, 0, R.id.ll_delete_playlist).performClick();
        Robolectric.buildIntentService(DeleteCollectionFromMyMusicService.class,
                startedService(DeleteCollectionFromMyMusicService.class)).create().handleIntent();
        Backend.await("the delete", () -> collections.getAdapter().getItemCount() == 1);

        assertEquals(home.getString(R.string.collection_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("Keep", titleOfRow(collections, 0));
        List<Collection> onServer = userCollectionsOnServer(home);
        assertEquals(1, onServer.size());
        assertEquals("Keep", onServer.get(0).getTitle());
    }

    @Test
    public void deletesHandledBeforeTheFirstReplyEachRemoveTheirOwnItem() throws IOException {
        HomeActivity home = signedInUserWith(3, 5);
        createCollectionOnServer(home, "One");
        createCollectionOnServer(home, "Two");
        Fragment main = openMyMusic(home);
        RecyclerView songs = songsList(main, 2);
        RecyclerView collections = collectionsList(main, 2);

        // Both song deletes are queued before the service runs either one, and
        // handleBothInOneService handles both Intents on one instance before the first reply; each
        // reply must still remove its own row.
        option(songs, 0, R.id.ll_song_delete).performClick();
        option(songs, 1, R.id.ll_song_delete).performClick();
        handleBothInOneService(DeleteSongFromMyMusicService.class);
        option(collections, 0, R.id.ll_delete_playlist).performClick();
        option(collections, 1, R.id.ll_delete_playlist).performClick();
        // Collections get the same treatment, so the wait below covers all four removals at once.
        handleBothInOneService(DeleteCollectionFromMyMusicService.class);

        Backend.await("both songs and both collections off the lists", () ->
                songs.getAdapter().getItemCount() == 0 && collections.getAdapter().getItemCount() == 0);
        assertTrue(myMusicOnServer(home).isEmpty());
        assertTrue(userCollectionsOnServer(home).isEmpty());
    }

    @Test
    public void offlineAddAndDeleteTellTheUserThereIsNoInternet() throws IOException {
        HomeActivity home = signedInUserWith();
        createCollectionOnServer(home, "Keep");
        // The browse page's trending list supplies a song row with an add-to-music option, and it
        // must load before the network is cut.
        RecyclerView trending = home.findViewById(R.id.recyclerViewTrending);
        Backend.await("the browse page", () -> trending.getAdapter() != null && trending.getAdapter().getItemCount() > 0);
        RecyclerView collections = collectionsList(openMyMusic(home), 1);
        // Everything after this runs with no network, including the services the test starts by
        // hand.
        Backend.setNetwork(false);
        String offline = home.getString(R.string.internet_not_available);

        option(collections, 0, R.id.ll_delete_playlist).performClick();
        Robolectric.buildIntentService(DeleteCollectionFromMyMusicService.class,
                startedService(DeleteCollectionFromMyMusicService.class)).create().handleIntent();
        Backend.await("the delete's toast", () -> offline.equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that the second wait cannot pass on the delete's toast still being the latest.
        ShadowToast.reset();
        option(trending, 0, R.id.ll_add_to_music).performClick();
        Robolectric.buildIntentService(AddSongToMyMusicService.class,
                startedService(AddSongToMyMusicService.class)).create().handleIntent();
        Backend.await("the add's toast", () -> offline.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addMoreSongsOpensTheSearchTab() throws IOException {
        HomeActivity home = signedInUserWith();
        createCollectionOnServer(home, "Grow me");
        RecyclerView collections = collectionsList(openMyMusic(home), 1);

        // Add more songs on a collection must switch the home screen to its search tab.
        option(collections, 0, R.id.ll_add_more_songs).performClick();
        Backend.await("the search tab", () ->
                home.getSupportFragmentManager().findFragmentByTag("search") instanceof SearchFragment);
        // Position 3 of the bottom navigation is the search tab, the same position tab(home, 3)
        // uses in the signed-out test.
        assertEquals(3, ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getCurrentItem());
    }

    @Test
    public void aLoginLeftBeforeItsReplyOpensNothing() throws IOException {
        // registerUser makes a verified account without signing in, so tab 1 shows the login
        // screen.
        HomeActivity home = launchHome();
        String email = registerUser(home);
        tab(home, 1);
        Backend.await("the login screen", () ->
                home.getSupportFragmentManager().findFragmentByTag("loginFragment") != null);
        logIn(home.getSupportFragmentManager().findFragmentByTag("loginFragment").getView(), email);
        // Popping before the reply means the login reply must not start any activity once it
        // arrives.
        home.getSupportFragmentManager().popBackStackImmediate();
        Backend.settle();
        assertNull(shadowOf(home).peekNextStartedActivity());
    }

    @Test
    public void signedOutAddToCollectionLogsInFirstThenOpensThePicker() throws IOException {
        HomeActivity home = launchHome();
        String email = registerUser(home);
        // Still signed out, the user goes to search, where add to collection must ask for a login
        // first.
        tab(home, 3);
        Backend.await("the search tab", () -> home.getSupportFragmentManager().findFragmentByTag("search") != null);
        View search = home.getSupportFragmentManager().findFragmentByTag("search").getView();
        ((EditText) search.findViewById(R.id.searchView)).setText("Tabla");
        search.findViewById(R.id.img_btn_search).performClick();
        RecyclerView results = search.findViewById(R.id.recyclerViewSongs);
        Backend.await("results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);

        // Signed out, add to collection starts LoginActivity with redirectionType 3 instead of the
        // picker.
        option(results, 0, R.id.ll_add_to_collection).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(3, toLogin.getIntExtra("redirectionType", 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        logIn(login.findViewById(android.R.id.content), email);
        // After the login, LoginActivity finishes and starts the picker for the chosen song,
        // carried in selectedSongToPlay; 10 is the id of the one result for Tabla.
        Backend.await("the picker", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());

        Intent toPicker = shadowOf(login).getNextStartedActivity();
        assertEquals(AddNewCollectionScreen.class.getName(), toPicker.getComponent().getClassName());
        assertEquals(10, ((SongModel) toPicker.getSerializableExtra("selectedSongToPlay")).getId());
    }

    @Test
    public void offlineMyMusicShowsTheInternetDialog() throws IOException {
        HomeActivity home = signedInUserWith();
        // The network is cut before the tab opens, so the songs page's first load is the one that
        // meets it.
        Backend.setNetwork(false);

        openMyMusic(home);
        Backend.await("the songs page", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog's title is checked, not only its presence, to tell it from other alert
        // dialogs.
        assertEquals("Info", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A new account (registered and verified on the stand-in as the app's sign-up does) holding
     * the given songs (the last one added first), signed in on the My Music tab's login screen;
     * returns the home screen the app opens after the login.
     */
    private HomeActivity signedInUserWith(int... songIds) throws IOException {
        // A fresh account for each call, so tests never share songs or collections.
        HomeActivity home = launchHome();
        HomeActivity signedIn = signIn(home, registerUser(home));
        // Each id is added with its own request, so the order of songIds is the order of addition;
        // any status other than 1 fails here rather than later.
        for (int id : songIds) {
            AddSongToMyMusicRequest add = new AddSongToMyMusicRequest();
            add.setMusicIds(String.valueOf(id));
            // base reads the userId that SaveData holds, so songs are added only after signIn has
            // stored the login.
            base(signedIn, add);
            assertEquals(1, api(signedIn).addMusicToUserList(add).execute().body().getStatus());
        }
        return signedIn;
    }

    /** The device registered by the launcher, as on a first start, then the home screen. */
    private static HomeActivity launchHome() {
        // The splash runs first so the device key is fetched; its started screen is only the
        // signal, and a fresh HomeActivity is built instead.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.await("the device key", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** A new account, registered and verified on the stand-in as the app's sign-up does. */
    private String registerUser(Context context) throws IOException {
        // System.nanoTime makes each address differ between calls, so registering never meets an
        // existing account.
        String email = "mymusic" + System.nanoTime() + "@example.com";
        NormalRegisterRequestModel register = new NormalRegisterRequestModel();
        register.setName("My Music Tester");
        register.setEmail(email);
        register.setPassword(PASSWORD);
        base(context, register);
        assertEquals(1, api(context).registerUser(register).execute().body().getStatus());
        VerifyOTPRequestModel verify = new VerifyOTPRequestModel();
        verify.setMobile("N/A");
        verify.setEmail(email);
        // The code to verify with is the last one the server recorded for this address, so the
        // verification uses exactly what the sign-up sent.
        verify.setOtp(server.lastCodeSentTo(email));
        base(context, verify);
        assertEquals(1, api(context).verifyOTP(verify).execute().body().getStatus());
        return email;
    }

    /** Signs in on the My Music tab's login screen; returns the home screen the app opens then. */
    private static HomeActivity signIn(HomeActivity home, String email) {
        // Tab 1 while signed out shows the fragment tagged loginFragment.
        tab(home, 1);
        Backend.await("the login screen", () ->
                home.getSupportFragmentManager().findFragmentByTag("loginFragment") != null);
        logIn(home.getSupportFragmentManager().findFragmentByTag("loginFragment").getView(), email);
        // A successful login starts a new HomeActivity; the Intent it started is built into that
        // activity, which replaces the old one for the rest of the test.
        Backend.await("the new home screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void logIn(View login, String email) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        // Screens started before (the splash may start its next screen twice) are not this one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Clicking only after the drain above means the next started activity a caller finds comes
        // from this sign-in.
        login.findViewById(R.id.btn_normal_signin).performClick();
    }

    /**
     * Creates the collection through the API as the signed-in user; screens see it only on their
     * next load, which is why tests create collections before openMyMusic.
     */
    private void createCollectionOnServer(Context context, String name) throws IOException {
        AddNewCollectionRequest request = new AddNewCollectionRequest();
        request.setCollectionName(name);
        base(context, request);
        assertEquals(1, api(context).addNewUserCollection(request).execute().body().getStatus());
    }

    /**
     * The same list request as the collections check, so both read the whole state on the server.
     */
    private List<SongModel> myMusicOnServer(Context context) throws IOException {
        return api(context).getAllUserSongs(listRequest(context)).execute().body().getSongList();
    }

    /**
     * Collections come back newest first, so get(0) in the tests is the most recent one.
     */
    private List<Collection> userCollectionsOnServer(Context context) throws IOException {
        return api(context).getUserCollection(listRequest(context)).execute().body().getCollectionList();
    }

    /**
     * A limit of 100 from index 1 covers every list these tests build, so one page is the whole
     * list.
     */
    private static RecentlyPlayedViewAllRequest listRequest(Context context) {
        RecentlyPlayedViewAllRequest request = new RecentlyPlayedViewAllRequest();
        request.setLimit(100);
        request.setNextIndex(1);
        base(context, request);
        return request;
    }

    /**
     * Every request carries the device id, English as the language, and the userId saved in
     * SaveData.
     */
    private static void base(Context context, org.valbelor.models.requestModel.BaseApiRequest request) {
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode("en");
        request.setUserId(new SaveData(context).getString("userId"));
    }

    /**
     * A fresh interface over the app's own ApiClient, so the tests reach the same server as the
     * screens.
     */
    private static ApiClientInterface api(Context context) {
        return ApiClient.getApiClient(context).create(ApiClientInterface.class);
    }

    /**
     * Positions used here: 1 opens My Music, or the login screen when signed out, and 3 opens
     * search.
     */
    private static void tab(HomeActivity home, int position) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(position).performClick();
    }

    /**
     * Waits for both the fragment tagged userMusic and its view, since the page lookups go through
     * its child fragment manager.
     */
    private static Fragment openMyMusic(HomeActivity home) {
        tab(home, 1);
        Backend.await("the My Music tab", () -> {
            Fragment main = home.getSupportFragmentManager().findFragmentByTag("userMusic");
            return main != null && main.getView() != null;
        });
        return home.getSupportFragmentManager().findFragmentByTag("userMusic");
    }

    /**
     * Returns the first child of the requested type, or null when it is not added yet; loadedList
     * checks for that null inside its wait.
     */
    private static <T extends Fragment> T page(Fragment main, Class<T> type) {
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * rows is the exact count to wait for, not a minimum.
     */
    private static RecyclerView songsList(Fragment main, int rows) {
        return loadedList(main, MyMusicSongsFragment.class, rows);
    }

    private static RecyclerView collectionsList(Fragment main, int rows) {
        return loadedList(main, MyMusicCollectionFragment.class, rows);
    }

    /** A page's list once its first reply has arrived with the given number of rows. */
    private static RecyclerView loadedList(Fragment main, Class<? extends Fragment> type, int rows) {
        // The whole lookup is repeated inside the wait because the page, its view and its adapter
        // can all appear late; comparing with == means a list holding more rows than expected
        // never satisfies it.
        Backend.await(type.getSimpleName(), () -> {
            Fragment p = page(main, type);
            if (p == null || p.getView() == null) return false;
            RecyclerView list = p.getView().findViewById(R.id.recyclerview_all);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
        // Looked up again after the wait, since the condition's lambda cannot hand the list back.
        return page(main, type).getView().findViewById(R.id.recyclerview_all);
    }

    /**
     * Reads the page's empty-state text view, used only after the list has loaded empty.
     */
    private static String noDataText(Fragment page) {
        return ((TextView) page.getView().findViewById(R.id.tv_no_data)).getText().toString();
    }

    /** Add to collection from a song's options: the picker the app opens for a signed-in user. */
    private static AddNewCollectionScreen openPicker(HomeActivity home, RecyclerView songs) {
        // Always uses row 0 of the songs list, then builds the started Intent into a real picker
        // activity.
        option(songs, 0, R.id.ll_add_to_collection).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AddNewCollectionScreen.class.getName(), started.getComponent().getClassName());
        AddNewCollectionScreen picker = Robolectric.buildActivity(AddNewCollectionScreen.class, started).setup().get();
        // The tests treat the hidden progress bar as the picker's collections having loaded.
        Backend.await("the collections to pick from", () ->
                picker.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return picker;
    }

    /** The app's start of the given service (the SDKs start services of their own meanwhile). */
    private static Intent startedService(Class<?> service) {
        // Started services are taken in order and any of another class are discarded, so two calls
        // for one service return its two starts in order.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return i;
        }
        // Failing here names the service, which is clearer than a null Intent failing later.
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /** The service handles the two Intents the app started, one after the other, before any reply arrives. */
    private static void handleBothInOneService(Class<? extends android.app.IntentService> service) {
        // The first Intent goes through handleIntent; the second is passed to onHandleIntent by
        // reflection on the same instance, so both requests go out before the first reply is
        // handled.
        android.app.IntentService running = Robolectric.buildIntentService(service, startedService(service)).create().handleIntent().get();
        ReflectionHelpers.callInstanceMethod(running, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, startedService(service)));
    }

    private static View row(RecyclerView list, int position) {
        // Lays the list out at 1080 by 1920 so view holders exist; a position with no holder in
        // that area gives null and throws on itemView.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Every list row used here shows its title in tv_title, so this serves songs, collections and
     * picker choices.
     */
    private static String titleOfRow(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens a row's option sheet and returns one of its rows. */
    private static View option(RecyclerView list, int position, int optionId) {
        // The menu icon opens an option dialog, and the latest dialog is taken as that sheet, so
        // no other dialog may open in between.
        row(list, position).findViewById(R.id.img_trending_menu).performClick();
        return ShadowDialog.getLatestDialog().findViewById(optionId);
    }
}
