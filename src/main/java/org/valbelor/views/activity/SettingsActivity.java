/*
 * Builds a settings screen from values cached in SaveData: the language label, login state,
 * profile picture, version text and three toggles. It also wires click handlers that open other
 * screens, sign the user in or out, or open the store listing. Two asynchronous Retrofit calls
 * keep settings in step with the server: one fetches them on create, and one posts the state of
 * all three switches whenever any switch changes. Both replies pass through the same helper into
 * SaveData, so the stored flags, mobile number and profile image URL hold the server's last
 * answer. The mobile and profile rows are redrawn from SaveData on every resume, after a fetch and
 * after logout.
 */
package org.valbelor.views.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.constants.IntentConstants;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.requestModel.BaseApiRequest;
import org.valbelor.models.requestModel.SettingsRequestModel;
import org.valbelor.models.responseModels.other.SettingsData;
import org.valbelor.models.responseModels.other.SettingsResponseModel;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.views.MyApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set to this activity in initWidgets and used for intents, dialogs, toasts and network
     * checks, so nothing here may run before initWidgets.
     */
    private Context context;
    /**
     * Key-value store shared with other screens; keys read or written here are userId, name,
     * email, userProfileUrl, mobileNo, selected_language, versionInfo and the three boolean toggle
     * flags.
     */
    private SaveData saveData;
    private SwitchCompat switch_enable_location, switch_enable_notification, switch_optimize_playback;
    private TextView tv_title_text, tv_language_label, tv_legal_information, tv_version, tv_close, tv_sign_in_signout, tv_login_user_detail, tv_mobile_label, tv_profile;
    private LinearLayout ll_contact_us, ll_change_language, ll_add_mobile_number, ll_feedback, ll_about_us, ll_rate_on_google_play;
    private ImageView img_user_profile;
    private MyApplication myApplication;
    private ApiClientInterface apiClientInterface;
    MyDbHelper myDbHelper;
    /**
     * Divider views that are shown and hidden together with the mobile row and the profile row.
     */
    private View line_mobile, line_profile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // initWidgets must come first because it assigns context and apiClientInterface, which
        // both the listeners and the fetch below rely on; setting the switches before their
        // listeners are attached also keeps those first setChecked calls from posting an update.
        initWidgets();
        initWidgetListener();
        //call get setting api
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Offline, no fetch is made and the switches keep the cached values set in
            // initWidgets.
            callGetSettingsApi();
        } else {
            NetworkUtils.showInternetDialog(context);
        }
    }

    /**
     * Wires every click and toggle handler; each row opens its screen on top of this one, except
     * the language row and the login path, which also finish this activity.
     */
    private void initWidgetListener() {
        //for about us screen
        ll_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aboutUsScreen = new Intent(context, AboutUsScreen.class);
                startActivity(aboutUsScreen);
            }
        });

        //for feedback screen
        ll_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent feedbackScreen = new Intent(context, FeedbackActivity.class);
                startActivity(feedbackScreen);
            }
        });

        //for user profile screen
        tv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userProfileScreen = new Intent(context, UserProfileActivity.class);
                startActivity(userProfileScreen);
            }
        });

        ll_add_mobile_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addMobileNumber = new Intent(context, AddMobileNumberActivity.class);
                startActivity(addMobileNumber);
            }
        });

        //for language selection screen
        ll_change_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent languageScreen = new Intent(context, LanguageSelectionScreen.class);
                startActivity(languageScreen);
                // Finishing here means the language label is read again from selected_language in
                // onCreate the next time this screen is opened.
                finish();
            }
        });

        //switch listener for location
        switch_enable_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The request is sent with the switch already in its new position; on success
                    // the values saved to SaveData come from the server's reply, not from the
                    // switch.
                    callUpdateSettingApi();
                } else {
                    NetworkUtils.showInternetDialog(context);
                    // Offline, the switch is put back to its previous position, since no request
                    // carrying the change was sent.
                    switch_enable_location.setChecked(!isChecked);
                }
            }
        });

        //swith listener for notification
        switch_enable_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    callUpdateSettingApi();
                } else {
                    NetworkUtils.showInternetDialog(context);
                    switch_enable_notification.setChecked(!isChecked);
                }
            }
        });

        //switch listener for optimize playabck
        switch_optimize_playback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    callUpdateSettingApi();
                } else {
                    NetworkUtils.showInternetDialog(context);
                    switch_optimize_playback.setChecked(!isChecked);
                }
            }
        });

        //Contact US Listener for open contact us screen
        ll_contact_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent contactUsScreen = new Intent(context, ContactUsScreen.class);
                startActivity(contactUsScreen);
            }
        });

        //Legal Information Listener open Legal information Activity
        tv_legal_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent legalInfoActivity = new Intent(context, LegalInfoActivity.class);
                startActivity(legalInfoActivity);
            }
        });

        //Close Settings Activity Listener
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //listener for sign in/ signout
        tv_sign_in_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether this logs in or out depends only on the stored userId at the moment of
                // the click, not on the label shown.
                checkLoginOrLogout();
            }
        });

        //listener for rate on google play
        ll_rate_on_google_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRateOnPlaystoreDialog();
            }
        });

    }

    //check login and logout
    private void checkLoginOrLogout() {
        // A user counts as logged in only when the stored userId is non-empty; logged out, this
        // opens LoginActivity tagged with REDIRECTION_TYPE_LOGIN and closes settings, while logged
        // in it asks for confirmation first.
        if (saveData.getString("userId").isEmpty()) {
            //open login screen with redirection type 1
            Intent loginintent = new Intent(context, LoginActivity.class);
            loginintent.putExtra("redirectionType", IntentConstants.REDIRECTION_TYPE_LOGIN);
            startActivity(loginintent);
            finish();
        } else {
            //log out user from the application
            confirmLogout();
        }
    }

    /**
     * Finds every view and fills it from SaveData; it also creates the store, database helper,
     * application instance and API client that the rest of the activity uses.
     */
    private void initWidgets() {
        context = this;
        saveData = new SaveData(context);
        myDbHelper = new MyDbHelper(context);
        myApplication = MyApplication.getInstance();
        // One Retrofit service instance serves both the fetch and the update calls.
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);

        tv_title_text = findViewById(R.id.tv_title_text);
        tv_legal_information = findViewById(R.id.tv_legal_information);
        tv_version = findViewById(R.id.tv_version);
        tv_close = findViewById(R.id.tv_close);
        tv_sign_in_signout = findViewById(R.id.tv_sign_in_signout);
        tv_login_user_detail = findViewById(R.id.tv_login_user_detail);
        ll_contact_us = findViewById(R.id.ll_contact_us);
        tv_language_label = findViewById(R.id.tv_language_label);
        ll_change_language = findViewById(R.id.ll_change_language);
        ll_rate_on_google_play = findViewById(R.id.ll_rate_on_google_play);


        // ORs the underline flag into the existing paint flags so any flags already set on the
        // close label are kept.
        tv_close.setPaintFlags(tv_close.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        switch_enable_location = findViewById(R.id.switch_enable_location);
        switch_enable_notification = findViewById(R.id.switch_enable_notification);
        switch_optimize_playback = findViewById(R.id.switch_optimize_playback);

        img_user_profile = findViewById(R.id.img_user_profile);
        ll_add_mobile_number = findViewById(R.id.ll_add_mobile_number);
        tv_mobile_label = findViewById(R.id.tv_mobile_label);
        line_mobile = findViewById(R.id.line_mobile);
        tv_profile = findViewById(R.id.tv_profile);
        line_profile = findViewById(R.id.line_profile);
        ll_feedback = findViewById(R.id.ll_feedback);
        ll_about_us = findViewById(R.id.ll_about_us);

        // Only "en", in any letter case, shows the English label; every other stored value, an
        // empty one included, shows the Hindi label.
        if (saveData.getString("selected_language").equalsIgnoreCase("en")) {
            tv_language_label.setText(getResources().getString(R.string.english));
        } else {
            tv_language_label.setText(getResources().getString(R.string.hindi));
        }

        // Logged out hides the greeting and avatar and offers login; logged in shows "hello,
        // <stored name>" and the avatar.
        if (saveData.getString("userId").isEmpty()) {
            tv_sign_in_signout.setText(getResources().getString(R.string.login));
            tv_login_user_detail.setVisibility(View.GONE);
            img_user_profile.setVisibility(View.GONE);
        } else {
            tv_sign_in_signout.setText(getResources().getString(R.string.logout));
            tv_login_user_detail.setVisibility(View.VISIBLE);
            img_user_profile.setVisibility(View.VISIBLE);
            tv_login_user_detail.setText(getResources().getString(R.string.hello) + ", " + saveData.getString("name"));

            String imageurl = saveData.getString("userProfileUrl");
            // A stored URL is loaded with a circular crop through the application context, so the
            // request follows the application's lifecycle rather than this activity's; a null or
            // empty URL shows the placeholder icon.
            if (imageurl != null && !imageurl.isEmpty()) {
                Glide.with(getApplicationContext())
                        .load(imageurl)
                        .apply(RequestOptions.circleCropTransform())
                        .into(img_user_profile);
            } else {
                img_user_profile.setImageResource(R.drawable.icon_profile_placeholder);
            }
        }

        tv_version.setText(saveData.getString("versionInfo"));

        // Each toggle is on when its flag has never been saved, because the default passed here is
        // true; a saved false turns it off.
        if (saveData.getbooleanWithDefault("locationEnabled", true)) {
            switch_enable_location.setChecked(true);
        } else {
            switch_enable_location.setChecked(false);
        }

        if (saveData.getbooleanWithDefault("notificationEnabled", true)) {
            switch_enable_notification.setChecked(true);
        } else {
            switch_enable_notification.setChecked(false);
        }

        if (saveData.getbooleanWithDefault("optimizedPlaybackEnabled", true)) {
            switch_optimize_playback.setChecked(true);
        } else {
            switch_optimize_playback.setChecked(false);
        }
    }

    //dialog to confirm logout
    private void confirmLogout() {
        // Shows a custom confirmation layout that cannot be cancelled by back or an outside tap,
        // so only the Yes or No button closes it.
        String logoutText = context.getResources().getString(R.string.logout_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_confirm_popup, null);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);

        TextView tvAlertHeader = view.findViewById(R.id.tv_alert_header);
        tvAlertHeader.setText(context.getResources().getString(R.string.logout));

        TextView tv_alert_text = view.findViewById(R.id.tv_alert_text);
        tv_alert_text.setText(logoutText);

        Button btnconfirm = view.findViewById(R.id.btn_ok);
        btnconfirm.setText(getResources().getString(R.string.yes));
        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                // Logout happens only through Yes, after the dialog is dismissed; no server call
                // is made, only stored values change.
                updateUIAfterLogout();
            }
        });

        // The layout's btn_resend view is reused here as the No button, which just closes the
        // dialog.
        Button btnNo = view.findViewById(R.id.btn_resend);
        btnNo.setText(getResources().getString(R.string.no));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    //update UI after logout
    private void updateUIAfterLogout() {
        // Clears the four stored user keys; mobileNo is left in the store, but displayMobileNumber
        // hides the mobile row once userId is empty.
        saveData.save("userId", "");
        saveData.save("name", "");
        saveData.save("email", "");
        saveData.save("userProfileUrl", "");

        // Because userId was just saved as empty, the first branch is the one taken after a
        // logout.
        if (saveData.getString("userId").isEmpty()) {
            tv_sign_in_signout.setText(getResources().getString(R.string.login));
            tv_login_user_detail.setVisibility(View.GONE);
            img_user_profile.setVisibility(View.GONE);
        } else {
            tv_sign_in_signout.setText(getResources().getString(R.string.logout));
            tv_login_user_detail.setVisibility(View.VISIBLE);
            img_user_profile.setVisibility(View.GONE);
            tv_login_user_detail.setText(getResources().getString(R.string.hello) + ", " + saveData.getString("name") + "\n" + saveData.getString("email"));
        }
        // Hides the mobile and profile rows and their dividers, since userId is now empty.
        displayMobileNumber();
    }

    private void showRateOnPlaystoreDialog() {
        // The app's own package name is used as the listing id in both the store URI and the web
        // URL.
        final String appPackageName = getApplicationContext().getPackageName();
        // Tries the Play Store app's market scheme first; if no activity handles it,
        // ActivityNotFoundException drops to the web address, which is opened without a guard of
        // its own.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    //call get setting api
    private void callGetSettingsApi() {
        // The fetch sends device id, selected language and userId; a logged-out user sends the
        // stored empty userId.
        BaseApiRequest baseApiRequest = createGetSettingsRequestModel();

        Call<SettingsResponseModel> call = apiClientInterface.getSettings(baseApiRequest);
        call.enqueue(new Callback<SettingsResponseModel>() {
            @Override
            public void onResponse(Call<SettingsResponseModel> call, Response<SettingsResponseModel> response) {
                // An HTTP success is checked again at body level: status 1 is success; otherwise
                // invalidToken 1 starts the token refresh service, and any other status shows the
                // server's message.
                if (response.isSuccessful()) {
                    SettingsResponseModel settingsResponseModel = response.body();
                    if (settingsResponseModel.getStatus() == 1) {
                        //update shared preferences for settings
                        updateSharedPreferncesForSettings(settingsResponseModel);
                        // The mobile row is redrawn because the reply may have changed mobileNo;
                        // the switches are not reset here, so fetched flags show the next time
                        // this screen is built.
                        displayMobileNumber();
                    } else {
                        if (settingsResponseModel.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, settingsResponseModel.getStatusMessage());
                        }
                    }
                } else {
                    // A non-2xx HTTP response shows the generic toast without reading the body.
                    new Utils().showToast(context);
                }

            }

            @Override
            public void onFailure(Call<SettingsResponseModel> call, Throwable t) {
                // Reached when the call itself fails, for example no connection or an unreadable
                // response, rather than on an error status.
                new Utils().showServerErrorToast(context);
            }
        });
    }

    //call update setting api
    private void callUpdateSettingApi() {
        // Built when the call is made, so it carries the switch positions at that moment.
        SettingsRequestModel settingsRequestModel = createUpdateSettingRequestModel();

        Call<SettingsResponseModel> call = apiClientInterface.updateSettings(settingsRequestModel);
        call.enqueue(new Callback<SettingsResponseModel>() {
            @Override
            public void onResponse(Call<SettingsResponseModel> call, Response<SettingsResponseModel> response) {
                if (response.isSuccessful()) {
                    SettingsResponseModel settingsResponseModel = response.body();
                    if (settingsResponseModel.getStatus() == 1) {
                        // Unlike the fetch, a successful update does not redraw the mobile row.
                        updateSharedPreferncesForSettings(settingsResponseModel);
                    } else {
                        if (settingsResponseModel.getInvalidToken() == 1) {
                            Utils.startTokenRefreshService(context);
                        } else {
                            new Utils().showToast(context, settingsResponseModel.getStatusMessage());
                        }
                    }
                } else {
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<SettingsResponseModel> call, Throwable t) {
                new Utils().showServerErrorToast(context);
            }
        });
    }

    //update on resume
    @Override
    protected void onResume() {
        // Redrawing here means values saved while another screen was on top, such as a new mobile
        // number, show when the user comes back.
        super.onResume();
        displayMobileNumber();
    }

    /**
     * Shows the mobile and profile rows with their dividers only while a userId is stored; the
     * mobile label shows the stored mobileNo as it is, empty or not.
     */
    private void displayMobileNumber() {
        if (saveData.getString("userId").isEmpty()) {
            ll_add_mobile_number.setVisibility(View.GONE);
            line_mobile.setVisibility(View.GONE);
            tv_profile.setVisibility(View.GONE);
            line_profile.setVisibility(View.GONE);
        } else {
            line_mobile.setVisibility(View.VISIBLE);
            ll_add_mobile_number.setVisibility(View.VISIBLE);
            tv_mobile_label.setText(saveData.getString("mobileNo"));
            tv_profile.setVisibility(View.VISIBLE);
            line_profile.setVisibility(View.VISIBLE);
        }
    }

    //create a json object for get setting request
    private BaseApiRequest createGetSettingsRequestModel() {
        // Plain request with no toggle fields, used only by the fetch.
        BaseApiRequest baseApiRequest = new BaseApiRequest();
        baseApiRequest.setDeviceId(new Utils().getDeviceId(context));
        baseApiRequest.setLanguageCode(saveData.getString("selected_language"));
        baseApiRequest.setUserId(saveData.getString("userId"));

        return baseApiRequest;
    }

    //create a json object for update setting request
    private SettingsRequestModel createUpdateSettingRequestModel() {
        // Same identity fields as the fetch request, plus the three toggle states.
        SettingsRequestModel settingsRequestModel = new SettingsRequestModel();
        settingsRequestModel.setDeviceId(new Utils().getDeviceId(context));
        settingsRequestModel.setLanguageCode(saveData.getString("selected_language"));
        settingsRequestModel.setUserId(saveData.getString("userId"));
        // Each switch is sent as "1" for on and "0" for off, the same coding the reply is read
        // with in updateSharedPreferncesForSettings.
        settingsRequestModel.setLocationStatus(switch_enable_location.isChecked() ? "1" : "0");
        settingsRequestModel.setNotificationStatus(switch_enable_notification.isChecked() ? "1" : "0");
        settingsRequestModel.setOptimizedPlaybackStatus(switch_optimize_playback.isChecked() ? "1" : "0");

        return settingsRequestModel;
    }

    //update shared preferences for settings
    private void updateSharedPreferncesForSettings(SettingsResponseModel settingsResponseModel) {
        // Copies the server's settings into SaveData: each status equal to "1", in any letter
        // case, saves true, and any other value saves false; a null status string would throw on
        // equalsIgnoreCase.
        SettingsData settingsData = settingsResponseModel.getSettingsData();

        if (settingsData.getLocationStatus().equalsIgnoreCase("1")) {
            saveData.save("locationEnabled", true);
        } else {
            saveData.save("locationEnabled", false);
        }

        if (settingsData.getNotificationStatus().equalsIgnoreCase("1")) {
            saveData.save("notificationEnabled", true);
        } else {
            saveData.save("notificationEnabled", false);
        }

        if (settingsData.getOptimizedPlaybackStatus().equalsIgnoreCase("1")) {
            saveData.save("optimizedPlaybackEnabled", true);
        } else {
            saveData.save("optimizedPlaybackEnabled", false);
        }

        // A null or empty mobile number is saved as "" so later isEmpty checks on the stored value
        // never meet null.
        if (settingsData.getMobile() != null && !settingsData.getMobile().isEmpty()) {
            saveData.save("mobileNo", settingsData.getMobile());
        } else {
            saveData.save("mobileNo", "");
        }

        // The same rule applies to the profile image, which initWidgets then reads to choose
        // between loading the URL and showing the placeholder.
        if (settingsData.getImage() != null && !settingsData.getImage().isEmpty()) {
            saveData.save("userProfileUrl", settingsData.getImage());
        } else {
            saveData.save("userProfileUrl", "");
        }
    }

}
