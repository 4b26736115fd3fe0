/*
 * Loads contact information from the server as soon as the screen opens and shows the returned
 * HTML description in a WebView. The request carries only the device id, the language and the user
 * id. The back button closes the screen.
 */
package org.valbelor.views.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.responseModels.other.ContactInfoResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsScreen extends AppCompatActivity {
    private WebView contact_us_webview;
    private Context context;
    private ImageView img_back;
    /**
     * Package-private rather than private, unlike the view fields; set in initWidgets before the
     * request in onCreate uses it.
     */
    ApiClientInterface apiClientInterface;
    SaveData saveData;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // initWidgets has to run first because it sets context, saveData and apiClientInterface,
        // which the connectivity check and the request below use.
        initWidgets();
        initWidgetListener();
        if (NetworkUtils.isNetworkAvailable(context)) {
            callContactInfoApi();
        } else {
            // When offline only the dialog is shown and the WebView stays empty; there is no
            // retry.
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void initWidgetListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactUsScreen.this.finish();
            }
        });
    }

    private void initWidgets() {
        context = ContactUsScreen.this;
        contact_us_webview = findViewById(R.id.contact_us_webview);
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        img_back = findViewById(R.id.img_back);
    }

    private void callContactInfoApi() {
        // The progress dialog is dismissed in both callbacks before the response is handled.
        final ProgressDialog progressDialog = Utils.showProgressDialog(context);
        BaseApiRequest baseApiRequest = createBaseApiRequest();
        Call<ContactInfoResponse> call = apiClientInterface.getContactusInfo(baseApiRequest);
        call.enqueue(new Callback<ContactInfoResponse>() {
            @Override
            public void onResponse(Call<ContactInfoResponse> call, Response<ContactInfoResponse> response) {
                Utils.dismissProgressDialog(progressDialog);
                if(response.isSuccessful()){
                    ContactInfoResponse contactUsResponse = response.body();
                    if(contactUsResponse.getStatus()==1){
                        // Renders the HTML string directly, declared as text/html in UTF-8, with a
                        // null base URL and a null history URL.
                        contact_us_webview.loadDataWithBaseURL(null, contactUsResponse.getDesc(), "text/html", "UTF-8", null);
                    }else{
                        // An invalidToken of 1 starts the token refresh service instead of showing
                        // the status message.
                        if(contactUsResponse.getInvalidToken()==1){
                            Utils.startTokenRefreshService(context);
                        }else{
                            new Utils().showToast(context, contactUsResponse.getStatusMessage());
                        }
                    }
                }else{
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<ContactInfoResponse> call, Throwable t) {
                Utils.dismissProgressDialog(progressDialog);
                new Utils().showServerErrorToast(context);
            }
        });

    }

    /**
     * Carries only the common fields: the device id from Utils and the "selected_language" and
     * "userId" values from SaveData.
     */
    private BaseApiRequest createBaseApiRequest() {
        BaseApiRequest baseApiRequest = new BaseApiRequest();
        baseApiRequest.setDeviceId(new Utils().getDeviceId(context));
        baseApiRequest.setLanguageCode(saveData.getString("selected_language"));
        baseApiRequest.setUserId(saveData.getString("userId"));
        return baseApiRequest;
    }
}
