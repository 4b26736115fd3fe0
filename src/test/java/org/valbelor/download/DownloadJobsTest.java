/*
 * Robolectric tests that drive the app's download paths from launch to playback. Each test reaches
 * HomeActivity through SplashActivity, then catches the service Intents the app starts and runs
 * those services by hand, because Robolectric only records started services. Results are read back
 * from MyDbHelper (stored paths per language and the uncompleted queue), from shadowed toasts and
 * notifications, and from the data sources the shadowed MediaPlayer was given. Shared state is the
 * played list and the splash controller that home() keeps for tests that destroy it; every wait on
 * asynchronous work goes through Backend.await.
 */
package org.valbelor.download;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.responseModels.playlist.SongModel;
import org.valbelor.network.NetworkChangeReceiver;
import org.valbelor.services.IndividualSongDownloadService;
import org.valbelor.services.RemainingSongDataService;
import org.valbelor.services.SongMetaDataPullService;
import org.valbelor.testing.Backend;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.activity.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    /**
     * JUnit runs this after each test, passed or failed, so Backend.settle always follows the
     * Backend.setUp of the same test.
     */
    @After
    public void settleBackend() {
        Backend.settle();
    }

    private Application app;
    private ActivityController<SplashActivity> splash;
    /**
     * Every DataSource the shadowed MediaPlayer asked media info for, in order; the playback
     * checks look for a local file path here, and the offline restart clears it first.
     */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void startBackend() {
        Backend.setUp();
        app = RuntimeEnvironment.getApplication();
        // The shadowed MediaPlayer needs media info for each data source it is given; this
        // provider records the source and reports Backend.MEDIA_DURATION_MS with a preparation
        // delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(Backend.MEDIA_DURATION_MS, 0);
        });
    }

    @Test
    public void downloadFromTheSongOptionsStoresFileMetadataAndPlaysItOffline() {
        HomeActivity home = home();
        // Opens the options sheet of row 0 in the trending list and picks its download entry.
        clickDownload(home, R.id.recyclerViewTrending, 0);

        Intent start = awaitService(DownloadIntentService.class);
        // The song is taken from the Intent the app built, so the later lookups use the id the app
        // actually chose.
        SongModel song = (SongModel) start.getSerializableExtra("downloadableSong");
        // Run as a plain Service: create, then one start command with start id 1.
        Robolectric.buildService(DownloadIntentService.class, start).create().startCommand(0, 1);
        MyDbHelper db = new MyDbHelper(app);
        // Looked up under "en", the language home() saved before the splash ran.
        Backend.await("the downloaded file", () -> pathOf(db, song.getId(), "en") != null);
        assertTrue(new File(pathOf(db, song.getId(), "en")).length() > 0);
        Backend.await("the completion toast", () ->
                app.getString(R.string.downloading_completed).equals(ShadowToast.getTextOfLatestToast()));
        // The notification is keyed by the song id, so this finds the one for this download.
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(song.getId());
        assertEquals(app.getString(R.string.downloading_completed),
                shadowOf(done).getContentText().toString());

        Intent metaStart = awaitService(SongMetaDataPullService.class);
        // Finishing the download makes the app start SongMetaDataPullService; it is an
        // IntentService, so it is built with buildIntentService.
        Robolectric.buildIntentService(SongMetaDataPullService.class, metaStart).create().startCommand(0, 1);
        Backend.await("the metadata in both languages", () ->
                db.getSongMetaData(String.valueOf(song.getId()), "en") != null
                        && db.getSongMetaData(String.valueOf(song.getId()), "hi") != null);
        // After the metadata, the same song must appear in the uncompleted queue in Hindi.
        Backend.await("the Hindi copy queued", () -> queued(db, song.getId(), "hi"));

        TabLayout tabs = home.findViewById(R.id.tabs);
        // Tab 3 is the page that holds recyclerview_all, the list of downloaded songs.
        tabs.getTabAt(3).select();
        Backend.await("the downloads page", () -> rowCount(home, R.id.recyclerview_all) > 0);
        row(home, R.id.recyclerview_all, 0).findViewById(R.id.cardView).performClick();
        // Passes only if playback was given the stored local path, not a remote one.
        Backend.await("playback of the local file", () ->
                played.contains(DataSource.toDataSource(pathOf(db, song.getId(), "en"))));

        // restarted offline, the splash rebuilds the downloaded paths while the Hindi copy is unfinished
        played.clear();
        // Network off before the restart, so the splash takes its offline path.
        Backend.resetPlayer();
        Backend.setNetwork(false);
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class, Backend.launchHome()).setup().get();
        ((TabLayout) restarted.findViewById(R.id.tabs)).getTabAt(3).select();
        Backend.await("the downloads page offline", () -> rowCount(restarted, R.id.recyclerview_all) > 0);
        row(restarted, R.id.recyclerview_all, 0).findViewById(R.id.cardView).performClick();
        Backend.await("playback after the restart", () -> !played.isEmpty());
        // The first source played after the restart must be the same local path that was stored
        // before it.
        assertEquals(DataSource.toDataSource(pathOf(db, song.getId(), "en")), played.get(0));
    }

    @Test
    public void twoDownloadsStartedTogetherEachStoreTheirOwnFile() {
        home();
        MyDbHelper db = new MyDbHelper(app);
        // Songs 3 and 5 go to one running service; each must get its own file named by its id,
        // under "en" because downloadOf passes languagePassed "en".
        startBoth(DownloadIntentService.class, song(3), song(5));
        Backend.await("both downloads", () -> pathOf(db, 3, "en") != null && pathOf(db, 5, "en") != null);
        assertTrue(pathOf(db, 3, "en").endsWith("/3.wav"));
        assertTrue(pathOf(db, 5, "en").endsWith("/5.wav"));
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3);
        // Notification 3 still carries "Song 3", so song 5's download did not overwrite it.
        assertEquals("Song 3", shadowOf(done).getContentTitle().toString());

        // the same for pending downloads, which run in the background service
        db.saveDownloadedSongInLocalDb(song(6), "hi");
        db.saveDownloadedSongInLocalDb(song(7), "hi");
        startBoth(IndividualSongDownloadService.class, song(6), song(7));
        Backend.await("both pending downloads", () -> pathOf(db, 6, "hi") != null && pathOf(db, 7, "hi") != null);
        assertTrue(pathOf(db, 6, "hi").endsWith("/6.wav"));
    }

    @Test
    public void aDownloadThatTheServerRefusesWaitsForTheNetwork() {
        home();
        SongModel missingFile = song(3);
        // A track URI with the .mp3 extension in place of .wav, which the server refuses.
        missingFile.setTrackUri(app.getString(R.string.base_url) + "audio/3.mp3");
        DownloadIntentService service =
                Robolectric.buildService(DownloadIntentService.class, downloadOf(missingFile)).create().startCommand(0, 1).get();
        // downloadId is read right after the start; seeing the same id once the service waits
        // shows that no new download was started meanwhile.
        int refused = service.downloadId;
        // The refused service must register itself as an observer of NetworkChangeReceiver's
        // observable.
        Backend.await("the refused download waiting for the network", () -> observing(service));
        assertEquals(refused, service.downloadId);

        missingFile.setSongLanguage("hi");
        // This Intent carries no languagePassed, so the background service stores the song in its
        // own language, set just above to "hi".
        IndividualSongDownloadService background = Robolectric.buildService(IndividualSongDownloadService.class,
                new Intent().putExtra("downloadableSong", missingFile)).create().startCommand(0, 1).get();
        // IndividualSongDownloadService keeps downloadId private, so it is read by reflection.
        int refusedInTheBackground = downloadIdOf(background);
        Backend.await("the refused pending download waiting for the network", () -> observing(background));
        assertEquals(refusedInTheBackground, downloadIdOf(background));
    }

    @Test
    public void downloadIsRefusedForOtherCopyrightsAndForSongsAlreadySaved() {
        HomeActivity home = home();
        clickDownload(home, R.id.recyclerViewInstrumentals, 3);
        assertEquals(app.getString(R.string.song_not_available_download), ShadowToast.getTextOfLatestToast());
        assertNull(nextAppService());

        clickDownload(home, R.id.recyclerViewTrending, 1);
        // The first click on trending row 1 starts a download; its service is never run, yet the
        // second click is already refused.
        awaitService(DownloadIntentService.class);
        clickDownload(home, R.id.recyclerViewTrending, 1);
        assertEquals(app.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());
        assertNull(nextAppService());
    }

    @Test
    public void pendingDownloadsFinishInTheBackgroundOneAfterAnother() {
        MyDbHelper db = new MyDbHelper(app);
        // Two Hindi rows exist before launch, so the app finds two downloads pending.
        db.saveDownloadedSongInLocalDb(song(3), "hi");
        db.saveDownloadedSongInLocalDb(song(5), "hi");
        home();
        // Destroying the splash comes before waiting for the service that handles pending
        // downloads.
        splash.destroy();

        runPendingDownloads();
        // Each pass hands on one download; the second pass picks up the song the first pass left.
        runPendingDownloads();
        Backend.await("both downloads", () -> pathOf(db, 3, "hi") != null && pathOf(db, 5, "hi") != null);
        assertTrue(new File(pathOf(db, 5, "hi")).length() > 0);
        // One more pass with nothing left pending must start no download.
        runRemainingSongDataService();
        assertNull(nextAppService());
    }

    @Test
    public void aPendingDownloadThatFailedOfflineResumesWhenTheNetworkComesBack() throws Exception {
        MyDbHelper db = new MyDbHelper(app);
        db.saveDownloadedSongInLocalDb(song(2), "hi");
        home();
        File storage = new File(app.getFilesDir(), "sangamStorage");
        // A plain file is put at this name in the files directory; while it exists the download
        // stores no path, and it is deleted before the network comes back.
        assertTrue(storage.createNewFile());
        Backend.setNetwork(false);
        splash.destroy();
        // Baseline count; the failed download is detected as one extra observer.
        int observers = NetworkChangeReceiver.getObservable().countObservers();
        runPendingDownloads();
        Backend.await("the failed download waiting for the network",
                () -> NetworkChangeReceiver.getObservable().countObservers() > observers);
        assertNull(pathOf(db, 2, "hi"));

        assertTrue(storage.delete());
        Backend.setNetwork(true);
        // The connectivity broadcast wakes the waiting service, which now finds the network on and
        // the blocking file gone.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.await("the resumed download", () -> pathOf(db, 2, "hi") != null);
        // finished, the service no longer reacts to network changes
        assertEquals(observers, NetworkChangeReceiver.getObservable().countObservers());
    }

    // ------------------------------------------------------------------ helpers

    /** The launcher's way in for a returning user: the splash registers the device and opens Home. */
    private HomeActivity home() {
        // Saved before the splash is built, so it starts with a language already chosen.
        SaveData saveData = new SaveData(app);
        saveData.save("selected_language", "en");
        saveData.save("isLanguageSelected", true);
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash finishes once it has opened Home.
        Backend.await("the home screen", splash.get()::isFinishing);
        Intent next = null;
        // Drains every started activity and keeps the last Intent for HomeActivity; draining also
        // keeps these Intents from later reads.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && HomeActivity.class.getName().equals(i.getComponent().getClassName())) {
                next = i;
            }
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Home is ready once the trending list has rows from the server.
        Backend.await("the browse page", () -> rowCount(home, R.id.recyclerViewTrending) > 0);
        return home;
    }

    /** One running service is given both songs, the second before the first has finished. */
    private <T extends android.app.Service> void startBoth(Class<T> service, SongModel first, SongModel second) {
        ServiceController<T> running = Robolectric.buildService(service, downloadOf(first)).create();
        running.startCommand(0, 1);
        // withIntent swaps the Intent on the same controller; start ids 1 and 2 keep the two
        // commands apart for a service that stops by start id.
        running.withIntent(downloadOf(second)).startCommand(0, 2);
    }

    /** Runs the pending-downloads service the app started and the download it hands on. */
    private void runPendingDownloads() {
        runRemainingSongDataService();
        Intent download = awaitService(IndividualSongDownloadService.class);
        Robolectric.buildService(IndividualSongDownloadService.class, download).create().startCommand(0, 1);
    }

    private void runRemainingSongDataService() {
        Intent start = awaitService(RemainingSongDataService.class);
        Robolectric.buildIntentService(RemainingSongDataService.class, start).create().startCommand(0, 1);
        // Idling the main looper runs the work the service posted, before the next await.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The Intent a download is started with: the player's download stores the song in English (its
     * languagePassed), the background one in the song's own language, Hindi.
     */
    private Intent downloadOf(SongModel song) {
        // Sets the song's own language to "hi" on the passed object itself, so the caller's song
        // changes too.
        song.setSongLanguage("hi");
        return new Intent(app, DownloadIntentService.class).putExtra("downloadableSong", song).putExtra("languagePassed", "en");
    }

    /** A song as the stand-in's lists give it. */
    private SongModel song(int id) {
        SongModel song = new SongModel();
        song.setId(id);
        song.setTitle("Song " + id);
        // Each song's file is audio/<id>.wav under base_url; the stored path ends with /<id>.wav,
        // as the concurrent test checks.
        song.setTrackUri(app.getString(R.string.base_url) + "audio/" + id + ".wav");
        song.setDuration("2");
        song.setVoiceOverTime("0");
        song.setCopyright("Ministry of Culture, Government of India");
        return song;
    }

    /** The next service the app started itself (Firebase's own registration intents skipped), or null. */
    private Intent nextAppService() {
        // Each read consumes one Intent, so the skipped Firebase Intents are gone for later reads
        // too.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().startsWith("org.valbelor.")) {
                return i;
            }
        }
        return null;
    }

    /** Waits for the app to start the service and returns the Intent it started it with. */
    private Intent awaitService(Class<?> service) {
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        Backend.await(service.getSimpleName(), () -> (started[0] = nextAppService()) != null);
        // Fails if the next app service is a different one, as when services start in an
        // unexpected order.
        assertEquals(service.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private void clickDownload(HomeActivity home, int list, int position) {
        row(home, list, position).findViewById(R.id.img_trending_menu).performClick();
        // The menu click opens the options sheet as a dialog, so the latest dialog is that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ll_download).performClick();
    }

    private static int rowCount(HomeActivity home, int list) {
        RecyclerView rv = home.findViewById(list);
        // Gives 0 while the view or its adapter is missing, so awaits can poll before the screen
        // is ready.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static View row(HomeActivity home, int list, int position) {
        RecyclerView rv = home.findViewById(list);
        // A measure and layout at a fixed 1080x1920 make the RecyclerView bind its view holders;
        // without them findViewHolderForAdapterPosition gives null and the itemView read fails.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String pathOf(MyDbHelper db, int id, String language) {
        // Gives the stored path of the first matching song, or null when the song is not in that
        // language's list.
        for (SongModel s : db.getAllDownloadedSongs(language)) {
            if (s.getId() == id) {
                return s.getLocalStoragePath();
            }
        }
        return null;
    }

    private static int downloadIdOf(IndividualSongDownloadService service) {
        return ReflectionHelpers.getField(service, "downloadId");
    }

    /** Whether the network observable holds this observer (taken out and put back to find out). */
    private static boolean observing(Observer observer) {
        // Observable has no contains method: if deleting the observer leaves the count unchanged
        // it was not there, otherwise it is added back.
        Observable network = NetworkChangeReceiver.getObservable();
        int count = network.countObservers();
        network.deleteObserver(observer);
        if (network.countObservers() == count) {
            return false;
        }
        network.addObserver(observer);
        return true;
    }

    private static boolean queued(MyDbHelper db, int id, String language) {
        // True when any uncompleted song has both this id and this language.
        for (SongModel s : db.getUnCompletedListOfSongs()) {
            if (s.getId() == id && language.equals(s.getSongLanguage())) {
                return true;
            }
        }
        return false;
    }
}
