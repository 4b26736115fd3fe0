/*
 * Drives the settings screen and the pages reached from it through Robolectric, starting each test
 * from a simulated first launch and checking results both on screen and in the records of the
 * server that Backend.setUp returns. The helpers chain together: firstRunToHome yields a
 * HomeActivity for openSettings, signIn leaves Settings for a login and comes back through Home,
 * and open and next take intents started by the previous activity and build the following screen
 * from them. Backend.await polls until asynchronous replies land, and values saved through
 * SaveData carry state between the activities the tests rebuild.
 */
package org.valbelor.views.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;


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
import org.valbelor.models.requestModel.FeedbackApiRequest;
import org.valbelor.models.responseModels.other.SettingsData;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the info pages, opened from the Home toolbar, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Runs after every test, pairing with startBackend.
     */
    @After
    public void settleBackend() {
        Backend.settle();
    }

    /** The seed's demo user with a mobile number. */
    private static final String ASHA = "asha@example.com";
    /**
     * Passed to server.settingsOfUser, so it must be the id of the account that signIn logs into
     * with ASHA.
     */
    private static final int ASHA_ID = 1;

    /**
     * Assigned in startBackend before each test and read only to inspect what the server stored.
     */
    private StubServer server;

    @Before
    public void startBackend() {
        server = Backend.setUp();
    }

    /**
     * The first half checks the signed-out screen that firstRunToHome leaves, so the English label
     * follows from the btn_lang_english click made there.
     */
    @Test
    public void settingsShowTheSignedInAccountFromTheServer() {
        SettingsActivity settings = openSettings(firstRunToHome());
        assertEquals(settings.getString(R.string.login), text(settings, R.id.tv_sign_in_signout));
        assertEquals(View.GONE, settings.findViewById(R.id.img_user_profile).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_add_mobile_number).getVisibility());
        assertEquals(settings.getString(R.string.english), text(settings, R.id.tv_language_label));
        assertEquals("1.0", text(settings, R.id.tv_version));

        // signIn returns a new SettingsActivity built after the login, so the variable is replaced
        // rather than the old screen refreshed.
        settings = signIn(settings);
        assertEquals("9876543210", text(settings, R.id.tv_mobile_label));
        assertEquals(settings.getString(R.string.hello) + ", Asha Demo", text(settings, R.id.tv_login_user_detail));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.img_user_profile).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_profile).getVisibility());
        assertEquals(settings.getString(R.string.logout), text(settings, R.id.tv_sign_in_signout));
    }

    @Test
    public void eachSwitchIsSentToTheServerAndKept() {
        SettingsActivity settings = signIn(openSettings(firstRunToHome()));
        SaveData saveData = new SaveData(settings);
        int[] switches = {R.id.switch_enable_location, R.id.switch_enable_notification, R.id.switch_optimize_playback};
        String[] keys = {"locationEnabled", "notificationEnabled", "optimizedPlaybackEnabled"};
        // Each entry holds the opposite of its switch's state on opening, so the test passes
        // however the server seeded the flags.
        boolean[] states = new boolean[3];
        for (int i = 0; i < 3; i++) {
            SwitchCompat toggle = settings.findViewById(switches[i]);
            states[i] = !toggle.isChecked();
            toggle.performClick();
            String key = keys[i];
            boolean wanted = states[i];
            // key and wanted are copied into locals because the lambda needs effectively final
            // values. The default is !wanted, so a missing key counts as not yet saved; if
            // location starts off, wanted is true and the wait ends only once locationEnabled is
            // stored as true.
            Backend.await(key, () -> saveData.getbooleanWithDefault(key, !wanted) == wanted);
        }
        // The server keeps each flag as the string "1" or "0", not as a boolean.
        SettingsData stored = server.settingsOfUser(ASHA_ID);
        assertEquals(states[0] ? "1" : "0", stored.getLocationStatus());
        assertEquals(states[1] ? "1" : "0", stored.getNotificationStatus());
        assertEquals(states[2] ? "1" : "0", stored.getOptimizedPlaybackStatus());

        settings.findViewById(R.id.tv_close).performClick();
        assertTrue(settings.isFinishing());
        // The rebuilt screen gets no intent and the old one is finishing, so matching switches can
        // only come from saved values.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            assertEquals(states[i], ((SwitchCompat) again.findViewById(switches[i])).isChecked());
        }
    }

    @Test
    public void offlineASwitchIsPutBackAndTheInternetDialogShown() {
        SettingsActivity settings = openSettings(firstRunToHome());
        SwitchCompat location = settings.findViewById(R.id.switch_enable_location);
        boolean before = location.isChecked();
        // The network goes off only after openSettings has awaited the settings reply, so only the
        // click sees it offline.
        Backend.setNetwork(false);
        location.performClick();
        // The click flips the switch, but with no network it is set back to its earlier state.
        assertEquals(before, location.isChecked());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Internet not available, check your internet connectivity and try again",
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void logoutAsksFirstThenClearsTheAccount() {
        SettingsActivity settings = signIn(openSettings(firstRunToHome()));
        SaveData saveData = new SaveData(settings);
        settings.findViewById(R.id.tv_sign_in_signout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // On this confirm dialog btn_resend is the choice that backs out: the dialog closes and
        // userId stays set.
        confirm.findViewById(R.id.btn_resend).performClick();
        assertFalse(confirm.isShowing());
        assertFalse(saveData.getString("userId").isEmpty());

        // A second click opens a new dialog, which getLatestDialog now returns.
        settings.findViewById(R.id.tv_sign_in_signout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals("", saveData.getString("userId"));
        assertEquals("", saveData.getString("name"));
        assertEquals(settings.getString(R.string.login), text(settings, R.id.tv_sign_in_signout));
        assertEquals(View.GONE, settings.findViewById(R.id.tv_login_user_detail).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_add_mobile_number).getVisibility());
    }

    @Test
    public void changingTheLanguageReturnsHomeInHindi() {
        SettingsActivity settings = openSettings(firstRunToHome());
        settings.findViewById(R.id.ll_change_language).performClick();
        // Settings finishes as it starts the language screen, which open then picks up.
        assertTrue(settings.isFinishing());
        LanguageSelectionScreen languages = open(LanguageSelectionScreen.class, settings);
        languages.findViewById(R.id.btn_lang_hindi).performClick();
        // After Hindi is chosen the next screen is Home and the choice is saved as "hi".
        assertEquals(HomeActivity.class.getName(), next(languages).getComponent().getClassName());
        assertEquals("hi", new SaveData(languages).getString("selected_language"));
    }

    @Test
    public void feedbackIsSentAndStoredByTheServer() {
        FeedbackActivity feedback = openFeedback();
        // nanoTime makes the address unique, so lastFeedbackFrom finds only this test's message.
        String email = "fb" + System.nanoTime() + "@example.com";
        fill(feedback, "Meera", email, "Please add more morning ragas");
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        // The wait is on isFinishing because the screen closes only once the server has answered.
        Backend.await("the feedback reply", feedback::isFinishing);
        assertEquals(feedback.getString(R.string.feedback_sent_successfully), ShadowToast.getTextOfLatestToast());
        FeedbackApiRequest stored = server.lastFeedbackFrom(email);
        assertEquals("Meera", stored.getName());
        assertEquals("Please add more morning ragas", stored.getMessage());
    }

    @Test
    public void feedbackIsRefusedUntilEveryFieldIsRight() {
        FeedbackActivity feedback = openFeedback();
        String email = "fb" + System.nanoTime() + "@example.com";
        // Each row is name, email, message and the toast that must follow; each breaks one field
        // and keeps the rest valid, and the third row uses an address with no at sign.
        String[][] cases = {
                {"", email, "Hello", feedback.getString(R.string.please_enter_name)},
                {"Meera", "", "Hello", feedback.getString(R.string.please_enter_email)},
                {"Meera", "meera.example.com", "Hello", feedback.getString(R.string.please_enter_valid_email)},
                {"Meera", email, "", feedback.getString(R.string.please_enter_message)},
        };
        for (String[] c : cases) {
            fill(feedback, c[0], c[1], c[2]);
            feedback.findViewById(R.id.btn_send_feedback).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the four sends may close the screen or reach the server.
        assertFalse(feedback.isFinishing());
        assertNull(server.lastFeedbackFrom(email));
    }

    @Test
    public void aboutUsShowsTheServersPage() {
        SettingsActivity settings = openSettings(firstRunToHome());
        settings.findViewById(R.id.ll_about_us).performClick();
        AboutUsScreen about = open(AboutUsScreen.class, settings);
        assertEquals(about.getString(R.string.about_us), text(about, R.id.tv_title_text));
        // pageOf waits for the HTML that the screen loads from the server.
        assertTrue(pageOf(about, R.id.contact_us_webview).contains("A free library of devotional"));
    }

    @Test
    public void contactUsShowsTheServersPage() {
        SettingsActivity settings = openSettings(firstRunToHome());
        settings.findViewById(R.id.ll_contact_us).performClick();
        ContactUsScreen contact = open(ContactUsScreen.class, settings);
        // The contact screen uses the same web view id as the about screen.
        assertTrue(pageOf(contact, R.id.contact_us_webview).contains("support@musicapp.example"));
    }

    @Test
    public void legalInformationShowsTheServersPage() {
        SettingsActivity settings = openSettings(firstRunToHome());
        settings.findViewById(R.id.tv_legal_information).performClick();
        LegalInfoActivity legal = open(LegalInfoActivity.class, settings);
        assertTrue(pageOf(legal, R.id.tv_content).contains("All recordings are used with the permission"));
    }

    @Test
    public void offlineTheInfoPagesShowTheInternetDialogInstead() {
        SettingsActivity settings = openSettings(firstRunToHome());
        Backend.setNetwork(false);
        int[] rows = {R.id.ll_about_us, R.id.ll_contact_us, R.id.tv_legal_information};
        // rows, screens and pages line up by index, one entry per info page.
        List<Class<? extends Activity>> screens = Arrays.asList(AboutUsScreen.class, ContactUsScreen.class, LegalInfoActivity.class);
        int[] pages = {R.id.contact_us_webview, R.id.contact_us_webview, R.id.tv_content};
        for (int i = 0; i < 3; i++) {
            settings.findViewById(rows[i]).performClick();
            Activity page = open(screens.get(i), settings);
            // Each screen still opens, but it shows the internet dialog and its web view is never
            // given data.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertNull(shadowOf((WebView) page.findViewById(pages[i])).getLastLoadDataWithBaseURL());
        }
    }

    @Test
    public void rateOpensTheStoreApp() {
        SettingsActivity settings = openSettings(firstRunToHome());
        settings.findViewById(R.id.ll_rate_on_google_play).performClick();
        // With no resolver set up, the market link is the first intent started.
        Intent store = next(settings);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + settings.getPackageName(), store.getDataString());
    }

    @Test
    public void rateOpensTheWebStoreWhereNoStoreAppAnswers() {
        SettingsActivity settings = openSettings(firstRunToHome());
        Application app = RuntimeEnvironment.getApplication();
        String web = "http://play.google.com/store/apps/details?id=" + settings.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the web address gets a resolving activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checks on, starting an intent that nothing resolves throws, so the market
        // intent fails and the web address is started instead.
        shadowOf(app).checkActivities(true);

        settings.findViewById(R.id.ll_rate_on_google_play).performClick();
        assertEquals(web, next(settings).getDataString());
    }

    // ------------------------------------------------------------------ helpers

    /** The first start as a user makes it: the splash, English, the walkthrough skipped, Home. */
    private static HomeActivity firstRunToHome() {
        // Each open call below waits for the previous screen to start the named class before
        // building it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        LanguageSelectionScreen languages = open(LanguageSelectionScreen.class, splash);
        languages.findViewById(R.id.btn_lang_english).performClick();
        WalkthroughScreen walkthrough = open(WalkthroughScreen.class, languages);
        walkthrough.findViewById(R.id.btn_skip).performClick();
        return open(HomeActivity.class, walkthrough);
    }

    /** Home's settings icon; waits for the getSetting reply to be stored. */
    private static SettingsActivity openSettings(HomeActivity home) {
        // The fragment's view may not exist yet right after setup, so the click waits for it.
        Fragment homeFragment = home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        Backend.await("home fragment", () -> homeFragment.getView() != null);
        homeFragment.getView().findViewById(R.id.img_settings).performClick();
        SettingsActivity settings = open(SettingsActivity.class, home);
        // Sign-in state decides which saved value marks the settings reply as handled: a filled
        // mobileNo when signed in, otherwise a locationEnabled key in the appData preferences.
        boolean signedIn = !new SaveData(settings).getString("userId").isEmpty();
        Backend.await("the settings reply", () -> signedIn
                ? !new SaveData(settings).getString("mobileNo").isEmpty()
                : settings.getSharedPreferences("appData", Context.MODE_PRIVATE).contains("locationEnabled"));
        return settings;
    }

    /** Settings' sign-in entry, a normal login as the seed's Asha, and Settings again from Home. */
    private static SettingsActivity signIn(SettingsActivity settings) {
        settings.findViewById(R.id.tv_sign_in_signout).performClick();
        // Settings finishes on its way to the login, which is sent redirectionType 1.
        assertTrue(settings.isFinishing());
        Intent intent = next(settings);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("redirectionType", 0));
        // The login is built from the captured intent so it receives that extra.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        View form = login.getSupportFragmentManager().findFragmentByTag("login").getView();
        ((EditText) form.findViewById(R.id.et_email)).setText(ASHA);
        ((EditText) form.findViewById(R.id.et_password)).setText("asha1234");
        form.findViewById(R.id.btn_normal_signin).performClick();
        // After the login Home starts, and Settings is opened again from it, waiting for the reply
        // as usual.
        return openSettings(open(HomeActivity.class, login));
    }

    /**
     * Every call runs a full first launch, so the feedback screen is always reached signed out.
     */
    private static FeedbackActivity openFeedback() {
        SettingsActivity settings = openSettings(firstRunToHome());
        settings.findViewById(R.id.ll_feedback).performClick();
        return open(FeedbackActivity.class, settings);
    }

    /**
     * All three fields are overwritten, so each case in the refusal test starts from only its own
     * values.
     */
    private static void fill(FeedbackActivity feedback, String name, String email, String message) {
        ((EditText) feedback.findViewById(R.id.et_name)).setText(name);
        ((EditText) feedback.findViewById(R.id.et_email)).setText(email);
        ((EditText) feedback.findViewById(R.id.et_message)).setText(message);
    }

    /**
     * Waits until the screen has loaded data, checks that it was loaded as UTF-8 and returns the
     * HTML text.
     */
    private static String pageOf(Activity page, int webViewId) {
        WebView view = page.findViewById(webViewId);
        Backend.await("the page text", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        assertEquals("UTF-8", shadowOf(view).getLastLoadDataWithBaseURL().encoding);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /** The activity of that class that the previous screen started (past the system's own intents, e.g. the login's). */
    private static <T extends Activity> T open(Class<T> type, Activity from) {
        // A one-element array lets the polling lambda record the match it finds.
        Intent[] found = new Intent[1];
        Backend.await(type.getSimpleName(), () -> {
            Intent next;
            // Started intents are taken in order and any for another class, or with no component,
            // is dropped for good; polling repeats until one matches or await gives up.
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // The activity is built from the matched intent so its extras reach it.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    private static Intent next(Activity from) {
        // Peeking while waiting leaves the intent in place; unlike open, this returns the next
        // started intent whatever its target.
        Backend.await("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
