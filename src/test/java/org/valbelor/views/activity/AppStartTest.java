package org.valbelor.views.activity;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.valbelor.common.SaveData;
import org.valbelor.testing.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4: start-up and onboarding, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void startBackend() {
        Backend.setUp();
    }

    @Test
    public void firstStartRegistersTheDeviceThenAsksForTheLanguage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Backend.await("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LanguageSelectionScreen.class.getName(), next.getComponent().getClassName());
        assertFalse(new SaveData(splash).getString("authorizationHeader").isEmpty());
        assertTrue(splash.isFinishing());
    }
}
