/*
 * Checks a one-time code sent for an email address, then continues the signup or password-reset
 * flow that opened this screen. initWidgets reads the email and the two mode flags from the
 * launching Intent. A button click runs isAllDetailValid, then a connectivity check, then an
 * asynchronous verify request. On status 1, a signup stores the returned access key and login
 * details in SaveData and routes by redirectionType. Any other launch opens ResetPasswordActivity
 * with the returned token.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.Serializable;
import java.util.ArrayList;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.constants.IntentConstants;
import org.valbelor.models.requestModel.VerifyOTPRequestModel;
import org.valbelor.models.responseModels.other.VerifyOtpResponseModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.services.AddSongToMyMusicService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OTPVerificationActivityForEmail extends AppCompatActivity {

    private Context context;
    private EditText et_otp;
    private Button btn_verify_otp;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;

    /**
     * Replaced in initWidgets by the "email" extra, which is null when the launching Intent omits
     * it.
     */
    private String email = "";
    /**
     * Chooses the success branch: true stores the session and redirects, false goes to password
     * reset.
     */
    private boolean isFromSignup = false;
    private String mobile = "";
    /**
     * Only matters in the reset branch, where it chooses the extra key that carries the
     * identifier.
     */
    private boolean isFromForgotPasswordViaMobile = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        // initWidgets has to run first because initWidgetListener dereferences btn_verify_otp,
        // which is null until findViewById assigns it.
        initWidgets();
        initWidgetListener();
    }

    private void initWidgetListener() {
        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here, so any non-empty text, whatever its length or
                // characters, is sent to the server.
                if (isAllDetailValid()) {
                    callVerifyOTP();
                }
            }
        });
    }

    private void initWidgets() {

        context = this;
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        btn_verify_otp = findViewById(R.id.btn_verify_otp);
        et_otp = findViewById(R.id.et_otp);

        email = getIntent().getStringExtra("email");
        isFromSignup = getIntent().getBooleanExtra("isFromSignup", false);
        isFromForgotPasswordViaMobile = getIntent().getBooleanExtra("forgotPasswordViaMobile", false);
    }

    private boolean isAllDetailValid() {

        if (et_otp.getText().toString().isEmpty()) {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_otp));
            return false;
        }
        return true;
    }

    private void callVerifyOTP() {

        if (NetworkUtils.isNetworkAvailable(context)) {
            initiateVerifyOTPAPi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void initiateVerifyOTPAPi() {

        // The dialog is dismissed at the start of both onResponse and onFailure, so it closes
        // whatever the outcome.
        final ProgressDialog progressDialog = Utils.showProgressDialog(context);
        VerifyOTPRequestModel verifyOTPRequestModel = createVerifyOtpRequest();
        Call<VerifyOtpResponseModel> call = apiClientInterface.verifyOTP(verifyOTPRequestModel);
        call.enqueue(new Callback<VerifyOtpResponseModel>() {
            @Override
            public void onResponse(Call<VerifyOtpResponseModel> call, Response<VerifyOtpResponseModel> response) {
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    VerifyOtpResponseModel verifyOtpResponseModel =  response.body();
                    // Status 1 means the code was accepted; any other value shows the server's own
                    // statusMessage.
                    if (verifyOtpResponseModel.getStatus() == 1) {
                        if(isFromSignup){
                            new Utils().showToast(context, getResources().getString(R.string.email_verified_successfully));
                            // Session values are stored as strings, which is why userId is
                            // converted with String.valueOf.
                            saveData.save("authorizationHeader", verifyOtpResponseModel.getAccessKey());
                            saveData.save("email", verifyOtpResponseModel.getLoginDetail().getEmail());
                            saveData.save("name", verifyOtpResponseModel.getLoginDetail().getName());
                            saveData.save("userId", String.valueOf(verifyOtpResponseModel.getLoginDetail().getUserId()));
                            redirectToAppropriateScreen();
                        }else{

                            Intent intent = new Intent(context, ResetPasswordActivity.class);
                            intent.putExtra("otpToken", verifyOtpResponseModel.getToken());

                            // In mobile mode the value read from the "email" extra is forwarded
                            // under "mobileNumber", so ResetPasswordActivity sends it as mobile
                            // and its email falls back to "N/A".
                            if(isFromForgotPasswordViaMobile)
                                intent.putExtra("mobileNumber", email);
                            else
                                intent.putExtra("email", email);

                            startActivity(intent);
                            // Finishing here drops the code-entry screen, so Back from the reset
                            // screen skips it.
                            finish();

                        }
                    } else {
                        new Utils().showToast(context, verifyOtpResponseModel.getStatusMessage());
                    }
                } else {
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<VerifyOtpResponseModel> call, Throwable t) {
                // Transport failures only close the dialog and show no message.
                Utils.dismissProgressDialog(progressDialog);
            }
        });
    }

    private VerifyOTPRequestModel createVerifyOtpRequest() {

        VerifyOTPRequestModel verifyOTPRequestModel = new VerifyOTPRequestModel();
        // The mobile field is always "N/A" from this screen; the address goes in the email field.
        verifyOTPRequestModel.setMobile("N/A");
        verifyOTPRequestModel.setEmail(email);
        verifyOTPRequestModel.setOtp(et_otp.getText().toString());
        verifyOTPRequestModel.setDeviceId(new Utils().getDeviceId(context));
        verifyOTPRequestModel.setLanguageCode(saveData.getString("selected_language"));

        return verifyOTPRequestModel;
    }

    private void redirectToAppropriateScreen() {

        // When no redirectionType extra is present, the login case applies and HomeActivity opens.
        switch (getIntent().getIntExtra("redirectionType", IntentConstants.REDIRECTION_TYPE_LOGIN)){

            case IntentConstants.REDIRECTION_TYPE_LOGIN:
                startActivity(new Intent(context, HomeActivity.class));
                break;

            case IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_MY_MUSIC:
                // If the extra is absent, nothing is started, but finish below still closes this
                // screen.
                if(getIntent().getSerializableExtra("addSongToMyMusic") != null) {
                    Intent intent = new Intent(context, AddSongToMyMusicService.class);
                    intent.putExtra("addSongToMyMusic", getIntent().getSerializableExtra("addSongToMyMusic"));
                    context.startService(intent);
                    startActivity(new Intent(context, HomeActivity.class));
                }
                break;

            case IntentConstants.REDIRECTION_TYPE_ADD_SONG_TO_COLLECTION:
                Intent intent = new Intent(context, AddNewCollectionScreen.class);
                // Expects "addSongToMyMusic" to hold a non-empty ArrayList and forwards only its
                // first element. Any other value throws: a missing extra gives a
                // NullPointerException, a non-list a ClassCastException, an empty list an
                // IndexOutOfBoundsException.
                intent.putExtra("selectedSongToPlay", (Serializable) ((ArrayList) getIntent().getSerializableExtra("addSongToMyMusic")).get(0));
                startActivity(intent);
                break;
        }
        // Runs for every redirection type, including values no case matches, so this screen always
        // closes once verification succeeds.
        finish();
    }
}
