package org.valbelor.testing;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.music.AudioStreamingManager;
import org.valbelor.stubserver.StubServer;
import org.valbelor.views.activity.HomeActivity;
import org.valbelor.views.activity.SplashActivity;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server stand-in that the tests run the app against, started once on the port of the app's own
 * base_url setting; the device around the app (Firebase and Facebook initialised as their providers would, the
 * streams the media player can open); a wait that lets the app's HTTP replies reach the main
 * looper; and the launcher's way into Home.
 */
public final class Backend {

    /** Length that the media player gives every stream and file (the stand-in's songs are short). */
    public static final int MEDIA_DURATION_MS = 30000;

    private static StubServer server;

    private Backend() {
    }

    /** Call before each test: the server, Firebase, a fresh player and playable media. */
    public static synchronized StubServer setUp() {
        // On a device the manifest's Firebase and Facebook init providers do this; Robolectric runs no providers
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
        if (server == null) {
            int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
            server = StubServer.start(port);
        }
        resetPlayer();
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        return server;
    }

    /** The player is one per process; each test's application, and an app restarted in a test, gets its own. */
    public static void resetPlayer() {
        try {
            Field instance = AudioStreamingManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The launcher's path once English is chosen: the splash registers the device (later requests
     * carry its key) and starts Home first. Returns the Intent it starts Home with.
     */
    public static Intent launchHome() {
        Application app = RuntimeEnvironment.getApplication();
        SaveData saveData = new SaveData(app);
        saveData.save("selected_language", "en");
        saveData.save("isLanguageSelected", true);
        // screens that earlier steps of a test started are not this splash's
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await("the splash's next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The device's network: mobile data up or down, Wi-Fi off. */
    public static void setNetwork(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    /** Detaches and attaches the fragment, as a return to it does: it gets a new view. */
    public static void rebuildView(Fragment fragment) {
        fragment.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /**
     * Call after each test: the replies to its last requests (some sent after a typing pause of
     * 400 ms) arrive while its screens still exist, not in the next test.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 5000;
        try {
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
                if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the main looper until the condition holds (the app's callbacks are posted to it). */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
