package org.valbelor.views.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.valbelor.R;
import org.valbelor.models.requestModel.UploadProfilePicRequest;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;
import org.valbelor.views.fragment.myMusic.LoginFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.valbelor.views.activity.AccountSteps.awaitStart;
import static org.valbelor.views.activity.AccountSteps.click;
import static org.valbelor.views.activity.AccountSteps.logIn;
import static org.valbelor.views.activity.AccountSteps.newEmail;
import static org.valbelor.views.activity.AccountSteps.newMobile;
import static org.valbelor.views.activity.AccountSteps.open;
import static org.valbelor.views.activity.AccountSteps.openLogin;
import static org.valbelor.views.activity.AccountSteps.prefs;
import static org.valbelor.views.activity.AccountSteps.registerDevice;
import static org.valbelor.views.activity.AccountSteps.signUp;
import static org.valbelor.views.activity.AccountSteps.string;
import static org.valbelor.views.activity.AccountSteps.text;
import static org.valbelor.views.activity.AccountSteps.type;
import static org.valbelor.views.activity.AccountSteps.verifyMobile;
import static org.valbelor.views.activity.AccountSteps.wrong;

/**
 * The account, from the login screen and Settings, against the server stand-in (the password
 * reset is in PasswordJobsTest). The Google and Facebook sign-in screens are the
 * SDKs': the tests hand the app the account data as the SDKs would. Camera, gallery and uCrop
 * likewise hand back their results.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs even when a test fails, so a reply still in flight cannot reach the next test's
     * application.
     */
    @After
    public void settleBackend() {
        Backend.settle();
    }

    /**
     * Set anew before every test; the tests read the codes it sent with lastCodeSentTo and build
     * expected addresses from its baseUrl.
     */
    private StubServer server;

    @Before
    public void startBackend() {
        server = AccountSteps.setUp();
    }

    // ------------------------------------------------------------------ sign up

    @Test
    public void signUpVerifiesTheEmailedCodeAndSignsIn() {
        // Fetched once because the same value has to be passed to signUp and later compared with
        // the saved email.
        String email = newEmail();
        OTPVerificationActivityForEmail otp = signUp(server, "Meera Rao", email, "meera123");
        assertEquals(string(R.string.email_verified_successfully), ShadowToast.getTextOfLatestToast());
        // A finishing OTP screen shows that the verification completed instead of leaving the user
        // on the code form.
        assertTrue(otp.isFinishing());
        assertEquals(email, prefs().getString("email"));
        assertEquals("Meera Rao", prefs().getString("name"));
        // The saved userId is an empty string while signed out, so a non-empty one is the proof
        // that a session was stored.
        assertFalse(prefs().getString("userId").isEmpty());
    }

    @Test
    public void signUpRefusesIncompleteFormsAndWrongCodes() {
        // The sign-up screen is built directly rather than reached through the splash, so the
        // device registration is done here first.
        registerDevice();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // With every field empty, the first check to fail is the name's, so its toast is the
        // latest.
        click(signup, R.id.btn_normal_signup);
        assertEquals(string(R.string.please_enter_name), ShadowToast.getTextOfLatestToast());
        type(signup, R.id.et_name, "Meera");
        // An address without a domain after the @ fails the format check, which runs before the
        // password checks.
        type(signup, R.id.et_email, "meera@example");
        click(signup, R.id.btn_normal_signup);
        assertEquals(string(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());
        String email = newEmail();
        type(signup, R.id.et_email, email);
        type(signup, R.id.et_password, "one");
        type(signup, R.id.et_confirm_password, "two");
        // The passwords differ ("one" against "two"), so the form stops at the match check.
        click(signup, R.id.btn_normal_signup);
        assertEquals(string(R.string.password_does_not_match), ShadowToast.getTextOfLatestToast());
        // No code went to this address, so the form was refused on the device before any sign-up
        // request reached the server.
        assertNull(server.lastCodeSentTo(email));

        type(signup, R.id.et_confirm_password, "one");
        click(signup, R.id.btn_normal_signup);
        // The form is now complete; the test waits for the Intent that starts the OTP screen and
        // builds that screen from it.
        OTPVerificationActivityForEmail otp = open(awaitStart(signup, OTPVerificationActivityForEmail.class));
        click(otp, R.id.btn_verify_otp);
        assertEquals(string(R.string.please_enter_otp), ShadowToast.getTextOfLatestToast());
        // wrong derives a code from the one the server really sent, so the refusal below comes
        // from the server, not from the empty-field check.
        type(otp, R.id.et_otp, wrong(server.lastCodeSentTo(email)));
        click(otp, R.id.btn_verify_otp);
        // The refusal arrives as an HTTP reply, so the test idles the looper until its toast
        // appears instead of asserting at once.
        Backend.await("the server's refusal", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(otp.isFinishing());
        // Still empty after a wrong code: no session was stored.
        assertEquals("", prefs().getString("userId"));
    }

    // ------------------------------------------------------------------ log in

    @Test
    public void myMusicTabLogsInWithEmailAndPassword() {
        registerDevice();
        // Built directly, with the device registered above; there is no signed-in user, so the My
        // Music tab shows the login fragment.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AHBottomNavigation tabs = home.findViewById(R.id.bottom_navigation);
        // Position 1 of the bottom navigation is the tab that hosts the login fragment when nobody
        // is signed in.
        tabs.getViewAtPosition(1).performClick();
        Backend.await("the login tab", () ->
                home.getSupportFragmentManager().findFragmentByTag("loginFragment") != null);
        // Inside the tab the skip button is hidden, unlike on the standalone login screen.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btn_skip).getVisibility());
        type(home, R.id.et_email, "asha@example.com");
        type(home, R.id.et_password, "asha1234");
        click(home, R.id.btn_normal_signin);
        // A successful login restarts Home; waiting for that start is what orders the preference
        // checks after the reply.
        awaitStart(home, HomeActivity.class);
        assertEquals("asha@example.com", prefs().getString("email"));
        assertFalse(prefs().getString("userId").isEmpty());
        // The authorization header is stored with the session as well as the user's identity.
        assertFalse(prefs().getString("authorizationHeader").isEmpty());
    }

    @Test
    public void loginRefusesBadInputAndShowsTheServersMessage() {
        // The checks run in a fixed order, empty email, then email format, then empty password, so
        // each click below fails on exactly one of them.
        LoginActivity login = openLogin();
        click(login, R.id.btn_normal_signin);
        assertEquals(string(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_email, "asha@example");
        click(login, R.id.btn_normal_signin);
        assertEquals(string(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_email, "asha@example.com");
        click(login, R.id.btn_normal_signin);
        assertEquals(string(R.string.please_enter_password), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_password, "not-her-password");
        click(login, R.id.btn_normal_signin);
        // A wrong password passes every local check; the toast shows the server's own message text
        // as it stands.
        Backend.await("the server's message", () ->
                "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs().getString("userId"));
        // The screen stays open after the refusal, so the user can try again.
        assertFalse(login.isFinishing());
    }

    // ------------------------------------------------------------------ Google, Facebook

    @Test
    public void googleAccountSignsInThroughLoginOrRegister() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.ll_google_login);
        // The Google SDK's sign-in screen is only recorded as started, never run; the test answers
        // for it below.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());

        String email = newEmail();
        GoogleSignInAccount account = googleAccount(email, "Kabir Das");
        // The SDK's success result is mimicked by putting the account into the result Intent under
        // the googleSignInAccount key.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));

        awaitStart(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(email, prefs().getString("email"));
        assertEquals("Kabir Das", prefs().getString("name"));
        // The account's photo URL is saved as the user's profile URL.
        assertEquals(account.getPhotoUrl().toString(), prefs().getString("userProfileUrl"));
        assertFalse(prefs().getString("userId").isEmpty());
    }

    @Test
    public void cancelledGoogleSignInShowsItsToast() {
        LoginActivity login = openLogin();
        click(login, R.id.ll_google_login);
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // A cancel result carries a status with SIGN_IN_CANCELLED instead of an account.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent()
                .putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        // The toast is checked at once, with no wait, because no request is sent for a cancelled
        // sign-in.
        assertEquals(string(R.string.google_login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("userId"));
    }

    @Test
    public void googleAccountFromSignupSignsInAndOpensHome() throws Exception {
        registerDevice();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        click(signup, R.id.ll_google_signup);
        // The sign-up screen starts the same Google SDK screen as the login screen does.
        ShadowActivity.IntentForResult signIn = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        String email = newEmail();
        shadowOf(signup).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", googleAccount(email, "Sita Ram")));
        // The sign-up screen, like the login screen, finishes once Home is started.
        awaitStart(signup, HomeActivity.class);
        assertTrue(signup.isFinishing());
        assertEquals(email, prefs().getString("email"));
        assertFalse(prefs().getString("userId").isEmpty());
    }

    @Test
    public void facebookProfileSignsInThroughLoginOrRegister() throws Exception {
        LoginActivity login = openLogin();
        click(login, R.id.ll_facebook_login);
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());

        // nanoTime makes a new Facebook id on every run, so the profile cannot match one from an
        // earlier test.
        String id = "fb" + System.nanoTime();
        String email = newEmail();
        // Stands for the SDK's /me reply: id, name and email are handed straight to the app's
        // callback on the login fragment.
        graphMeCompleted(loginFragment(login), new JSONObject().put("id", id).put("name", "Lata Iyer").put("email", email));

        awaitStart(login, HomeActivity.class);
        assertEquals(email, prefs().getString("email"));
        assertEquals("Lata Iyer", prefs().getString("name"));
        // The profile picture address is built from the Facebook id with type=large; with the id
        // fb123 it ends in /fb123/picture?type=large.
        assertEquals("https://graph.facebook.com/" + id + "/picture?type=large", prefs().getString("userProfileUrl"));
        assertFalse(prefs().getString("userId").isEmpty());
    }

    @Test
    public void failedFacebookProfileRequestOnSignupShowsItsToast() throws Exception {
        registerDevice();
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // the SDK hands the callback no profile when its /me request fails
        graphMeCompleted(signupGraphCallback(signup), null);
        assertEquals(string(R.string.facebook_login_failed), ShadowToast.getTextOfLatestToast());
        // The failed profile leaves the sign-up screen open and stores nothing.
        assertFalse(signup.isFinishing());
        assertEquals("", prefs().getString("userId"));

        // the same on the login screen
        ShadowToast.reset();
        LoginActivity login = openLogin();
        graphMeCompleted(loginFragment(login), null);
        assertEquals(string(R.string.facebook_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookProfileWithoutEmailIsRefused() throws Exception {
        LoginActivity login = openLogin();
        // The profile has an id and a name but no email field.
        graphMeCompleted(loginFragment(login), new JSONObject().put("id", "fb1").put("name", "No Mail"));
        assertEquals(string(R.string.email_not_found), ShadowToast.getTextOfLatestToast());
        // Nothing is started and no session is stored when the email is missing.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs().getString("userId"));
    }

    // ------------------------------------------------------------------ skip

    @Test
    public void skipLoginOpensHome() {
        LoginActivity login = openLogin();
        // Skipping needs no request; the app only records the choice and moves on to Home.
        click(login, R.id.btn_skip);
        awaitStart(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        // The skip is remembered in a flag of its own while userId stays empty.
        assertTrue(prefs().getboolean("loginSkipped"));
        assertEquals("", prefs().getString("userId"));
    }

    // ------------------------------------------------------------------ mobile number

    @Test
    public void addedMobileNumberIsVerifiedAndShownInSettingsAndTheProfile() {
        signUp(server, "Arun Joshi", newEmail(), "arun1234");
        // The controller is kept so that Settings can later be paused and resumed.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        click(settings, R.id.ll_add_mobile_number);
        // The Add row starts the number screen; verifyMobile then types a new number and the code
        // the server sent.
        AddMobileNumberActivity add = open(awaitStart(settings, AddMobileNumberActivity.class));
        String mobile = newMobile();
        verifyMobile(server, add, mobile);

        // The label is checked after a pause and resume, which shows that Settings shows the new
        // number once it comes back to the front.
        controller.pause().resume();
        assertEquals(mobile, ((TextView) settings.findViewById(R.id.tv_mobile_label)).getText().toString());

        // from the profile's phone row, then back to the profile
        ActivityController<UserProfileActivity> shown = Robolectric.buildActivity(UserProfileActivity.class).setup();
        UserProfileActivity profile = shown.get();
        // The profile loads its data from the server, so the test waits until the number first
        // verified is shown.
        Backend.await("the profile", () -> mobile.equals(text(profile, R.id.tv_user_phone)));
        click(profile, R.id.ll_phone);
        String another = newMobile();
        verifyMobile(server, open(awaitStart(profile, AddMobileNumberActivity.class)), another);
        // A full stop and restart, as when the user returns from the number screens, must show the
        // second number.
        shown.pause().stop().restart().start().resume();
        assertEquals(another, text(profile, R.id.tv_user_phone));
    }

    @Test
    public void mobileNumberNeedsANumberAndTheRightCode() {
        signUp(server, "Uma Nair", newEmail(), "uma12345");
        AddMobileNumberActivity add = Robolectric.buildActivity(AddMobileNumberActivity.class).setup().get();
        // An empty number is refused on the device before any request.
        click(add, R.id.btn_add_mobile_number);
        assertEquals(string(R.string.mobile_no_empty), ShadowToast.getTextOfLatestToast());
        String mobile = newMobile();
        type(add, R.id.et_phone_number, mobile);
        click(add, R.id.btn_add_mobile_number);
        VerifyMobileOTPActivity verify = open(awaitStart(add, VerifyMobileOTPActivity.class));
        click(verify, R.id.btn_verify_otp);
        assertEquals(string(R.string.please_enter_otp), ShadowToast.getTextOfLatestToast());
        // A code derived from the one actually sent to this number, so the refusal is the
        // server's.
        type(verify, R.id.et_otp, wrong(server.lastCodeSentTo(mobile)));
        click(verify, R.id.btn_verify_otp);
        Backend.await("the server's refusal", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        // A refused code leaves no number saved in the preferences.
        assertEquals("", prefs().getString("mobileNo"));
    }

    // ------------------------------------------------------------------ log out

    @Test
    public void logoutClearsTheSessionAndShowsSignedOut() throws Exception {
        signUp(server, "Dev Anand", newEmail(), "dev12345");
        // Gives the account a photo, so that the placeholder checked at the end proves the old
        // photo was not carried over.
        uploadPhoto();
        // Read before the logout to show that logging out keeps this key.
        String key = prefs().getString("authorizationHeader");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings fetches the account's data, including the photo URL, so the test waits until it
        // is stored.
        Backend.await("the account's photo", () -> !prefs().getString("userProfileUrl").isEmpty());
        click(settings, R.id.tv_sign_in_signout);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation dialog cannot be dismissed with back; the user has to pick a button.
        assertFalse(shadowOf(confirm).isCancelable());
        // btn_ok is the answer that confirms the logout.
        confirm.findViewById(R.id.btn_ok).performClick();

        assertEquals("", prefs().getString("userId"));
        assertEquals("", prefs().getString("name"));
        assertEquals("", prefs().getString("email"));
        // The user's data is cleared but the authorization header is kept, so the device can still
        // send requests.
        assertEquals(key, prefs().getString("authorizationHeader"));
        // The same row now offers login, and the rows that only make sense for a signed-in user
        // are hidden.
        assertEquals(string(R.string.login), ((TextView) settings.findViewById(R.id.tv_sign_in_signout)).getText());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_login_user_detail).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_add_mobile_number).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.tv_profile).getVisibility());

        // After the logout, a click on the same row opens the login screen instead of the dialog.
        click(settings, R.id.tv_sign_in_signout);
        Intent login = awaitStart(settings, LoginActivity.class);
        // Settings passes redirectionType 1 to the login screen.
        assertEquals(1, login.getIntExtra("redirectionType", 0));
        assertTrue(settings.isFinishing());

        // the next account on this device signs in and opens its My Music tab
        logIn("asha@example.com", "asha1234");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).getViewAtPosition(1).performClick();
        Backend.await("the My Music tab", () -> home.getSupportFragmentManager().findFragmentByTag("userMusic") != null);
        Drawable avatar = ((ImageView) home.findViewById(R.id.img_user_profile)).getDrawable();
        // The avatar is the placeholder drawable, not the photo of the account that logged out
        // before.
        assertTrue(avatar != null && shadowOf(avatar).getCreatedFromResId() == R.drawable.icon_profile_placeholder);
    }

    @Test
    public void answeringNoKeepsTheUserSignedIn() {
        signUp(server, "Gita Roy", newEmail(), "gita1234");
        String userId = prefs().getString("userId");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.tv_sign_in_signout);
        // btn_resend is the dialog's other button, the one that answers no; the session stays as
        // it was.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_resend).performClick();
        assertEquals(userId, prefs().getString("userId"));
        // The row still offers logout.
        assertEquals(string(R.string.logout), ((TextView) settings.findViewById(R.id.tv_sign_in_signout)).getText());
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void profileShowsTheServersDataAndRenames() {
        String email = newEmail();
        signUp(server, "Hari Om", email, "hari1234");
        // openProfile waits until the server's profile data is shown before returning.
        UserProfileActivity profile = openProfile();
        assertEquals("Hari Om", text(profile, R.id.tv_login_user_detail));
        assertEquals(email, prefs().getString("email"));

        click(profile, R.id.tv_login_user_detail);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_name)).setText("Hari Prasad");
        rename.findViewById(R.id.btn_save).performClick();
        // The save is a server request, so the test waits for its success toast.
        Backend.await("the update", () ->
                string(R.string.profile_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));

        // A new profile screen loads its data from the server again, so it shows whether the
        // rename was stored there.
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        Backend.await("the renamed profile", () -> "Hari Prasad".equals(text(again, R.id.tv_login_user_detail)));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Settings greets the user with the hello string, a comma and a space, then the name, e.g.
        // "Hello, Hari Prasad".
        assertEquals(string(R.string.hello) + ", Hari Prasad", text(settings, R.id.tv_login_user_detail));
    }

    @Test
    public void galleryPhotoIsCroppedAndUploaded() throws Exception {
        signUp(server, "Isha Kaur", newEmail(), "isha1234");
        UserProfileActivity profile = openProfile();
        String before = prefs().getString("userProfileUrl");
        click(profile, R.id.img_user_profile);
        click(profile, R.id.ll_gallery);
        // The gallery path asks for read access first; the chooser is only started once the answer
        // comes.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted and the answer delivered with request code 101; only then is
        // the chooser started.
        profile.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Any content Uri will do: the crop result below is handed back by the test, so this image
        // is never read.
        Uri picked = Uri.parse("content://media/external/images/media/42");
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The picked Uri goes straight to uCrop as its input; the upload waits for the crop's
        // answer.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // The answer carries the output Uri of a real PNG file, which the app reads and uploads.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, croppedImage(profile));

        // The upload is a server request, so the test waits until the saved URL changes from the
        // one it had before.
        Backend.await("the uploaded photo", () -> !prefs().getString("userProfileUrl").equals(before));
        // The server stores uploads under its own uploads path, so the new URL starts with its
        // base URL.
        assertTrue(prefs().getString("userProfileUrl").startsWith(server.baseUrl() + "uploads/"));
        ImageView avatar = profile.findViewById(R.id.img_user_profile);
        // The avatar now shows a bitmap, the image that was cropped.
        assertNotNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
    }

    @Test
    public void cameraShotGoesToTheCropAndAnEmptyGalleryAnswerIsRefused() {
        signUp(server, "Jai Verma", newEmail(), "jai12345");
        // Read access is granted beforehand so the later gallery click starts the chooser without
        // asking again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With external storage mounted, the camera path has somewhere to put the file for the
        // shot.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UserProfileActivity profile = openProfile();

        click(profile, R.id.img_user_profile);
        click(profile, R.id.ll_camera);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Request code 102 is used for the write permission of the camera path.
        profile.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told where to write the photo; this Uri is what the crop must receive.
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(shot);
        // The camera answers without data because the photo is at the output Uri named in its
        // request.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(shot, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // uCrop's error answer has no output: nothing is converted or uploaded
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(profile).receiveResult(crop.intent, UCrop.RESULT_ERROR,
                new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable("crop failed")));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        click(profile, R.id.img_user_profile);
        click(profile, R.id.ll_gallery);
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        // A gallery answer without a data Uri cannot be used, and the user gets a toast instead of
        // a crop screen.
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(string(R.string.toast_cannot_retrieve_selected_image), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    private static LoginFragment loginFragment(LoginActivity login) {
        // The login screen hosts its form in a fragment found under the tag login; the Facebook
        // callback lives in that fragment.
        return (LoginFragment) login.getSupportFragmentManager().findFragmentByTag("login");
    }

    /** Settings' profile row, then the profile as getProfile returns it. */
    private static UserProfileActivity openProfile() {
        // The profile is reached through Settings' row, as a user reaches it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, R.id.tv_profile);
        UserProfileActivity profile = open(awaitStart(settings, UserProfileActivity.class));
        // The profile's fields fill in only after the server's reply, so the email field being
        // non-empty is the sign that loading finished.
        Backend.await("the profile", () -> !text(profile, R.id.tv_user_email).isEmpty());
        return profile;
    }

    /** A Google account as the SDK's sign-in screen hands it back (its own JSON factory). */
    private GoogleSignInAccount googleAccount(String email, String name) throws Exception {
        return GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "g" + System.nanoTime()).put("email", email).put("displayName", name)
                .put("photoUrl", server.baseUrl() + "images/google-photo.png")
                .put("expirationTime", String.valueOf(Long.MAX_VALUE / 2000))
                .put("obfuscatedIdentifier", "obf").put("grantedScopes", new JSONArray()).toString());
    }

    /** An upload of a photo for the signed-in account, as the profile sends it. */
    private static void uploadPhoto() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 × 8 all-black PNG is enough for the server to store a photo.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        UploadProfilePicRequest photo = new UploadProfilePicRequest();
        photo.setUserId(prefs().getString("userId"));
        photo.setBase64Image(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        // The call is sent synchronously with execute, through the same API client the app uses,
        // so the photo is stored before the test goes on; the response is not checked.
        ApiClient.getApiClient(RuntimeEnvironment.getApplication()).create(ApiClientInterface.class)
                .updateProfilePhoto(photo).execute();
    }

    /** uCrop's answer: its output Uri, for the square image it wrote to the app's cache. */
    private static Intent croppedImage(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "SampleCropImage.png");
        // A 64 × 64 image is written to the cache directory as the crop's output file.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", file);
        return new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(file));
    }

    /** The sign-up screen's GraphJSONObjectCallback for the /me request (an anonymous class of it). */
    private static Object signupGraphCallback(SignupActivity signup) throws Exception {
        // Tries the numbered nested classes $1, $2 and so on until one implements the Graph
        // callback; if none does before a number is missing, Class.forName throws and the test
        // fails.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(SignupActivity.class.getName() + "$" + i);
            if (GraphRequest.GraphJSONObjectCallback.class.isAssignableFrom(type)) {
                // The first constructor is called with the activity as its only argument.
                Constructor<?> make = type.getDeclaredConstructors()[0];
                make.setAccessible(true);
                return make.newInstance(signup);
            }
        }
    }

    /**
     * The app's own GraphJSONObjectCallback for the /me request (a lambda of the fragment, or the
     * callback object itself), called with the JSON object the Facebook SDK hands it; the response
     * itself is not read by the app.
     */
    private static void graphMeCompleted(Object host, JSONObject me) throws Exception {
        // The callback is found by its parameter list, JSONObject and GraphResponse, not by its
        // name; the first match is used.
        for (Method m : host.getClass().getDeclaredMethods()) {
            if (Arrays.equals(m.getParameterTypes(), new Class<?>[]{JSONObject.class, GraphResponse.class})) {
                m.setAccessible(true);
                // The response is passed as null, so the app has only the JSON object; a null
                // object stands for a failed /me request.
                m.invoke(host, me, null);
                return;
            }
        }
        // Reached only when the host has no method with that parameter list.
        fail("no Graph callback in " + host.getClass().getName());
    }
}
