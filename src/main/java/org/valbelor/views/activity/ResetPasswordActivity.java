/*
 * Lets the user set a new password using the token from OTP verification. initWidgets reads
 * otpToken, email and mobileNumber from the Intent and turns an absent or empty email or mobile
 * into "N/A", so the request always carries both fields. The Done button requires both password
 * fields to be non-empty and equal, then checks connectivity and posts the reset asynchronously.
 * Status 1 shows a success toast and closes the screen; any other status shows the server's
 * message.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.ResetPasswordApiRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordActivity extends AppCompatActivity {

    private Context context;
    private EditText et_new_password, et_confirm_password;
    private Button btn_done;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;

    /**
     * These defaults are overwritten in initWidgets with the Intent extras.
     */
    private String otpToken = "";
    private String email = "N/A";
    private String mobile = "N/A";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initWidgets();
        initWidgetListener();
    }

    private void initWidgetListener() {
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAllDetailvalid()) {
                    callResetPassword();
                }
            }
        });
    }

    private void initWidgets() {

        context = this;
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        et_new_password = findViewById(R.id.et_new_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
        btn_done = findViewById(R.id.btn_done);

        // Not normalised: if the extra is missing, the request is sent with a null token.
        otpToken = getIntent().getStringExtra("otpToken");
        email = getIntent().getStringExtra("email");
        mobile = getIntent().getStringExtra("mobileNumber");

        // For example, when the OTP screen runs in mobile mode only mobileNumber is set, so email
        // becomes "N/A" and mobile keeps the passed value.
        if(email == null || email.isEmpty())
            email = "N/A";

        if(mobile == null || mobile.isEmpty())
            mobile = "N/A";
    }

    private boolean isAllDetailvalid() {

        if (et_new_password.getText().toString().isEmpty()) {
            new Utils().showToast(context, getResources().getString(R.string.please_enter_password));
            return false;
        }
        if(et_confirm_password.getText().toString().isEmpty()){
            new Utils().showToast(context, getResources().getString(R.string.please_enter_confirm_password));
            return false;
        }
        // An exact, case-sensitive comparison with no trimming, so a trailing space counts as a
        // mismatch.
        if(!et_new_password.getText().toString().equals(et_confirm_password.getText().toString())){
            new Utils().showToast(context, getResources().getString(R.string.password_does_not_match));
            return false;
        }
        return true;
    }

    private void callResetPassword() {

        if (NetworkUtils.isNetworkAvailable(context)) {
            initiateResetPasswordApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void initiateResetPasswordApi() {

        // The dialog is dismissed at the start of both callbacks, so it closes whatever the
        // outcome.
        final ProgressDialog progressDialog = Utils.showProgressDialog(context);
        ResetPasswordApiRequest resetPasswordApiRequest = createResetPasswordRequest();
        Call<BaseApiResponse> call = apiClientInterface.resetPassword(resetPasswordApiRequest);
        call.enqueue(new Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful()) {
                    BaseApiResponse baseApiResponse =  response.body();
                    // Status 1 is success; the server's statusMessage explains any other value.
                    if (baseApiResponse.getStatus() == 1) {
                        new Utils().showToast(context, getResources().getString(R.string.password_reset_successfully));
                        // The OTP screen has already finished itself, so this returns to the
                        // screen that opened it.
                        finish();
                    } else {
                        new Utils().showToast(context, baseApiResponse.getStatusMessage());
                    }
                } else {
                    new Utils().showServerErrorToast(context);
                }
            }

            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                // Network failures only close the dialog; the user gets no message.
                Utils.dismissProgressDialog(progressDialog);
            }
        });
    }

    private ResetPasswordApiRequest createResetPasswordRequest() {

        ResetPasswordApiRequest resetPasswordApiRequest = new ResetPasswordApiRequest();
        resetPasswordApiRequest.setMobile(mobile);
        resetPasswordApiRequest.setEmail(email);
        resetPasswordApiRequest.setToken(otpToken);
        // Reading the confirm field is equivalent to the new-password field, because
        // isAllDetailvalid has already required them to match.
        resetPasswordApiRequest.setPassword(et_confirm_password.getText().toString());
        resetPasswordApiRequest.setDeviceId(new Utils().getDeviceId(context));
        resetPasswordApiRequest.setLanguageCode(saveData.getString("selected_language"));

        return resetPasswordApiRequest;
    }
}
