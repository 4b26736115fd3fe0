package org.valbelor.music;

import android.util.Log;

/**
 * Error-level logging for the player screens, under one tag.
 */
public class Logger {

    private static final String TAG = "MusicPlayer";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
