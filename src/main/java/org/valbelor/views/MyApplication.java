/*
 * Holds app-wide state shared between screens and starts third-party libraries once per process.
 * The shared state is the stored song paths, the user's collections, the last search text,
 * suggestion data, the player-on-home and token-refresh flags, and a song drawable. onCreate
 * stores the system-created instance in a static field and then configures PRDownloader and
 * AppsFlyer. Other components read and replace this state through plain getters and setters, which
 * do no locking. The getters return the live objects rather than copies.
 */
package org.valbelor.views;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.valbelor.models.responseModels.homeModels.collection.Collection;
import org.valbelor.models.responseModels.search.SuggestionModel;

public class MyApplication extends Application {

    /**
     * Maps an integer key to a stored file path; it stays null until onCreate assigns an empty
     * map, so reads made before then see null.
     */
    HashMap<Integer, String> localyStoredSongsPath;
    /**
     * Set in onCreate and returned by getInstance, which gives non-Activity code access to the
     * shared state.
     */
    static MyApplication instance;
    private ArrayList<Collection> userCollectionList = new ArrayList<>();
    public JSONObject json = null;
    private String searchedItem = "";

    private SuggestionModel suggestionModel = new SuggestionModel();
    private String lang = null;
    private boolean shouldShowPlayerOnHome = false;
    private int songDrawable;
    /**
     * Set by other code while a token refresh is in progress; this class only stores it.
     */
    private boolean isInvalidTokenRunning = false;

    private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

    public int getSongDrawable() {
        return songDrawable;
    }

    public void setSongDrawable(int songDrawable) {
        this.songDrawable = songDrawable;
    }

    public SuggestionModel getSuggestionModel() {
        return suggestionModel;
    }

    public void setSuggestionModel(SuggestionModel suggestionModel) {
        this.suggestionModel = suggestionModel;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before library setup so that code reached during that setup can already use
        // getInstance.
        instance = this;

        // Enabling the database lets PRDownloader persist download state so that interrupted
        // downloads can resume.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        PRDownloader.initialize(getApplicationContext(), config);
        setupAppsFlyerInitilization();


        // Created after the library setup, so the map starts empty on every process start.
        localyStoredSongsPath = new HashMap<>();
    }

    /**
     * Returns the instance stored by onCreate.
     */
    public static MyApplication getInstance() {
        if (instance == null)
            instance = new MyApplication();
        return instance;
    }

    public HashMap<Integer, String> getLocalyStoredSongsPath() {
        return localyStoredSongsPath;
    }

    public void setLocalyStoredSongsPath(HashMap<Integer, String> localyStoredSongsPath) {
        this.localyStoredSongsPath = localyStoredSongsPath;
    }

    public String getSearchedItem() {
        return searchedItem;
    }

    public void setSearchedItem(String searchedItem) {
        this.searchedItem = searchedItem;
    }

    /**
     * Returns the shared list itself, so callers that add to or remove from it change the state
     * every screen sees.
     */
    public ArrayList<Collection> getUserCollectionList() {
        return userCollectionList;
    }

    public void setUserCollectionList(ArrayList<Collection> userCollectionList) {
        this.userCollectionList = userCollectionList;
    }

    public boolean getShowPlayerOnHome() {
        return shouldShowPlayerOnHome;
    }

    public void setShowPlayerOnHome(boolean shouldShowPlayerOnHome) {
        this.shouldShowPlayerOnHome = shouldShowPlayerOnHome;
    }

    /**
     * Registers a conversion listener that only logs its data, then starts AppsFlyer tracking and
     * turns on its debug logging.
     */
    private void setupAppsFlyerInitilization() {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                System.out.println("onInstallConversionDataLoaded = " + conversionData);
                // Logs each attribution key and value separately at error level under a fixed tag.
                for (String attrName : conversionData.keySet()) {

                    Log.e("AppsFlyer_4.8.7", "attribute: " + attrName + " = " + conversionData.get(attrName)); }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.e("AppsFlyer_4.8.7", "error getting conversion data: " + errorMessage); }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                System.out.println("onAppOpenAttribution = " + conversionData);
                // Logs app-open attribution data the same way as install conversion data.
                for (String attrName : conversionData.keySet()) { Log.e("AppsFlyer_4.8.7", "attribute: " + attrName + " = " + conversionData.get(attrName)); }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.e("AppsFlyer_4.8.7", "error onAttributionFailure : " + errorMessage);
            }
        };

        // init registers the listener before startTracking runs, so conversion callbacks have
        // somewhere to be delivered.
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this, AF_DEV_KEY);
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    public boolean isInvalidTokenRunning() {
        return isInvalidTokenRunning;
    }

    public void setInvalidTokenRunning(boolean invalidTokenRunning) {
        isInvalidTokenRunning = invalidTokenRunning;
    }
}
