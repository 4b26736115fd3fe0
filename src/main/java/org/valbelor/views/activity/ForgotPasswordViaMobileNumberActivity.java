/*
 * Starts a password reset by mobile number: it sends an OTP request for the entered number and
 * then opens VerifyMobileOTPActivity. A click runs isAllDetailValid, then initiateSendMobileOTPApi
 * for the connectivity check, then callSendMobileOTPApi, which posts the model from
 * createMobileOTPRequestModel. The server's reply is routed three ways: success opens the next
 * screen, an invalid token starts a token refresh, and any other reply shows its message.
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
import org.valbelor.models.requestModel.MobileOTPRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordViaMobileNumberActivity extends BaseActivity
{
    /**
     * Assigned in initWidgets, which onCreate runs before the listener is attached, so every later
     * method can rely on it being set.
     */
    private Context context;
    private EditText et_phone_number;
    private Button btn_send_forgot_password_request;
    private ApiClientInterface apiClientInterface;
    private SaveData saveData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_via_mobile);
        initWidgets();
        initWidgetListener();
    }

    private void initWidgets()
    {
        context = this;
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        et_phone_number = findViewById(R.id.et_phone_number);
        btn_send_forgot_password_request = findViewById(R.id.btn_send_forgot_password_request);
    }

    private void initWidgetListener()
    {
        btn_send_forgot_password_request.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isAllDetailValid())
                {
                    initiateSendMobileOTPApi();
                }
            }
        });
    }

    private void initiateSendMobileOTPApi()
    {
        // Check for network.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            callSendMobileOTPApi();
        }
        else
        {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * Only emptiness is checked, with no format or length rule. A field holding only spaces
     * therefore passes and is sent as typed.
     */
    private boolean isAllDetailValid()
    {
        if (et_phone_number.getText().toString().isEmpty())
        {
            new Utils().showToast(context, getResources().getString(R.string.mobile_no_empty));
            return false;
        }

        return true;
    }

    private void callSendMobileOTPApi()
    {
        // Dismissed at the start of both callbacks, so the dialog closes on success, on an error
        // reply and on a transport failure alike.
        final ProgressDialog progressDialog = Utils.showProgressDialog(context);

        MobileOTPRequest mobileOTPRequest = createMobileOTPRequestModel();

        Call<BaseApiResponse> sendMobileOTPCall = apiClientInterface.sendMobileOTP(mobileOTPRequest);

        sendMobileOTPCall.enqueue(new Callback<BaseApiResponse>()
        {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response)
            {
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful())
                {
                    BaseApiResponse mobileOTPResponse = response.body();

                    // Status 1 takes priority: the invalid-token flag is checked only when the
                    // status is not 1.
                    if (mobileOTPResponse.getStatus() == 1)
                    {
                        startNextScreen();
                    }
                    else if (mobileOTPResponse.getInvalidToken() == 1)
                    {
                        // Only the refresh service is started. Nothing here re-sends the OTP
                        // request, so the user must press the button again.
                        Utils.startTokenRefreshService(context);
                    }
                    else
                    {
                        new Utils().showToast(context, mobileOTPResponse.getStatusMessage());
                    }
                }
                else
                {
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t)
            {
                Utils.dismissProgressDialog(progressDialog);
                // Unlike an error reply, a transport failure always shows the generic server error
                // toast, because no status message is available.
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private void startNextScreen()
    {
        // This screen is not finished after starting the next one, so Back from the OTP screen
        // returns here with the number still filled in.
        Intent verifyMobileOtpIntent = new Intent(context, VerifyMobileOTPActivity.class);
        verifyMobileOtpIntent.putExtra("mobileNumber", et_phone_number.getText().toString());
        // The true flag and the "mobileNumber" extra are how VerifyMobileOTPActivity receives the
        // flow and the number. The number is read from the field at response time.
        verifyMobileOtpIntent.putExtra("forgotPasswordViaMobile", true);
        startActivity(verifyMobileOtpIntent);
    }

    private MobileOTPRequest createMobileOTPRequestModel()
    {
        MobileOTPRequest mobileOTPRequest = new MobileOTPRequest();

        mobileOTPRequest.setMobile(et_phone_number.getText().toString());
        // Unlike the email request, this model also carries the saved "userId", next to the device
        // id and the saved language code.
        mobileOTPRequest.setUserId(saveData.getString("userId"));
        mobileOTPRequest.setDeviceId(new Utils().getDeviceId(context));
        mobileOTPRequest.setLanguageCode(saveData.getString("selected_language"));

        return mobileOTPRequest;
    }
}
