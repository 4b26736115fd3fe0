/*
 * Shows the legal information text that the server returns, rendered as HTML in a WebView.
 * onCreate builds the widgets, attaches the back handler and then, only if the network is
 * available, calls callLegalInfoApi. That method posts a BaseApiRequest from createBaseApiRequest
 * and loads the returned description into the WebView. If the network is down, only the internet
 * dialog is shown and nothing on this screen requests the content again.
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
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.responseModels.staticPages.LegalInfoResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LegalInfoActivity extends AppCompatActivity
{
    private Context context;
    /**
     * Despite the text-view prefix, this is a WebView: the server's description is rendered into
     * it as HTML.
     */
    private WebView tv_content;
    private TextView tv_title;

    private SaveData saveData;

    private ImageView img_back;
    private ApiClientInterface apiClientInterface;
    String htmlContent="<html><body style='text-align:justify;'><p>This application is designed, developed and maintained by Ministry of Culture, Government of India. Your use of the application is governed by the following terms &amp; conditions:</p><p>These terms are subject to change from time to time and by using this site you acknowledge that you accept and will be bound by these terms.</p><p>Ministry reserves the right to modify, suspend or discontinue any section or service on this site without prior notice or modify or alter information on this site at any time. The Ministry may change/add/delete some or all of the terms of use whenever necessary.</p><p>Though all efforts have been made to ensure the accuracy and authenticity of the content on this website, the same should not be construed as a statement of law or used for any legal purposes. The visitors are requested to verify/check the information with the Ministry and/or other source(s).</p><p>Under no circumstances will the Ministry be liable for any expense, loss or damage including, without limitation, indirect or consequential loss or damage, or any expense, loss or damage whatsoever arising from use, or loss of use, of data, arising out of or in connection with the use of this website. These terms and conditions shall be governed by and construed in accordance with the Indian Laws. Any dispute arising under these terms and conditions shall be subject to the jurisdiction of the courts of India.</p><p>All texts, graphics and designs are the copyrighted works of Ministry of Culture, Government of India unless otherwise indicated. Any alteration or use of the information published on this site without the prior permission of the Ministry of Culture, Government of India, is a violation of our copyrights.</p><p>The information posted on this application may contain hypertext links to other websites. The use of the hyperlinks is solely for the purpose of your information. Once you leave this application you are subjected to the privacy and security policies of the other websites. Ministry of Culture holds no responsibility of any damage caused by accessing such websites.</p><p>Ministry of Culture, cannot authorise the use of copyrighted materials contained in linked websites. Users are advised to request such authorisation from the owner of the linked website.</p><p>The content provided is for information purposes alone. The Ministry disclaims all liability for damages caused by the use of content on the site.</p></body></html>";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_info);
        initWidgets();
        initWidgetListener();
        // This runs after initWidgets because the network check, the dialog and the API client all
        // read the context and apiClientInterface fields that initWidgets assigns.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            callLegalInfoApi();
        }
        else
        {
            NetworkUtils.showInternetDialog(context);

        }
    }
    /**
     * The progress dialog covers the whole round trip and is dismissed first in both callbacks, so
     * it closes on success, error and failure.
     */
    private void callLegalInfoApi()
    {
        // Get dialog instance.
        final ProgressDialog dialog = Utils.showProgressDialog(context);

        // Create API call.
        BaseApiRequest baseApiRequest = createBaseApiRequest();
        Call<LegalInfoResponse> legalInfoCall = apiClientInterface.getLegalInfoContent(baseApiRequest);
        legalInfoCall.enqueue(new Callback<LegalInfoResponse>()
        {
            @Override
            public void onResponse(Call<LegalInfoResponse> call, Response<LegalInfoResponse> response)
            {
                Utils.dismissProgressDialog(dialog);
                // Check isSuccessful.
                if (response.isSuccessful())
                {
                    LegalInfoResponse legalInfoResponse = response.body();
                    // Check status for success response.
                    if (legalInfoResponse.getStatus() == 1)
                    {
                        // Set legal info content.
                        String legalInfoContent = legalInfoResponse.getDesc();
                        // A null base URL and a null history URL are passed, and the MIME type is
                        // fixed to text/html with UTF-8 encoding, so the desc string is parsed as
                        // HTML markup rather than shown as plain text.
                        tv_content.loadDataWithBaseURL(null, legalInfoContent, "text/html", "UTF-8", null);
                    }
                    else if (legalInfoResponse.getInvalidToken() == 1)
                    {
                        // Only the token refresh is started. The legal content is not requested
                        // again after it, so the WebView stays empty until the screen is opened
                        // again.
                        Utils.startTokenRefreshService(context);
                    }
                    else
                    {
                        new Utils().showToast(context, legalInfoResponse.getStatusMessage());
                    }
                }
                else
                {
                    // Show server error message.
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<LegalInfoResponse> call, Throwable t)
            {
                // The failure path shows the generic server error toast, because no response body
                // exists to supply a message.
                Utils.dismissProgressDialog(dialog);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Builds the request from three values: the device id from Utils, plus the language code and
     * user id read from SaveData under "selected_language" and "userId", which other screens
     * store.
     */
    private BaseApiRequest createBaseApiRequest()
    {
        BaseApiRequest baseApiRequest = new BaseApiRequest();

        baseApiRequest.setDeviceId(new Utils().getDeviceId(context));
        baseApiRequest.setLanguageCode(saveData.getString("selected_language"));
        baseApiRequest.setUserId(saveData.getString("userId"));

        return baseApiRequest;
    }

    private void initWidgetListener()
    {
        // The back image closes this activity directly and does not wait for any pending request.
        img_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void initWidgets()
    {
        context = this;

        saveData = new SaveData(context);

        tv_title = findViewById(R.id.tv_title);
        tv_content = findViewById(R.id.tv_content);
        img_back = findViewById(R.id.img_back);
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
    }
}
