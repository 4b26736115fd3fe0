package org.valbelor.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store of the app, kept in one private SharedPreferences file. Writes use apply(), so a
 * SaveData built right after sees them at once.
 */
public class SaveData {

    private static final String PREFERENCES_NAME = "appData";

    private final SharedPreferences preferences;

    public SaveData(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saving null removes the key, so getString then returns "".
     */
    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns "" for a key never saved, never null.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Returns false for a key never saved.
     */
    public boolean getboolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getbooleanWithDefault(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
