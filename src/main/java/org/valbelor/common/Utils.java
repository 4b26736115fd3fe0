/*
 * Shared helpers for screens: toasts and a progress dialog, email checking, device id lookup,
 * playback-state icons, analytics events, permission checks, asset reading and language switching.
 * The methods do not depend on each other. Only getDrawableByState reads the instance's colour
 * fields. startTokenRefreshService relies on an application-wide flag so the refresh service is
 * not started twice.
 */
package org.valbelor.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.valbelor.R;
import org.valbelor.constants.Constants;
import org.valbelor.services.TokenRefreshService;
import org.valbelor.views.MyApplication;

public class Utils {

    /**
     * Tints used by getDrawableByState: colorPlay for the playing and idle icons, colorPause for
     * the paused icon.
     */
    ColorStateList colorPlay;
    ColorStateList colorPause;

    /**
     * Sets the application-wide flag before starting the service, so later calls do nothing while
     * the flag stays set.
     */
    public static void startTokenRefreshService(Context context) {
        if (!MyApplication.getInstance().isInvalidTokenRunning()) {
            MyApplication.getInstance().setInvalidTokenRunning(true);
            context.startService(new Intent(context, TokenRefreshService.class));
        }
    }

    public void showToast(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(Context mContext) {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.internal_server_error_occured), Toast.LENGTH_SHORT).show();
    }

    public void showServerErrorToast(Context mContext) {
        Toast.makeText(mContext, mContext.getResources().getString(R.string.server_cannot_be_connected), Toast.LENGTH_SHORT).show();
    }


    public void printMessage(String message) {
        System.out.println(message);
    }

    /**
     * Shows the dialog at once and returns it, so the caller can later pass it to
     * dismissProgressDialog.
     */
    public static ProgressDialog showProgressDialog(Context mContext) {
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("Please Wait...");
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Accepts a null dialog or one already hidden, so it can be called on any exit path.
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public String getDeviceId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public Drawable getDrawableByState(Context mContext, int state) {
        Drawable drawable;

        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.equalizer);
                DrawableCompat.setTintList(drawable, colorPlay);
                ((AnimationDrawable) drawable).start();
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.equalizer);
                DrawableCompat.setTintList(drawable, colorPause);
                break;
            // Every other playback state falls back to the play icon.
            default:
                drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_song_play);
                DrawableCompat.setTintList(drawable, colorPlay);
                break;
        }
        return drawable;
    }

    public void syncAppsFlyerData(String eventKey, Map<String, Object> appsflyerValues) {
        // Uses the Facebook SDK's application context rather than one passed in by the caller.
        AppsFlyerLib.getInstance().trackEvent(FacebookSdk.getApplicationContext(), eventKey, appsflyerValues);
    }

    /**
     * Adds the permission to permissionsList when it is not yet granted. Returns false only in
     * that case when no rationale should be shown, and true otherwise. The context is cast to
     * Activity, so it must be one.
     */
    public static boolean addPermission(Context context, List<String> permissionsList, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission)) {
                return false;
            }
        }
        return true;
    }

    public String getFromAssets(Context context, String fileName) {
        try {
            InputStreamReader is = new InputStreamReader(context.getResources().getAssets()
                    .open(fileName));

            BufferedReader reader = new BufferedReader(is);
            String temp = "";
            String line;
            // Blank lines are skipped
            while ((line = reader.readLine()) != null) {
                // Lines that are empty after trimming are dropped and every kept line ends with
                // \r\n, so "a", "", "b" yields "a\r\nb\r\n". Any exception yields an empty string.
                if (!line.trim().equals("")) {
                    temp += line + "\r\n";
                }
            }
            return temp;
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getReverseSelectedLanguage(Context context) {
        SaveData saveData = new SaveData(context);
        String currentLanguage = saveData.getString(Constants.SELECTED_LANGUAGE);
        // Returns the other of the two language codes: a stored "en" in any case gives "hi", and
        // any other value gives "en".
        return currentLanguage.equalsIgnoreCase(Constants.LANG_ENGLISH) ? Constants.LANG_HINDI : Constants.LANG_ENGLISH;
    }

}
