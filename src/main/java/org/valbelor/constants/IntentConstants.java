/*
 * Keys for extras and bundle arguments passed between screens, plus the int codes carried under
 * REDIRECTION_TYPE. Every constant is a key string except the three REDIRECTION_TYPE_ values.
 */
package org.valbelor.constants;

public class IntentConstants {
    public static final String INTENT_SLIDER_MODEL = "sliderObj";

    public static final String STATION_ID = "stationId";
    /**
     * MUSIC_ID and PLAYLIST_ID match the query parameter names in the share URLs in Constants.
     */
    public static final String MUSIC_ID = "musicId";
    public static final String PLAYLIST_ID = "playlistId";
    public static final String ADDED_PLAYLIST_DETAIL = "addedPlaylistDetail";
    public static final String ADDED_COLLECTION_DETAIL = "addedCollectionDetail";
    public static final String DELETED_COLLECTION_DETAIL = "deletedCollectionDetail";
    public static final String DELETED_MUSIC_DETAIL = "deletedMusicDetail";

    public static final String BUNDLE_SEARCH_PARAM = "searchKeyword";
    public static final String BUNDLE_SEARCH_TYPE = "searchType";
    public static final String LOAD_SEARCH_FRAGMENT = "loadSearchFragment";

    public static final String INTENT_SELECTED_SONG_MODEL = "selectedSongToPlay";
    public static final String MEDIA_METADATA = "mediaMetaDataContent";
    public static final String MEDIA_METADATA_LYRICS = "lyrics";

    public static final String BUNDLE_TAB_ID = "tabId";
    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_NEXT_SCREEN_LABEL = "nextScreenLabel";
    public static final String OTP_VERIFICATION_TOKEN = "otpToken";
    public static final String IS_FROM_LOGIN_SCREEN = "isFromLogin";
    public static final String REDIRECTION_TYPE = "redirectionType";
    /**
     * Int values for the REDIRECTION_TYPE extra, numbered 1 through 3.
     */
    public static final int REDIRECTION_TYPE_LOGIN = 1;
    public static final int REDIRECTION_TYPE_ADD_SONG_TO_MY_MUSIC=2;
    public static final int REDIRECTION_TYPE_ADD_SONG_TO_COLLECTION = 3;
    public static final String WALKTHROUGH_DATA = "walkthroughData";
    /**
     * The value FCM_TOKEn differs from Constants.FCM_TOKEN, which is fcm_token, so one key cannot
     * stand in for the other.
     */
    public static final String FCM_TOKEN = "FCM_TOKEn";

    public static final String IS_FROM_SIGNUP = "isFromSignup";
    /**
     * Same string as Constants.LOGIN_EMAIL, so both name the same key.
     */
    public static final String EMAIL = "email";
    public static final String MOBILE_NUMBER = "mobileNumber";
    public static final String FORGOT_PASSWORD_VIA_MOBILE = "forgotPasswordViaMobile";

    public static final String NOTIFICATION_SONG_DATA = "notificationSongData";
    public static final String ADD_SONG_TO_MY_MUSIC = "addSongToMyMusic";
    /**
     * The values are short words: DELETE_SONG_FROM_MY_MUSIC is deleteSong and IS_FROM_MY_MUSIC is
     * myMusic. Match on the value, not the name.
     */
    public static final String DELETE_COLLECTION_FROM_USER_MUSIC = "deleteCollection";
    public static final String DELETE_SONG_FROM_MY_MUSIC = "deleteSong";
    public static final String IS_FROM_MY_MUSIC = "myMusic";
    public static final String IS_ARTIST = "isArtist";

    /**
     * Keys eventId, eventType and eventDate. EVENT_TYPE here is a key, not one of the
     * Constants.EVENT_TYPE_ values.
     */
    public static final String EVENT_ID = "eventId";
    public static final String EVENT_TYPE = "eventType";
    public static final String EVENT_DATE = "eventDate";
}
