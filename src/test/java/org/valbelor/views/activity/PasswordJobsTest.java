/*
 * Drives the forgotten-password screens end to end under Robolectric against a StubServer, by
 * tapping real views and reading toasts. The two success tests sign up an account, go from the
 * login screen through the chosen channel's request and code screens to ResetPasswordActivity, and
 * then log in with the new password. startBackend takes the server from AccountSteps.setUp before
 * each test, and settleBackend calls Backend.settle after it. The code typed at verification is
 * read back with server.lastCodeSentTo. resetTo holds the final steps that both channels share.
 */
package org.valbelor.views.activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.valbelor.R;
import org.valbelor.stubserver.StubServer;
import org.valbelor.testing.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.valbelor.views.activity.AccountSteps.addMobile;
import static org.valbelor.views.activity.AccountSteps.awaitStart;
import static org.valbelor.views.activity.AccountSteps.click;
import static org.valbelor.views.activity.AccountSteps.logIn;
import static org.valbelor.views.activity.AccountSteps.newEmail;
import static org.valbelor.views.activity.AccountSteps.newMobile;
import static org.valbelor.views.activity.AccountSteps.open;
import static org.valbelor.views.activity.AccountSteps.openLogin;
import static org.valbelor.views.activity.AccountSteps.registerDevice;
import static org.valbelor.views.activity.AccountSteps.signUp;
import static org.valbelor.views.activity.AccountSteps.string;
import static org.valbelor.views.activity.AccountSteps.type;

/** A forgotten password reset by an emailed or texted code, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

    @After
    public void settleBackend() {
        // Runs after each test, pass or fail, so Backend.settle always comes before the next
        // test's setup.
        Backend.settle();
    }

    /**
     * Set anew in startBackend; the success tests use it to sign up and to read back the code that
     * was sent.
     */
    private StubServer server;

    @Before
    public void startBackend() {
        server = AccountSteps.setUp();
    }

    @Test
    public void forgotPasswordByEmailResetsItThenLogsIn() {
        String email = newEmail();
        // signUp registers the account with the old password, which the reset below replaces.
        signUp(server, "Ravi Sen", email, "first-pass");
        LoginActivity login = openLogin();
        click(login, R.id.btn_forgot_password);
        // The forgot-password button opens a channel dialog; choosing email makes the login screen
        // start ForgotPasswordActivity, and awaitStart waits for that start.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_via_email).performClick();
        ForgotPasswordActivity forgot = open(awaitStart(login, ForgotPasswordActivity.class));
        type(forgot, R.id.et_email_address, email);
        click(forgot, R.id.btn_send_forgot_password_request);
        OTPVerificationActivityForEmail otp = open(awaitStart(forgot, OTPVerificationActivityForEmail.class));
        // The code typed is the last one the server sent to this address, so verification is
        // expected to pass.
        type(otp, R.id.et_otp, server.lastCodeSentTo(email));
        click(otp, R.id.btn_verify_otp);
        ResetPasswordActivity reset = open(awaitStart(otp, ResetPasswordActivity.class));
        resetTo(reset, "second-pass");

        // Only this login shows that the server took the new password.
        logIn(email, "second-pass");
    }

    @Test
    public void forgotPasswordRefusesUnknownEmailsAndMismatchedPasswords() {
        // The screens are built directly rather than reached through login, so no account is
        // needed and only the device is registered.
        registerDevice();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // With the email field empty the request is refused with a local toast, checked at once
        // without waiting.
        click(forgot, R.id.btn_send_forgot_password_request);
        assertEquals(string(R.string.please_enter_email), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_email_address, newEmail());
        click(forgot, R.id.btn_send_forgot_password_request);
        // A new, unregistered address reaches the server, so the test waits for its refusal to
        // show as a toast; the screen must stay open afterwards.
        Backend.await("the server's message", () ->
                "No account is registered with these details".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forgot.isFinishing());

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.et_new_password, "abc12345");
        click(reset, R.id.btn_done);
        // Only the new password is filled in, so the missing confirmation is reported first.
        assertEquals(string(R.string.please_enter_confirm_password), ShadowToast.getTextOfLatestToast());
        // The confirmation is one character short (7 characters against 8), which gives the
        // mismatch toast.
        type(reset, R.id.et_confirm_password, "abc1234");
        click(reset, R.id.btn_done);
        assertEquals(string(R.string.password_does_not_match), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordByMobileResetsItThenLogsIn() {
        String email = newEmail();
        signUp(server, "Nisha Pal", email, "first-pass");
        String mobile = newMobile();
        // addMobile attaches a number to the account, so that the request by mobile can find it.
        addMobile(server, mobile);

        LoginActivity login = openLogin();
        click(login, R.id.btn_forgot_password);
        // Choosing mobile in the same dialog leads to the mobile-number screen instead of the
        // email one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_via_mobile).performClick();
        ForgotPasswordViaMobileNumberActivity forgot =
                open(awaitStart(login, ForgotPasswordViaMobileNumberActivity.class));
        // An empty number is refused locally before any request is sent.
        click(forgot, R.id.btn_send_forgot_password_request);
        assertEquals(string(R.string.mobile_no_empty), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.et_phone_number, mobile);
        click(forgot, R.id.btn_send_forgot_password_request);
        VerifyMobileOTPActivity verify = open(awaitStart(forgot, VerifyMobileOTPActivity.class));
        // As with email, the code typed is the last one the server sent to this number.
        type(verify, R.id.et_otp, server.lastCodeSentTo(mobile));
        click(verify, R.id.btn_verify_otp);
        ResetPasswordActivity reset = open(awaitStart(verify, ResetPasswordActivity.class));
        resetTo(reset, "mobile-pass");

        logIn(email, "mobile-pass");
    }

    /**
     * Types the same password twice and submits. It waits until the reset screen is finishing, so
     * the server's reply has been handled before the success toast is read.
     */
    private static void resetTo(ResetPasswordActivity reset, String password) {
        type(reset, R.id.et_new_password, password);
        type(reset, R.id.et_confirm_password, password);
        click(reset, R.id.btn_done);
        Backend.await("the reset", reset::isFinishing);
        assertEquals(string(R.string.password_reset_successfully), ShadowToast.getTextOfLatestToast());
    }
}
