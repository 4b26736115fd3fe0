/*
 * Collects a name, an email and a message, checks them, and posts them to the feedback endpoint
 * together with the device id, language and user id. Checking runs when the send button is tapped
 * and comes before the connectivity check, so an invalid form never reaches the network. A status
 * of 1 shows a confirmation toast and closes the screen. Other statuses either start the token
 * refresh service or show the server's message.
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
import android.widget.ImageView;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.FeedbackApiRequest;
import org.valbelor.models.responseModels.BaseApiResponse;
import org.valbelor.models.responseModels.other.FeedbackApiResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackActivity extends AppCompatActivity {
    private Context context;
    private ImageView img_back;
    private Button btn_send_feedback;
    private SaveData saveData;
    private ApiClientInterface apiClientInterface;
    private EditText et_name, et_email, et_message;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initWidgets();
        initWidgetListener();
    }

    private void initWidgetListener() {
        btn_send_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every field passes; isAllDetailValid shows its own toast
                // for the first field that fails.
                if(isAllDetailValid()){
                    initiatefeedbackApi();
                }
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.this.finish();
            }
        });
    }

    private void initWidgets() {
        context = FeedbackActivity.this;
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        img_back = findViewById(R.id.img_back);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        et_message = findViewById(R.id.et_message);
        btn_send_feedback = findViewById(R.id.btn_send_feedback);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure: an empty name, an empty
     * email, an invalid email format, then an empty message. For example, name "A", email "abc"
     * and any message gives the valid-email toast and returns false. Only emptiness is tested for
     * the name and the message.
     */
    private boolean isAllDetailValid() {
        if(et_name.getText().toString().isEmpty()){
            new Utils().showToast(context, getResources().getString(R.string.please_enter_name));
            return false;
        }else if(et_email.getText().toString().isEmpty()){
            new Utils().showToast(context, getResources().getString(R.string.please_enter_email));
            return false;
        }else{
            if(!Utils.isEmailValid(et_email.getText().toString())){
                new Utils().showToast(context, getResources().getString(R.string.please_enter_valid_email));
                return false;
            }else if(et_message.getText().toString().isEmpty()){
                new Utils().showToast(context, getResources().getString(R.string.please_enter_message));
                return false;
            }
        }
        return true;
    }

    private void initiatefeedbackApi() {
        if(NetworkUtils.isNetworkAvailable(context)){
            callFeedbackApi();
        }else{
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void callFeedbackApi() {
        final ProgressDialog progressDialog = Utils.showProgressDialog(context);
        FeedbackApiRequest feedbackApiRequest = createFeedbackApiRequest();
        Call<FeedbackApiResponse> call = apiClientInterface.feedback(feedbackApiRequest);
        call.enqueue(new Callback<FeedbackApiResponse>() {
            @Override
            public void onResponse(Call<FeedbackApiResponse> call, Response<FeedbackApiResponse> response) {
                Utils.dismissProgressDialog(progressDialog);
                if(response.isSuccessful()){
                    // The body is read through its BaseApiResponse type, so only the shared
                    // status, invalidToken and statusMessage fields are used.
                    BaseApiResponse baseApiResponse = response.body();
                    if(baseApiResponse.getStatus()==1){
                        new Utils().showToast(context, getResources().getString(R.string.feedback_sent_successfully));
                        FeedbackActivity.this.finish();
                    }else{
                        if(baseApiResponse.getInvalidToken()==1){
                            Utils.startTokenRefreshService(context);
                        }else{
                            new Utils().showToast(context, baseApiResponse.getStatusMessage());
                        }
                    }
                }else{
                    // A non-2xx response shows the server-error toast rather than the generic one.
                    new Utils().showServerErrorToast(context);
                }
            }

            // On a network failure only the progress dialog is dismissed; the form stays filled so
            // it can be sent again.
            @Override
            public void onFailure(Call<FeedbackApiResponse> call, Throwable t) {
                Utils.dismissProgressDialog(progressDialog);
            }
        });
    }

    /**
     * Reads the three fields at send time, after validation has passed. They are added to the
     * common device id, language and user id fields.
     */
    private FeedbackApiRequest createFeedbackApiRequest() {
        FeedbackApiRequest feedbackApiRequest = new FeedbackApiRequest();
        feedbackApiRequest.setDeviceId(new Utils().getDeviceId(context));
        feedbackApiRequest.setLanguageCode(saveData.getString("selected_language"));
        feedbackApiRequest.setUserId(saveData.getString("userId"));
        feedbackApiRequest.setName(et_name.getText().toString());
        feedbackApiRequest.setEmail(et_email.getText().toString());
        feedbackApiRequest.setMessage(et_message.getText().toString());
        return feedbackApiRequest;
    }
}
