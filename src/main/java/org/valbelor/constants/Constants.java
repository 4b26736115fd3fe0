/*
 * App-wide constants: preference and bundle keys, pieces of share and profile URLs, broadcast
 * actions, event names, codes for notification types, platforms, tabs and slider types, language
 * codes, a permission request code, and notification ids.
 */
package org.valbelor.constants;

public class Constants {


    public static final String HEADER_AUTHORIZATION = "authorizationHeader";

    /**
     * The standard HTTP header name. It differs from HEADER_AUTHORIZATION, whose value is the
     * string authorizationHeader.
     */
    public static final String KEY_AUTHORIZATION = "Authorization";

    public static final String SIGNUP_STATUS = "signupStatus";
    public static final String SIGNUP_SUCCESS = "signupSuccess";
    public static final String SIGNUP_FAIL = "signupFail";
    public static final String LOGIN_SKIPPED = "loginSkipped";
    public static final String IS_LANGUAGE_SELECTED = "isLanguageSelected";
    public static final String LANGUAGE_PASSED = "languagePassed";


    public static final String USER_MOBILE_NO = "mobileNo";
    public static final String USER_PROFILE_URL = "userProfileUrl";

    // Constants for location service
    public static final String IS_LOCATION_ENABLED = "locationEnabled";
    /**
     * The values are used as spelled. Renaming the constants changes nothing, but changing the
     * strings changes the keys they stand for.
     */
    public static final String USER_LATITIUDE = "userLatitiude";
    public static final String USER_LONGITUDE = "userLongitide";

    public static final String LOGIN_NAME = "name";
    public static final String LOGIN_EMAIL = "email";
    private static final String SHARE_BASE_URL = "https://cms.musicapp.example/";
    /**
     * Share links append an id to these prefixes, so SONG_SHARE_URL + "42" gives the base followed
     * by song?musicId=42.
     */
    public static final String SONG_SHARE_URL = SHARE_BASE_URL + "song?musicId=";
    public static final String ARTIST_SHARE_URL = SHARE_BASE_URL + "artist?playlistId=";
    public static final String COLLECTION_SHARE_URL = SHARE_BASE_URL + "collection?playlistId=";
    /**
     * Notification types are string codes, not ints, so they are compared as strings.
     */
    public static final String NOTIFICATION_TYPE_SONG = "1";
    public static final String NOTIFICATION_TYPE_COLLECTION = "2";
    public static final String NOTIFICATION_TYPE_CUSTOM = "3";
    public static final String BROADCAST_NEW_COLLECTION_ADDED = "broadcastNewCollectionAdded";
    public static final String BROADCAST_SONG_DELETED = "broadcastSongDeleted";
    public static final String BROADCAST_COLLECTION_DELETED = "broadcastCollectionDeleted";
    public static final String BROADCAST_PLAYLIST_PLAY_STARTED = "playlistPlayStarted";

    public static final String EVENT_TYPE_USER_REGISTRATION = "userRegistration";
    public static final String EVENT_TYPE_APP_LAUNCH = "appLaunch";
    public static final String EVENT_TYPE_APP_CLOSE = "appClose";
    public static final String EVENT_TYPE_USER_CORODINATES = "userCoordinates";

    /**
     * Platform, tab and notification codes reuse "1", "2" and so on, so a code has meaning only
     * alongside its kind.
     */
    public static final String SOCIAL_MEDIA_PLATFORM_GOOGLE = "1";
    public static final String SOCIAL_MEDIA_PLATFORM_FACEBOOK = "2";
    /**
     * A profile picture URL is PART1 + user id + PART2, so id 123 yields the Graph base followed
     * by 123/picture?type=large.
     */
    public static final String FACEBOOK_PROFILE_URL_PART1 = "https://graph.facebook.com/";
    public static final String FACEBOOK_PROFILE_URL_PART2 = "/picture?type=large";

    public static final String TAB_ID_ONE = "1";
    public static final String TAB_ID_TWO = "2";
    public static final String TAB_ID_THREE = "3";
    public static final String TAB_ID_FOUR = "4";
    public static final String VERSION_INFO = "versionInfo";

    public static final String APP_LAUNCH_TIME = "launchTime";
    public static final String FCM_TOKEN = "fcm_token";
    /**
     * Slider item kinds are ints, unlike the string codes above.
     */
    public static final int SLIDER_TYPE_SONG = 1;
    public static final int SLIDER_TYPE_COLLECTION = 2;
    public static final int SLIDER_TYPE_STATION = 3;

    /**
     * Typed CharSequence rather than String, unlike the rest.
     */
    public static final CharSequence COLLECTION_DETAIL = "collectionDetail";
    public static final CharSequence COLLECTION_DETAIL_UPDATED = "collection";

    public static final String USER_ID = "userId";

    public static final String IS_NOTIFICATION_ENABLED = "notificationEnabled";
    public static final String IS_WALKTHROUGH_SHOWN = "isWalkthroughShown";
    public static final String IS_OPTIMIZED_PLAYBACK_ENABLED = "optimizedPlaybackEnabled";

    /**
     * Utils.getReverseSelectedLanguage reads the SELECTED_LANGUAGE entry and switches between
     * these two codes.
     */
    public static final String LANG_HINDI = "hi";
    public static final String LANG_ENGLISH = "en";
    public static final String SELECTED_LANGUAGE = "selected_language";

    public static final String NO_DATA = "N/A";
    public static final String DOWNLOADABLE_COPYRIGHT_CONTENT = "Example Music Publisher";

    public static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 100;

    public static final String DOWNLOADABLE_SONG = "downloadableSong";
    /**
     * Begins with a slash, so appending it to a directory path needs no separator.
     */
    public static final String SANGAM_STORAGE_FOLDER = "/sangamStorage";
    /**
     * Differs from NOTIFICATION_ID. Android replaces a shown notification when another is posted
     * with the same id, so using two ids lets both appear at once.
     */
    public static final int DOWNLOAD_NOTIFICATION_ID = 1049;
    public static final int NOTIFICATION_ID = 199;
}
