/*
 * Verifies a one-time code typed by the user against the server, in one of two flows chosen by the
 * forgotPasswordViaMobile intent extra. With the flag set, the code goes to verifyOTP, and a
 * successful reply hands its token and the mobile number to ResetPasswordActivity. Otherwise the
 * code goes to verifyMobileOTP, and success stores the number locally before closing. Each tap
 * runs the empty check, then a network check, then shows a progress dialog that both Retrofit
 * callbacks dismiss. The context, SaveData and API interface are set up in initWidgets, which
 * onCreate runs before any listener is attached.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.VerifyMobileOTPRequest;
import org.valbelor.models.requestModel.VerifyOTPRequestModel;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.other.VerifyOtpResponseModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * this class is used to verify mobile otp which is coming from server
 */
public class VerifyMobileOTPActivity extends BaseActivity {

    private Context context;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;

    private Button btn_verify_otp;
    private EditText et_otp;

    /**
     * Overwritten in initWidgets, where getStringExtra gives null when the caller sends no
     * mobileNumber extra; that null is then copied into both request models.
     */
    private String mobileNumber = "";
    /**
     * Read once from the launching intent and checked on every tap to pick which endpoint is
     * called.
     */
    private boolean forgotPasswordViaMobile = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_mobile_otp);
        initWidgets();
        initWidgetListener();
    }

    private void initWidgetListener() {
        btn_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent when the field is empty; otherwise the flag routes to the
                // password-reset check or the plain mobile check.
                if (isAlldetailValid())
                    if (forgotPasswordViaMobile)
                        checkAndInitiateVerifyOTP();
                    else checkAndInitaiteVerifyMobileOTP();
            }
        });
    }

    private void initWidgets() {
        context = this;
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        btn_verify_otp = findViewById(R.id.btn_verify_otp);
        et_otp = findViewById(R.id.et_otp);
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        forgotPasswordViaMobile = getIntent().getBooleanExtra("forgotPasswordViaMobile", false);
    }

    /**
     * Only emptiness is tested, so an input of a single space passes and is sent as it is.
     */
    private boolean isAlldetailValid() {
        if (et_otp.getText().toString().isEmpty()) {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_otp));
            return false;
        }
        return true;
    }

    /**
     * check network connectivity and call verify otp api
     */
    private void checkAndInitiateVerifyOTP() {
        if (NetworkUtils.isNetworkAvailable(context))
            initiateVerifyOTPAPi();
        else
            NetworkUtils.showInternetDialog(context);
    }

    private void checkAndInitaiteVerifyMobileOTP() {
        if (NetworkUtils.isNetworkAvailable(context))
            callVerifyMobileOTPApi();
        else
            NetworkUtils.showInternetDialog(context);
    }

    /**
     * create api request, call api and handler response
     */
    private void callVerifyMobileOTPApi() {
        final ProgressDialog dialog = Utils.showProgressDialog(context);
        VerifyMobileOTPRequest verifyMobileOTPRequest = createVerifyMobileOTPRequestModel();
        // enqueue runs the call off the main thread and delivers the callbacks later, so the
        // dialog stays up until one of them dismisses it.
        apiClientInterface.verifyMobileOTP(verifyMobileOTPRequest).enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                Utils.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    BaseApiResponse verifyResponse = response.body();
                    // Status is tested first, so a reply with status 1 finishes the screen even if
                    // its invalid-token flag is also set.
                    if (verifyResponse.getStatus() == 1) {
                        // This method is reached only when the flag is false, so on status 1 the
                        // toast and the save under mobileNo always run before finish.
                        if (!forgotPasswordViaMobile) {
                            new Utils().showToast(context, getResources().getString(R.string.mobile_verified_successfully));
                            saveData.save("mobileNo", mobileNumber);
                        }
                        finish();
                    } else if (verifyResponse.getInvalidToken() == 1) {
                        // The screen stays open after the refresh starts, and the user must tap
                        // verify again to resend.
                        Utils.startTokenRefreshService(context);
                    } else {
                        new Utils().showToast(context, verifyResponse.getStatusMessage());
                    }
                } else
                    new Utils().showServerErrorToast(context);
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                // A transport failure only removes the dialog; no message is shown and the screen
                // stays as it was.
                Utils.dismissProgressDialog(dialog);
            }
        });
    }

    /**
     * this method is used to create verify mobile otp request model object
     *
     * @return object of VerifyMobileOTPRequest
     */
    private VerifyMobileOTPRequest createVerifyMobileOTPRequestModel() {
        VerifyMobileOTPRequest request = new VerifyMobileOTPRequest();
        request.setMobile(mobileNumber);
        // The user id and language come from values already stored in SaveData under userId and
        // selected_language.
        request.setUserId(saveData.getString("userId"));
        request.setOtp(et_otp.getText().toString());
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        return request;
    }


    /**
     * create api request, call api and handler response
     */
    private void initiateVerifyOTPAPi() {
        final ProgressDialog dialog = Utils.showProgressDialog(context);
        VerifyOTPRequestModel verifyOTPRequest = createVerifyOtpRequest();
        apiClientInterface.verifyOTP(verifyOTPRequest).enqueue(new Callback<VerifyOtpResponseModel>() {
            @Override
            public void onResponse(Call<VerifyOtpResponseModel> call, Response<VerifyOtpResponseModel> response) {
                Utils.dismissProgressDialog(dialog);
                if (response.isSuccessful()) {
                    VerifyOtpResponseModel verifyResponse = response.body();
                    if (verifyResponse.getStatus() == 1) {
                        Intent intent = new Intent(context, ResetPasswordActivity.class);
                        // The token from the reply is passed on as otpToken together with the
                        // number, and this screen then closes so back does not return to it.
                        intent.putExtra("otpToken", verifyResponse.getToken());
                        intent.putExtra("mobileNumber", mobileNumber);
                        startActivity(intent);
                        finish();
                    } else
                        new Utils().showToast(context, verifyResponse.getStatusMessage());
                } else
                    new Utils().showServerErrorToast(context);
            }

            @Override
            public void onFailure(Call<VerifyOtpResponseModel> call, Throwable t) {
                Utils.dismissProgressDialog(dialog);
            }
        });
    }

    /**
     * this method is used to create verify otp request model object
     *
     * @return object of VerifyOTPRequestModel
     */
    private VerifyOTPRequestModel createVerifyOtpRequest() {
        VerifyOTPRequestModel request = new VerifyOTPRequestModel();
        // Email is always the fixed text N/A in this flow; the mobile number, typed code, device
        // id and saved language fill the other fields.
        request.setEmail("N/A");
        request.setMobile(mobileNumber);
        request.setOtp(et_otp.getText().toString());
        request.setDeviceId(new Utils().getDeviceId(context));
        request.setLanguageCode(saveData.getString("selected_language"));
        return request;
    }
}
