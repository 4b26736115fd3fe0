/*
 * Tests for the launcher path and onboarding under Robolectric: the splash screen's device
 * registration, version check and routing, the language picker, and the walkthrough. Each test
 * gets a fresh stub server from Backend.setUp and ends with Backend.settle. State is prepared
 * through SaveData keys ("selected_language", "isLanguageSelected", "isWalkthroughShown") or by
 * changing the installed package's version name. Screens are followed by taking the Intent a
 * screen started and building the next activity from it. The private helpers at the bottom chain
 * splash, then language screen, then walkthrough, so later tests can start part way along that
 * path.
 */
package org.valbelor.views.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;
import org.valbelor.views.MyApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and onboarding, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void settleBackend() {
        // Runs after every test so pending background work finishes before the next test begins.
        Backend.settle();
    }

    private StubServer server;

    @Before
    public void startBackend() {
        // Kept so tests can switch server behaviour, such as deprecating older versions.
        server = Backend.setUp();
    }

    @Test
    public void firstStartRegistersTheDeviceThenAsksForTheLanguage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peek does not remove the Intent, so the wait leaves it queued for the
        // getNextStartedActivity call that follows.
        Backend.await("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LanguageSelectionScreen.class.getName(), next.getComponent().getClassName());
        // A non-empty "authorizationHeader" is the evidence that the device registration call
        // succeeded and stored its key.
        assertFalse(new SaveData(splash).getString("authorizationHeader").isEmpty());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aReturningUserGoesHomeInTheStoredLanguage() {
        SaveData saveData = new SaveData(RuntimeEnvironment.getApplication());
        // Stored Hindi plus the "language chosen" flag mark a returning user, so the splash skips
        // the language screen.
        saveData.save("selected_language", "hi");
        saveData.save("isLanguageSelected", true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // The song placeholder drawable also follows the stored language.
        assertEquals(R.drawable.icon_song_placeholder_hindi, MyApplication.getInstance().getSongDrawable());
        assertEquals("hi", splash.getResources().getConfiguration().locale.getLanguage());

        // the location permission denied afterwards neither registers again nor asks or opens Home again
        while (shadowOf(splash).getNextStartedActivity() != null) {
        }
        // Request code 100 and a denied fine-location grant are fed straight to the callback, as
        // the system would deliver them.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Lets any work the callback queued run before checking that nothing new was started.
        Backend.settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineTheSplashSkipsRegistrationAndGoesOn() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.setNetwork(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // No wait here: offline, the next screen has already been started by the time setup
        // returns.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LanguageSelectionScreen.class.getName(), next.getComponent().getClassName());
        // Empty header: no registration was attempted while offline.
        assertTrue(new SaveData(app).getString("authorizationHeader").isEmpty());
    }

    @Test
    public void anOlderAppIsOfferedAnUpdateThatCanBeSkipped() {
        // Version 0.9 is older than the server's current version, which the label below expects to
        // read "1.0".
        installedVersion("0.9");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = updateDialog();
        TextView label = dialog.findViewById(R.id.tv_label);
        assertEquals(splash.getString(R.string.update_app_text) + " 1.0", label.getText().toString());
        // A visible skip button means the update is optional.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_skip_update).getVisibility());

        dialog.findViewById(R.id.btn_skip_update).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(LanguageSelectionScreen.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeprecatedVersionMustUpdateThroughTheStore() {
        installedVersion("0.9");
        // The try/finally clears the deprecation flag even when an assertion fails.
        server.setOlderVersionsDeprecated(true);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog dialog = updateDialog();
            // No skip button and a non-cancelable dialog mean the update cannot be avoided.
            assertEquals(View.GONE, dialog.findViewById(R.id.btn_skip_update).getVisibility());
            assertFalse(shadowOf(dialog).isCancelable());

            dialog.findViewById(R.id.btn_update).performClick();
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The update button opens the store's details page for this package, and the splash
            // stays open behind it.
            assertEquals("market://details?id=" + splash.getPackageName(), store.getDataString());
            assertFalse(splash.isFinishing());
        } finally {
            server.setOlderVersionsDeprecated(false);
        }
    }

    @Test
    public void hindiIsStoredAndSentWithLaterRequests() {
        LanguageSelectionScreen languages = languageScreen();
        languages.findViewById(R.id.btn_lang_hindi).performClick();
        Intent next = shadowOf(languages).getNextStartedActivity();
        assertEquals(WalkthroughScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(languages.isFinishing());
        SaveData saveData = new SaveData(languages);
        assertEquals("hi", saveData.getString("selected_language"));
        assertTrue(saveData.getboolean("isLanguageSelected"));

        // A later screen's content request must come back in Hindi, which shows the chosen
        // language is sent with requests.
        LegalInfoActivity legal = Robolectric.buildActivity(LegalInfoActivity.class).setup().get();
        WebView page = legal.findViewById(R.id.tv_content);
        // The WebView loads its content through loadDataWithBaseURL only after the server answers,
        // hence the wait.
        Backend.await("the legal text", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("कानूनी जानकारी"));
    }

    @Test
    public void aLaterVisitHighlightsTheChoiceAndSkipsTheSeenWalkthrough() {
        SaveData saveData = new SaveData(RuntimeEnvironment.getApplication());
        saveData.save("selected_language", "hi");
        saveData.save("isLanguageSelected", true);
        saveData.save("isWalkthroughShown", true);
        LanguageSelectionScreen languages = Robolectric.buildActivity(LanguageSelectionScreen.class).setup().get();
        // The chosen language's button shows white text; the other does not.
        int white = languages.getResources().getColor(R.color.white);
        assertEquals(white, ((Button) languages.findViewById(R.id.btn_lang_hindi)).getCurrentTextColor());
        assertFalse(white == ((Button) languages.findViewById(R.id.btn_lang_english)).getCurrentTextColor());

        // Because the walkthrough was already seen, switching to English goes straight to Home and
        // overwrites the stored choice.
        languages.findViewById(R.id.btn_lang_english).performClick();
        assertEquals("en", saveData.getString("selected_language"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(languages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWalkthroughPagesThroughToHome() {
        WalkthroughScreen walkthrough = walkthrough();
        ViewPager pager = walkthrough.findViewById(R.id.viewpager);
        TextView title = walkthrough.findViewById(R.id.tv_title);
        TextView text = walkthrough.findViewById(R.id.tv_walkthrough_description);
        Button next = walkthrough.findViewById(R.id.btn_next);
        String[] titles = walkthrough.getResources().getStringArray(R.array.walkthrough_screen_titles);
        String[] texts = walkthrough.getResources().getStringArray(R.array.walkthrough_screen_description);
        assertEquals(3, pager.getAdapter().getCount());
        // The flag is set as soon as the walkthrough opens, not when it ends.
        assertTrue(new SaveData(walkthrough).getboolean("isWalkthroughShown"));

        // Pages 0 and 1 label the button "next" and page 2 labels it "end_scroll"; a tap on the
        // last page opens Home.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(titles[page], title.getText().toString());
            assertEquals(texts[page], text.getText().toString());
            assertEquals(walkthrough.getString(page == 2 ? R.string.end_scroll : R.string.next), next.getText().toString());
            next.performClick();
        }
        assertEquals(HomeActivity.class.getName(),
                shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
        assertTrue(walkthrough.isFinishing());
    }

    @Test
    public void skippingTheWalkthroughGoesHome() {
        WalkthroughScreen walkthrough = walkthrough();
        // turning the device rebuilds the screen and its pages from their saved state
        walkthrough = Robolectric.buildActivity(WalkthroughScreen.class, walkthrough.getIntent()).setup().recreate().get();
        // Skip must work on the rebuilt screen just as on the first one.
        walkthrough.findViewById(R.id.btn_skip).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
        assertTrue(walkthrough.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** The installed package's version, as an older install on a device would have it. */
    private static void installedVersion(String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager returns a mutable PackageInfo, so changing versionName
        // changes what the app reads as its own version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    private static Dialog updateDialog() {
        // Waits for any dialog to appear, then checks it is the update dialog by its title.
        Backend.await("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tv_title);
        assertEquals(dialog.getContext().getString(R.string.new_version_available), title.getText().toString());
        return dialog;
    }

    private static Intent nextScreen(SplashActivity splash) {
        Backend.await("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** A first start: the splash registers the device and opens the language screen. */
    private static LanguageSelectionScreen languageScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The language screen is built from the exact Intent the splash started, so it receives
        // whatever extras the splash attached.
        return Robolectric.buildActivity(LanguageSelectionScreen.class, nextScreen(splash)).setup().get();
    }

    /** English picked on the first start opens the walkthrough. */
    private static WalkthroughScreen walkthrough() {
        LanguageSelectionScreen languages = languageScreen();
        // English on a first start, with the walkthrough not yet seen, leads to the walkthrough.
        languages.findViewById(R.id.btn_lang_english).performClick();
        Intent next = shadowOf(languages).getNextStartedActivity();
        return Robolectric.buildActivity(WalkthroughScreen.class, next).setup().get();
    }
}
