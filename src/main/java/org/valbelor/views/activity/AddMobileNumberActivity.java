/*
 * Collects a phone number, asks the server to send an OTP to it, and on success moves to
 * VerifyMobileOTPActivity. A button click runs the emptiness check, then the network check, then
 * the asynchronous request. The request combines the typed number with the stored user id,
 * language and the device id. A success reply opens the verification screen with the number as the
 * "mobileNumber" extra and closes this one. Other replies start a token refresh or show a toast.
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
import retrofit2.Response;

public class AddMobileNumberActivity extends BaseActivity {

    private EditText et_phone_number;
    private Button btn_add_mobile_number;

    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mobile_number);

        initWidgets();
        initWidgetListener();
    }

    private void initWidgets() {
        this.context = this;
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        et_phone_number = findViewById(R.id.et_phone_number);
        btn_add_mobile_number = findViewById(R.id.btn_add_mobile_number);
    }

    private void initWidgetListener() {
        btn_add_mobile_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAllDetailValid()){
                    checkAndInititateSendMobileOTP();
                }
            }
        });
    }

    private boolean isAllDetailValid() {
        // Only emptiness is checked: input such as "  " or any non-numeric text passes and is left
        // for the server to reject.
        if (et_phone_number.getText().toString().isEmpty()){
            new Utils().showToast(context, getResources().getString(R.string.mobile_no_empty));
            return false;
        }
        return true;
    }

    private void startNextScreen() {
        Intent intent = new Intent(context, VerifyMobileOTPActivity.class);
        // The number is read from the field again when the reply arrives, so it is the field's
        // text at that moment that reaches the verification screen.
        intent.putExtra("mobileNumber", et_phone_number.getText().toString());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the verification
        // screen does not return here.
        finish();
    }

    private void checkAndInititateSendMobileOTP() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            callSendMobileOTPApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callSendMobileOTPApi() {
        ProgressDialog progressDialog = Utils.showProgressDialog(context);
        MobileOTPRequest mobileOTPRequest = createMobileOTPRequestModel();

        apiClientInterface.sendMobileOTP(mobileOTPRequest).enqueue(new retrofit2.Callback<BaseApiResponse>() {
            @Override
            public void onResponse(Call<BaseApiResponse> call, Response<BaseApiResponse> response) {
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful()){
                    BaseApiResponse mobileOTPReponseModel = response.body();
                    // A status of 1 means the OTP was sent; the invalid-token flag is checked only
                    // when the status is not 1.
                    if (mobileOTPReponseModel.getStatus() == 1){
                        startNextScreen();
                    }else if(mobileOTPReponseModel.getInvalidToken() == 1){
                        Utils.startTokenRefreshService(context);
                    }else {
                        new Utils().showToast(context,mobileOTPReponseModel.getStatusMessage());
                    }
                }else {
                    // A non-2xx reply gets the same server-error toast as a transport failure.
                    new Utils().showServerErrorToast(context);
                }
            }
            @Override
            public void onFailure(Call<BaseApiResponse> call, Throwable t) {
                Utils.dismissProgressDialog(progressDialog);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    private MobileOTPRequest createMobileOTPRequestModel() {
        MobileOTPRequest mobileOTPRequest = new MobileOTPRequest();
        mobileOTPRequest.setMobile(et_phone_number.getText().toString());
        // The user id is taken from SaveData under "userId", so it must already have been stored,
        // for example after login.
        mobileOTPRequest.setUserId(saveData.getString("userId"));
        mobileOTPRequest.setDeviceId(new Utils().getDeviceId(context));
        mobileOTPRequest.setLanguageCode(saveData.getString("selected_language"));
        return mobileOTPRequest;
    }
}
