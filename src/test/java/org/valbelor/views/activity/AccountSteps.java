/*
 * Shared step helpers that drive the app's account screens the way a user would, under
 * Robolectric, against the stub server returned by Backend.setUp. The higher-level steps (signUp,
 * logIn, addMobile, verifyMobile) chain the low-level ones: click a view, take the Intent that
 * screen started with awaitStart, build the next activity from it with open, type into its fields,
 * and read the one-time code back from the stub server. Results are checked through the toast text
 * and the values the app saved in SaveData. Sign-up needs registerDevice to run first so that a
 * device key exists.
 */
package org.valbelor.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's steps through the account screens that AccountJobsTest and PasswordJobsTest share. */
final class AccountSteps {

    /**
     * Only static helpers; the private constructor keeps the class from being instantiated.
     */
    private AccountSteps() {
    }

    static StubServer setUp() {
        return Backend.setUp();
    }

    static SaveData prefs() {
        // A fresh SaveData over the application context, so it reads the same stored values the
        // activities wrote.
        return new SaveData(RuntimeEnvironment.getApplication());
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String newEmail() {
        return "acct" + System.nanoTime() + "@example.com";
    }

    static String newMobile() {
        // The leading "9" plus the last nine digits of nanoTime gives ten digits, for example
        // 123456789012345 becomes "9789012345".
        String n = String.valueOf(System.nanoTime());
        return "9" + n.substring(n.length() - 9);
    }

    static String wrong(String code) {
        // Always differs from the given code: "0000" yields "1111" and any other code yields
        // "0000", so it can be typed as a code that will not match.
        return "0000".equals(code) ? "1111" : "0000";
    }

    /** The device key the launcher obtains on a first start; sign-up and the reset calls need it. */
    static void registerDevice() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash is done once it has started its next screen, which is taken as a sign that
        // the device registration call has returned.
        Backend.await("the device key", () -> shadowOf(splash).getNextStartedActivity() != null);
    }

    /** The login screen as Settings opens it for a signed-out user. */
    static LoginActivity openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("redirectionType", 1);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** The sign-up path: the login screen's sign-up link, the form, then the emailed code. */
    static OTPVerificationActivityForEmail signUp(StubServer server, String name, String email, String password) {
        // Registration comes first because the sign-up call needs the device key.
        registerDevice();
        LoginActivity login = openLogin();
        click(login, R.id.ll_dont_have_account);
        SignupActivity signup = open(awaitStart(login, SignupActivity.class));
        type(signup, R.id.et_name, name);
        type(signup, R.id.et_email, email);
        type(signup, R.id.et_password, password);
        type(signup, R.id.et_confirm_password, password);
        click(signup, R.id.btn_normal_signup);
        OTPVerificationActivityForEmail otp = open(awaitStart(signup, OTPVerificationActivityForEmail.class));
        assertTrue(signup.isFinishing());
        // The code typed is whatever the stub server last sent to this address, so the test never
        // hard-codes one.
        type(otp, R.id.et_otp, server.lastCodeSentTo(email));
        click(otp, R.id.btn_verify_otp);
        // Reaching Home is the success condition; the OTP activity is returned so callers can
        // inspect it further.
        awaitStart(otp, HomeActivity.class);
        return otp;
    }

    static void logIn(String email, String password) {
        LoginActivity login = openLogin();
        type(login, R.id.et_email, email);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_normal_signin);
        awaitStart(login, HomeActivity.class);
        // A successful login must leave the typed address in saved preferences under "email".
        assertEquals(email, prefs().getString("email"));
    }

    /** A mobile number added from Settings: the number, then the texted code. */
    static void addMobile(StubServer server, String mobile) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.ll_add_mobile_number);
        verifyMobile(server, open(awaitStart(settings, AddMobileNumberActivity.class)), mobile);
    }

    static void verifyMobile(StubServer server, AddMobileNumberActivity add, String mobile) {
        type(add, R.id.et_phone_number, mobile);
        click(add, R.id.btn_add_mobile_number);
        VerifyMobileOTPActivity verify = open(awaitStart(add, VerifyMobileOTPActivity.class));
        // The add-number screen finishes itself once it has handed off to verification.
        assertTrue(add.isFinishing());
        type(verify, R.id.et_otp, server.lastCodeSentTo(mobile));
        click(verify, R.id.btn_verify_otp);
        // Completion is detected by the verify screen finishing; the toast and the saved
        // "mobileNo" are checked only after that.
        Backend.await("the verified number", verify::isFinishing);
        assertEquals(string(R.string.mobile_verified_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, prefs().getString("mobileNo"));
    }

    /** The activity an Intent of the app's starts, built from that Intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The concrete activity class comes from the Intent's component name, so callers get
            // the right type without naming it. A missing class becomes an AssertionError, so the
            // test fails instead of throwing a checked exception.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the looper until the screen has started the given activity; returns its Intent. */
    static Intent awaitStart(Activity from, Class<?> type) {
        // One-element array so the lambda can record the match while its captured variable stays
        // effectively final.
        Intent[] found = new Intent[1];
        Backend.await(type.getSimpleName() + " from " + from.getClass().getSimpleName(), () -> {
            Intent next;
            // Drains started Intents one by one; ones for other activities are dropped, and the
            // loop stops at the first match so later starts stay queued.
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The assertion message names the missing view's resource entry, which makes a wrong id
        // easy to spot.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
