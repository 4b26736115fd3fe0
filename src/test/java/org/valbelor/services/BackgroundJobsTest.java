/*
 * Robolectric tests for the app's background work: push notifications, saving the FCM token,
 * location reports, token refresh, reloading Home when the network returns, and sign-in. Most
 * tests first register the device through SplashActivity, then catch the service Intents the app
 * starts and run them by hand with onHandleIntent. Results are checked on the StubServer that
 * Backend.setUp returns, looked up by device id, or in SaveData, in shadowed notifications and
 * toasts, or on screen. Backend is set up before each test and settled after it.
 */
package org.valbelor.services;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.commonInterfaces.LocationInterface;
import org.valbelor.database.MyDbHelper;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;
import org.valbelor.views.MyApplication;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.activity.PlayListActivity;
import org.valbelor.views.activity.SplashActivity;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push, FCM token, location, token refresh, network return and analytics. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    @After
    public void settleBackend() {
        Backend.settle();
    }

    private StubServer server;
    private Application app;

    @Before
    public void startBackend() {
        // Kept so tests can read what the server stored for this device.
        server = Backend.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ push messages

    @Test
    public void songPushShowsItsNotificationAndItsTapPlaysTheSongOnHome() {
        registerDevice();
        // The message body is JSON under the data key "body"; type "1" is a song and carries its
        // track URI.
        Notification shown = push("{\"type\":\"1\",\"id\":3,\"title\":\"Song of the River\",\"image\":\""
                + url("images/song-3.png") + "\",\"trackUri\":\"" + url("audio/3.wav") + "\",\"duration\":\"2\"}");
        assertEquals("Song of the River", shadowOf(shown).getContentTitle().toString());

        // Starting Home with the Intent saved in the notification's PendingIntent acts as a tap.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        Backend.await("the pushed song playing", () -> AudioStreamingManager.getInstance(home).isPlaying());
        assertEquals("3", AudioStreamingManager.getInstance(home).getCurrentAudio().getMediaId());
        // Playing the pushed song also stores its id in the database.
        assertEquals("3", new MyDbHelper(app).getLibraryMusicid());
    }

    @Test
    public void collectionAndCustomPushesOpenThePlaylistScreenAndTheApp() {
        registerDevice();
        // Type "2" opens PlayListActivity, which then loads the collection's title.
        Notification collection = push("{\"type\":\"2\",\"id\":2,\"title\":\"Aarti Collection\",\"image\":\""
                + url("images/collection-2.png") + "\"}");
        PlayListActivity playlist = Robolectric.buildActivity(PlayListActivity.class,
                shadowOf(collection.contentIntent).getSavedIntent()).setup().get();
        TextView title = playlist.findViewById(R.id.tv_playlist_title);
        Backend.await("the collection's screen", () -> "Aarti Collection".equals(title.getText().toString()));

        // Type "3" only opens the app through SplashActivity.
        Notification custom = push("{\"type\":\"3\",\"title\":\"Festival greetings\",\"image\":\""
                + url("images/festival.png") + "\"}");
        assertEquals(SplashActivity.class.getName(),
                shadowOf(custom.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void pushShowsNothingForOtherTypesMissingImagesOrWhenTurnedOff() {
        // One service gets all three messages: type "4", an image URL with nothing behind it, and
        // notifications turned off.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message("{\"type\":\"4\",\"title\":\"Other\",\"image\":\"" + url("images/a.png") + "\"}"));
        service.onMessageReceived(message("{\"type\":\"3\",\"title\":\"No image\",\"image\":\"" + url("images/none") + "\"}"));
        new SaveData(app).save("notificationEnabled", false);
        service.onMessageReceived(message("{\"type\":\"3\",\"title\":\"Off\",\"image\":\"" + url("images/b.png") + "\"}"));
        // Three seconds of main-looper time let any delayed work run before checking that nothing
        // was shown.
        idleFor(3);
        assertTrue(notifications().isEmpty());
    }

    // ------------------------------------------------------------------ FCM token

    @Test
    public void newPushTokenIsSavedOnTheServer() {
        registerDevice();
        // A nanoTime suffix makes the token unique, so a match on the server can only come from
        // this call.
        String token = "fcm-" + System.nanoTime();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);

        Intent start = awaitService(FCMTokenSaveService.class);
        // onHandleIntent is called directly with the Intent the app started the service with.
        Robolectric.buildIntentService(FCMTokenSaveService.class, start).create().get().onHandleIntent(start);
        Backend.await("the saved token", () -> token.equals(server.fcmKeyOfDevice(deviceId())));
    }

    // ------------------------------------------------------------------ location

    @Test
    public void deviceLocationIsReportedToTheServer() {
        // Permissions are granted and GPS turned on before registration, so the app starts
        // LocationUpdateService.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gps(true);
        registerDevice();
        Intent start = awaitService(LocationUpdateService.class);

        LocationUpdateService service = Robolectric.buildIntentService(LocationUpdateService.class, start).create().get();
        service.onHandleIntent(start);
        deliverLocation(service, 28.6139, 77.209);
        // The server keeps the coordinates as strings; getLatitiude is the accessor's own
        // spelling.
        Backend.await("the saved location", () -> "28.6139".equals(server.device(deviceId()).getLatitiude()));
        assertEquals("77.209", server.device(deviceId()).getLongitude());
    }

    @Test
    public void locationIsNotReportedWithGpsOffOrOffline() {
        registerDevice();
        Intent start = new Intent(app, LocationUpdateService.class);
        gps(false);
        Robolectric.buildIntentService(LocationUpdateService.class, start).create().get().onHandleIntent(start);
        // With GPS off the service shows this toast and reports nothing.
        assertEquals("GPS Disabled", ShadowToast.getTextOfLatestToast());

        gps(true);
        Backend.setNetwork(false);
        LocationUpdateService service = Robolectric.buildIntentService(LocationUpdateService.class, start).create().get();
        service.onHandleIntent(start);
        deliverLocation(service, 19.076, 72.8777);
        idleFor(1);
        // Offline, a delivered location must not reach the server.
        assertNotEquals("19.076", server.device(deviceId()).getLatitiude());
    }

    // ------------------------------------------------------------------ token refresh

    @Test
    public void invalidTokenRefreshesTheKeyOnceAndHomeReloadsWithIt() {
        registerDevice();
        SaveData saveData = new SaveData(app);
        // An unknown header, so the server rejects every request Home makes with it.
        saveData.save("authorizationHeader", "expired-" + System.nanoTime());
        HomeActivity stale = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent refresh = awaitService(TokenRefreshService.class);
        idleFor(1);
        // The invalid replies must start TokenRefreshService only once.
        assertNull("one refresh for all the invalid replies", nextAppService());

        Robolectric.buildIntentService(TokenRefreshService.class, refresh).create().get().onHandleIntent(refresh);
        // A successful refresh restarts Home.
        Backend.await("the restarted home", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(saveData.getString("authorizationHeader").length() > 0);
        assertFalse(saveData.getString("authorizationHeader").startsWith("expired-"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        Backend.await("home loaded with the new key", () -> rowCount(home, R.id.recyclerViewTrending) > 0);
        idleFor(3);
        // The running flag must be cleared once the reloaded Home has settled.
        assertFalse(MyApplication.getInstance().isInvalidTokenRunning());
    }

    @Test
    public void tokenRefreshOfflineOnlyClearsTheRunningFlag() {
        // Started straight from Utils, without registration, to test only the offline path.
        Utils.startTokenRefreshService(app);
        Intent refresh = awaitService(TokenRefreshService.class);
        Backend.setNetwork(false);
        Robolectric.buildIntentService(TokenRefreshService.class, refresh).create().get().onHandleIntent(refresh);
        assertFalse(MyApplication.getInstance().isInvalidTokenRunning());
        // Offline, the refresh starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ network comes back

    @Test
    public void homeThatOpenedOfflineLoadsWhenTheNetworkComesBack() {
        registerDevice();
        Backend.setNetwork(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opening Home offline shows this toast and loads no lists.
        assertEquals(app.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
        idleFor(1);
        assertEquals(0, rowCount(home, R.id.recyclerViewTrending));

        Backend.setNetwork(true);
        // The connectivity broadcast must make the open Home load its lists.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.await("the browse page", () -> rowCount(home, R.id.recyclerViewTrending) > 0);
    }

    // ------------------------------------------------------------------ analytics

    @Test
    public void analyticsAlongStartHomeAndSignInLeaveThoseJobsWorking() {
        registerDevice();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.et_email)).setText("asha@example.com");
        ((EditText) home.findViewById(R.id.et_password)).setText("asha1234");
        home.findViewById(R.id.btn_normal_signin).performClick();
        // Sign-in succeeded once a user id is saved.
        Backend.await("the signed-in user", () -> !new SaveData(app).getString("userId").isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Google Play services isn't on this host, so no fix reaches GetFusedLocation: the test hands
     * one to the callback the service gives GetFusedLocation (its LocationInterface), as the fused
     * provider would.
     */
    private static void deliverLocation(LocationUpdateService service, double latitude, double longitude) {
        try {
            // Tries the anonymous classes $1, $2, … in turn until one implements
            // LocationInterface; if none does, Class.forName throws and the test fails.
            for (int n = 1; ; n++) {
                Class<?> anonymous = Class.forName(LocationUpdateService.class.getName() + "$" + n);
                if (LocationInterface.class.isAssignableFrom(anonymous)) {
                    // An anonymous class declared in an instance method takes the enclosing
                    // service as its constructor argument.
                    Constructor<?> constructor = anonymous.getDeclaredConstructors()[0];
                    constructor.setAccessible(true);
                    ((LocationInterface) constructor.newInstance(service)).getLocation(latitude, longitude);
                    return;
                }
            }
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            // JSONException is caught with the reflection errors because getLocation declares it.
            throw new AssertionError(e);
        }
    }

    /** The launcher's start for a returning user: the splash registers the device and opens Home. */
    private void registerDevice() {
        SaveData saveData = new SaveData(app);
        saveData.save("selected_language", "en");
        saveData.save("isLanguageSelected", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.await("the device registered", splash::isFinishing);
        // Discards every started activity so that each test can open Home its own way.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the permission request and Home, which each test opens its own way
        }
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
        assertEquals(service.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Hands the service a data message as FCM would and returns the notification it shows. */
    private Notification push(String body) {
        // Each push goes to a new service instance, as from FCM.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message(body));
        Backend.await("the notification", () -> !notifications().isEmpty());
        Notification shown = notifications().get(0);
        // Cancelling all notifications means the next push's await sees only its own notification.
        notificationManager().cancelAll();
        return shown;
    }

    private static RemoteMessage message(String body) {
        return new RemoteMessage.Builder("sender@gcm.googleapis.com")
                .setData(Collections.singletonMap("body", body)).build();
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String url(String path) {
        return app.getString(R.string.base_url) + path;
    }

    private String deviceId() {
        return new Utils().getDeviceId(app);
    }

    private void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock, running tasks due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    private static int rowCount(HomeActivity home, int list) {
        RecyclerView rv = home.findViewById(list);
        // Gives 0 while the view or its adapter is missing, so awaits can poll before the screen
        // is ready.
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }
}
