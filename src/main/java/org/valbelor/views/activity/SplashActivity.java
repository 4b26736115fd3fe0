/*
 * Splash screen that records the installed version name, registers the device with the server and
 * then opens either the language picker or the home screen. onCreate saves the version under
 * versionInfo and calls callSaveDevice. Offline, that goes straight to startNewScreen; online, it
 * posts the registration with Retrofit. A status of 1 stores the returned access key, may start
 * LocationUpdateService, then compares the server's version with versionInfo to either continue or
 * show an update dialog. The preference keys versionInfo, selected_language and isLanguageSelected
 * are the state shared between these steps, and onDestroy starts RemainingSongDataService.
 */
package org.valbelor.views.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.valbelor.R;
import org.valbelor.common.SaveData;
import org.valbelor.common.Utils;
import org.valbelor.constants.Constants;
import org.valbelor.database.MyDbHelper;
import org.valbelor.models.requestModel.SaveDeviceRequestModel;
import org.valbelor.models.responseModels.staticPages.SplashApiResponse;
import org.valbelor.network.ApiClient;
import org.valbelor.network.ApiClientInterface;
import org.valbelor.network.NetworkUtils;
import org.valbelor.services.LocationUpdateService;
import org.valbelor.services.RemainingSongDataService;
import org.valbelor.views.MyApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splash screen shown after launching the application; registers the device and decides the next screen.
 ***/

public class SplashActivity extends AppCompatActivity {


    private ImageView img_splash;
    private Context context;
    private ApiClientInterface apiClientInterface;
    private SaveData saveData;
    private RelativeLayout progressBar;
    /**
     * Request code sent with the coarse-location request in processLocationPermission.
     */
    private final static int REQUEST_CODE_ACCESS_LOCATION = 102;
    /**
     * Coordinates are sent as strings in the registration request; they start empty and are
     * assigned only in processLocationPermission from the last known location.
     */
    private String lati = "";
    private String longi = "";
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 101;
    // Google Play services client
    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar);
        context = this;
        saveData = new SaveData(context);
        // Created once per activity and used for the single saveUserDevice call.
        apiClientInterface = ApiClient.getApiClient(context).create(ApiClientInterface.class);
        img_splash = findViewById(R.id.img_splash);
        Glide.with(context).load(R.drawable.splash).into(img_splash);
        // The version must be stored before registration starts, because processSplashApiResponse
        // compares it with the server's version; if the package lookup fails, nothing is saved.
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            saveData.save("versionInfo", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Registration is asynchronous, so the analytics event and initiateHashMap below run right
        // away without waiting for the server's reply.
        callSaveDevice();
        syncAppsFlyerdata();
        initiateHashMap();
    }

    /**
     * Sends an appLaunch event to AppsFlyer carrying the current time and the email saved in
     * preferences.
     */
    private void syncAppsFlyerdata() {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("launchTime", Calendar.getInstance().getTime());
        eventValue.put("email", saveData.getString("email"));
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "appLaunch", eventValue);
    }

    /**
     * With no network the registration is skipped entirely, so no authorization header is saved on
     * this path and no version check happens.
     */
    private void callSaveDevice() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            callSaveUserDeviceApi();
        } else {
            startNewScreen();
        }
    }

    /**
     * true shows the progress overlay, false removes it from the layout.
     */
    private void showLoader(boolean loadingState) {
        if (loadingState) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void callSaveUserDeviceApi() {
        showLoader(false);
        final SaveDeviceRequestModel requestModel = createSaveUserDeviceRequest();
        // Retrofit runs the call off the main thread and, on Android, delivers both callbacks on
        // the main thread, so the UI can be touched directly here.
        apiClientInterface.saveUserDevice(requestModel).enqueue(new Callback<SplashApiResponse>() {
            @Override
            public void onResponse(Call<SplashApiResponse> call, Response<SplashApiResponse> response) {
                showLoader(false);
                // Outcomes: HTTP success with status 1 continues the flow; any other status shows
                // the server's message; an HTTP error shows a generic toast. On those last two
                // paths, and in onFailure, only a toast is shown and no next screen is started.
                if (response.isSuccessful()) {
                    SplashApiResponse responseBody = response.body();
                    if (responseBody.getStatus() == 1) {
                        // The access key is kept under the preference key authorizationHeader.
                        saveData.save("authorizationHeader", responseBody.getAccessKey());
                        // havePermission also sends the permission request when something is
                        // missing. So the service starts here only if everything was already
                        // granted; otherwise onRequestPermissionsResult starts it after a grant.
                        if (havePermission()) {
                            Intent intent = new Intent(context, LocationUpdateService.class);
                            startService(intent);
                        }
                        // The version check runs whether or not a permission request was just
                        // sent.
                        processSplashApiResponse(responseBody);
                    } else {
                        new Utils().showToast(context, responseBody.getStatusMessage());
                    }
                } else {
                    new Utils().showToast(context);
                }
            }

            @Override
            public void onFailure(Call<SplashApiResponse> call, Throwable t) {
                showLoader(false);
                new Utils().showServerErrorToast(context);
            }
        });
    }

    /**
     * Fields come from the device id, the stored language and user id, the current lati/longi
     * strings and the Firebase token. The token may be null if the token has not been issued yet.
     */
    private SaveDeviceRequestModel createSaveUserDeviceRequest() {
        SaveDeviceRequestModel model = new SaveDeviceRequestModel();
        model.setDeviceId(new Utils().getDeviceId(context));
        model.setLanguageCode(saveData.getString("selected_language"));
        model.setUserId(saveData.getString("userId"));
        model.setLatitiude(lati);
        model.setLongitude(longi);
        model.setDeviceToken(FirebaseInstanceId.getInstance().getToken());
        return model;
    }

    /**
     * Only an exact, case-insensitive string match counts as current, so a server version lower
     * than the installed one also shows the dialog. Example: installed "2.1", server "2.2",
     * deprecated 0 gives the optional dialog with a skip button.
     */
    private void processSplashApiResponse(SplashApiResponse response) {
        if (saveData.getString("versionInfo").equalsIgnoreCase(response.getVersion())) {
            startNewScreen();
        } else {
            if (response.getDeprecated() == 1) {
                showUpdateAppDialog(true, response.getVersion());
            } else {
                showUpdateAppDialog(false, response.getVersion());
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so back or an outside tap cannot close it. In forced mode
     * the skip button and its divider are hidden, leaving update as the only action. Neither
     * update button starts the next screen.
     */
    private void showUpdateAppDialog(boolean isForced, String version) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_app_update);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_label = dialog.findViewById(R.id.tv_label);
        Button btn_update = dialog.findViewById(R.id.btn_update);
        Button btn_skip_update = dialog.findViewById(R.id.btn_skip_update);
        View lineView = dialog.findViewById(R.id.lineView);
        tv_title.setText(getResources().getString(R.string.new_version_available));
        // The version is appended after a space, e.g. the update text followed by " 2.2".
        tv_label.setText(getResources().getString(R.string.update_app_text) + " " + version);
        if (isForced) {
            btn_skip_update.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    redirectToPlaystore();
                }
            });
        } else {
            btn_skip_update.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            btn_skip_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startNewScreen();
                }
            });
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    redirectToPlaystore();
                }
            });
        }
        dialog.show();
    }

    /**
     * Calls MyDbHelper.saveLocallyStoredDataIntoHashMap synchronously on the main thread each time
     * this screen is created.
     */
    private void initiateHashMap() {
        MyDbHelper helper = new MyDbHelper(context);
        helper.saveLocallyStoredDataIntoHashMap();
    }

    private void redirectToPlaystore() {
        final String appPackageName = getApplicationContext().getPackageName();
        try {
            // The market: URI opens the store app when one is installed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // With no handler for market: links, the same listing opens as a web page instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Language preferences: when a language was chosen, "hi" (any case) picks the Hindi
     * placeholder and locale, and every other value picks English. Otherwise the language defaults
     * to "en" before the picker opens. finish() in both branches removes the splash from the back
     * stack.
     */
    private void startNewScreen() {
        if (saveData.getboolean("isLanguageSelected")) {
            if (saveData.getString("selected_language").equalsIgnoreCase("hi")) {
                MyApplication.getInstance().setSongDrawable(R.drawable.icon_song_placeholder_hindi);
                setLocale("hi");
            } else {
                MyApplication.getInstance().setSongDrawable(R.drawable.icon_song_placeholder_eng);
                setLocale("en");
            }
            startActivity(new Intent(context, HomeActivity.class));
            finish();
        } else {
            saveData.save("selected_language", "en");
            MyApplication.getInstance().setSongDrawable(R.drawable.icon_song_placeholder_eng);
            startActivity(new Intent(context, LanguageSelectionScreen.class));
            finish();
        }
    }

    /**
     * Replaces the locale in this Resources object's configuration, so resources looked up
     * afterwards use it; views already inflated keep their text.
     */
    public void setLocale(String localeName) {
        Locale myLocale = new Locale(localeName);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    private void processLocationPermission() {
        // A request is sent only when neither fine nor coarse location is granted; either one
        // alone lets the code read the last location.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Both branches send the same request for coarse location only.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ACCESS_LOCATION);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ACCESS_LOCATION);
            }
        } else {
            System.out.println("permission is already granted= ");
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            System.out.println("mLastLocation = " + mLastLocation);
            if (mLastLocation != null) {
                System.out.println("mLastLocation.getLatitude() = " + mLastLocation.getLatitude());
                System.out.println("mLastLocation.getLongitude() = " + mLastLocation.getLongitude());
                // Coordinates become decimal strings, e.g. 28.6139 becomes "28.6139". They are
                // reported to AppsFlyer and then sent to the server by registering again.
                lati = "" + mLastLocation.getLatitude();
                longi = "" + mLastLocation.getLongitude();
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("userLatitiude", lati);
                eventValue.put("userLongitide", longi);
                AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "userCoordinates", eventValue);
                callSaveDevice();
            } else {
                // With no last location and GPS disabled, the system location settings open, and
                // registration still proceeds with whatever lati and longi hold.
                final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
                callSaveDevice();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code used by havePermission is handled; results for any other request code are
        // ignored.
        switch (requestCode) {
            case Constants.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("permission granted successfully = ");
                    Intent mIntent = new Intent(context, LocationUpdateService.class);
                    startService(mIntent);
                    // The device is not registered again either way: the registration's reply
                    // has already led on to the next screen or the update dialog.
                } else {
                    System.out.println("permission could not be granted= ");
                }
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so it returns true. Otherwise, each
     * permission Utils.addPermission puts in the list is requested in one batch and false is
     * returned. The user's answer arrives later in onRequestPermissionsResult.
     */
    private boolean havePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> permissionsList = new ArrayList<>();
            Utils.addPermission(this, permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
            Utils.addPermission(this, permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
            Utils.addPermission(this, permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), Constants.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Runs on every destroy, including the one caused by finish() in startNewScreen, and
        // before super.onDestroy while this activity is still a valid context.
        Intent intent = new Intent(context, RemainingSongDataService.class);
        startService(intent);
        super.onDestroy();
    }
}
