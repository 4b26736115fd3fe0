/*
 * Shows a server-supplied HTML page in a WebView. onCreate inflates the layout, binds views and
 * the API client in initWidgets, and wires the back button. It then requests the page only if a
 * network is available; otherwise it shows the internet dialog. The request carries the device id,
 * stored language, user id and a fixed page type. Its asynchronous callback dismisses the progress
 * dialog and then renders the HTML, starts a token refresh, or shows a toast.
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
import android.widget.TextView;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.models.requestModel.AboutUsRequestModel;
import org.valbelor.models.responseModels.other.AboutUsResponseModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Response;

public class AboutUsScreen extends AppCompatActivity {

    private ImageView img_back;
    private WebView contact_us_webview;
    private Context context;
    private TextView tv_title_text;
    SaveData saveData;
    ApiClientInterface apiClientInterface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        // Must run first because it sets context, saveData and apiClientInterface, which the
        // network check and the API call use.
        initWidgets();
        initWidgetListener();

        if (NetworkUtils.isNetworkAvailable(context)) {
            callAboutUsApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    private void initWidgetListener() {

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsScreen.this.finish();
            }
        });
    }


    private void initWidgets() {
        context = this;
        contact_us_webview = findViewById(R.id.contact_us_webview);
        tv_title_text = findViewById(R.id.tv_title_text);
        saveData = new SaveData(context);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        img_back = findViewById(R.id.img_back);
        // The title comes from a string resource because the layout used here is
        // activity_contact_us.
        tv_title_text.setText(getResources().getString(R.string.about_us));

    }


    private void callAboutUsApi() {

        ProgressDialog progressDialog = Utils.showProgressDialog(context);

        AboutUsRequestModel aboutUsRequestModel = createBaseApiRequest();

        // enqueue returns immediately; Retrofit on Android delivers the callbacks on the main
        // thread, so touching the WebView there is allowed.
        apiClientInterface.getPageInfo(aboutUsRequestModel).enqueue(new retrofit2.Callback<AboutUsResponseModel>() {
            @Override
            public void onResponse(Call<AboutUsResponseModel> call, Response<AboutUsResponseModel> response) {
                // Dismissed first in both callbacks so the dialog never stays up after a reply or
                // a failure.
                Utils.dismissProgressDialog(progressDialog);
                if (response.isSuccessful()){
                    AboutUsResponseModel aboutUsResponseModel =  response.body();
                    // A status of 1 means the page was returned; the invalid-token flag is checked
                    // only when the status is not 1.
                    if (aboutUsResponseModel.getStatus() == 1){
                        // With a null base URL, WebView treats the page as about:blank, so
                        // relative links in the HTML do not resolve against any server.
                        contact_us_webview.loadDataWithBaseURL(null, aboutUsResponseModel.getDescText(), "text/html", "UTF-8", null);
                    }else if(aboutUsResponseModel.getInvalidToken() == 1){
                        Utils.startTokenRefreshService(context);
                    }else {
                        new Utils().showToast(context,aboutUsResponseModel.getStatusMessage());
                    }

                }else {
                    // A non-2xx HTTP reply shows the generic toast, while a transport failure
                    // shows the server-error toast.
                    new Utils().showToast(context);
                }

            }

            @Override
            public void onFailure(Call<AboutUsResponseModel> call, Throwable t) {
                Utils.dismissProgressDialog(progressDialog);
                new Utils().showServerErrorToast(context);
            }
        });

    }


    private AboutUsRequestModel createBaseApiRequest() {
        AboutUsRequestModel aboutUsRequestModel = new AboutUsRequestModel();
        aboutUsRequestModel.setDeviceId(new Utils().getDeviceId(context));
        // These SaveData keys must match the keys under which the language and user id were saved.
        aboutUsRequestModel.setLanguageCode(saveData.getString("selected_language"));
        aboutUsRequestModel.setUserId(saveData.getString("userId"));
        // Page type requested from the page info endpoint
        aboutUsRequestModel.setType("4");
        return aboutUsRequestModel;
    }
}
