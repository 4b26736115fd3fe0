/*
 * Checks connectivity through ConnectivityManager and shows a plain alert when there is none; both
 * methods are static and keep no state.
 */
package org.valbelor.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Network types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. The result is false
     * whenever neither reports CONNECTED; a device without one of them has no info for it.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean state= false;
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {

            // Read only after one of the mobile or Wi-Fi entries has reported CONNECTED.
            NetworkInfo info = cm.getActiveNetworkInfo();

            if (info.getType() == cm.TYPE_WIFI) {
                state=true;
            }
            if (info.getType() == cm.TYPE_MOBILE) {
                // every mobile subtype counts as connected
                switch (info.getSubtype()) {
                    default:
                        state= true;break;
                }
            }
            // Runs after both type checks, so the result is true whenever the earlier condition
            // held, whatever the active type or subtype.
            state= true;
        }

        return state;
    }


    //alert for Internet connection  availability
    public static void showInternetDialog(Context context) {
        try {
            // Any Exception while building or showing the dialog is caught and printed, so callers
            // get none from it.
            AlertDialog alertDialog = new AlertDialog.Builder( context).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Internet not available, check your internet connectivity and try again");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            // The listener does nothing; pressing OK only dismisses the dialog, as AlertDialog
            // buttons do.
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
