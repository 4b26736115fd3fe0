/*
 * Robolectric test of NetworkUtils.isNetworkAvailable against a shadowed ConnectivityManager. It
 * takes the check through every state: the default connection, both mobile and Wi-Fi disconnected,
 * Wi-Fi back, and no mobile info at all.
 */
package org.valbelor.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The check the splash's offline path rests on. */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void availableOnlyWhileMobileOrWifiIsConnected() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Robolectric default counts as connected.
        assertTrue(NetworkUtils.isNetworkAvailable(context));

        // Each type is marked DISCONNECTED both as that type's info and as the active network, so
        // no connected info remains.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(type, down);
            shadowOf(cm).setActiveNetworkInfo(down);
        }
        assertFalse(NetworkUtils.isNetworkAvailable(context));

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(NetworkUtils.isNetworkAvailable(context));

        // a Wi-Fi-only device has no mobile network info
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With Wi-Fi connected, the missing mobile info must not make the check fail.
        assertTrue(NetworkUtils.isNetworkAvailable(context));
    }
}
