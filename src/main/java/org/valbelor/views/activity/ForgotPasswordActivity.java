/*
 * Lets a user request a password reset by email. A click on the send button runs three steps in
 * order: isAllDetailValid checks the email field, callForgotPassword checks connectivity, and
 * callForgotPasswordApi posts the request that createForgotPasswordRequestModel builds. When the
 * server answers with status 1, the activity opens OTPVerificationActivityForEmail with the
 * entered email and closes itself. The fields are assigned in initWidgets, so every later step
 * depends on onCreate having run it first.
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

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.ForgotPasswordRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity
{
    /**
     * Set to this activity in initWidgets and passed to every toast, dialog, intent and network
     * check below, so it is null until initWidgets has run.
     */
    private Context context;
    private EditText et_email_address;
    private Button btn_send_forgot_password_request;
    private ApiClientInterface apiClientInterface;
    private SaveData saveData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initWidgets();
        // The listener is attached after initWidgets because it reads the button field, which is
        // null before findViewById fills it.
        initWidgetListener();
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
                    callForgotPassword();
                }
            }
        });
    }

    private void initWidgets()
    {
        context = this;

        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        et_email_address = findViewById(R.id.et_email_address);
        btn_send_forgot_password_request = findViewById(R.id.btn_send_forgot_password_request);
    }

    /**
     * Shows one toast and returns false at the first failed check. Emptiness is tested first so an
     * empty field gets its own message. The raw text is not trimmed, so a field holding only
     * spaces passes the emptiness test and is left to Utils.isEmailValid.
     */
    private boolean isAllDetailValid()
    {
        if (et_email_address.getText().toString().isEmpty())
        {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_email));
            return false;
        }
        else if (!Utils.isEmailValid(et_email_address.getText().toString()))
        {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_valid_email));
            return false;
        }

        return true;
    }

    private void callForgotPassword()
    {
        // When offline, only the internet dialog is shown: no progress dialog appears and no
        // request is sent.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            callForgotPasswordApi();
        }
        else
        {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callForgotPasswordApi()
    {
        // The dialog is shown before the call is queued and is dismissed first in both callbacks,
        // so it closes whether or not a response arrives.
        final ProgressDialog progressDialog = Utils.showProgressDialog(context);

        ForgotPasswordRequest forgotPasswordRequest = createForgotPasswordRequestModel();

        Call<BaseApiResponse> forgotPasswordCall = apiClientInterface.forgotPassword(forgotPasswordRequest);

        forgotPasswordCall.enqueue(new Callback<BaseApiResponse>()
        {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response)
            {
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful())
                {
                    BaseApiResponse baseApiResponse = response.body();

                    // A status of 1 is treated as success. Any other status shows the server's own
                    // statusMessage rather than a fixed string.
                    if (baseApiResponse.getStatus() == 1)
                    {
                        new Utils().showToast(context, getResources().getString(R.string.otp_sent_to_registered_email));

                        Intent otpVerificationIntent = new Intent(context, OTPVerificationActivityForEmail.class);
                        // The email is read from the field again at response time, not taken from
                        // the request, so the next screen gets whatever the field holds when the
                        // answer arrives.
                        otpVerificationIntent.putExtra("email", et_email_address.getText().toString());
                        otpVerificationIntent.putExtra("isFromSignup", false);
                        startActivity(otpVerificationIntent);
                        // Finishing removes this screen from the back stack, so Back from the OTP
                        // screen does not return here.
                        finish();
                    }
                    else
                    {
                        new Utils().showToast(context, baseApiResponse.getStatusMessage());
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
            }
        });
    }

    private ForgotPasswordRequest createForgotPasswordRequestModel()
    {
        ForgotPasswordRequest forgotPasswordRequest = new ForgotPasswordRequest();

        // The mobile field always gets the fixed text shown, and the email field gets the
        // untrimmed field text. The language code comes from the "selected_language" value that
        // LanguageSelectionScreen saves.
        forgotPasswordRequest.setMobile("N/A");
        forgotPasswordRequest.setEmail(et_email_address.getText().toString());
        forgotPasswordRequest.setDeviceId(new Utils().getDeviceId(context));
        forgotPasswordRequest.setLanguageCode(saveData.getString("selected_language"));

        return forgotPasswordRequest;
    }
}
