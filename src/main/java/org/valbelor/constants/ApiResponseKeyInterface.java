/*
 * JSON field names for API traffic, grouped as nested interfaces: response status keys, common
 * request keys for language, user, device and platform, and home-screen paging keys for data,
 * limit and next index.
 */
package org.valbelor.constants;

public interface ApiResponseKeyInterface {
    interface BaseApiKey {
        String KEY_STATUS = "status";
        String KEY_STATUS_MESSAGE = "statusMessage";
    }

    interface BaseApiRequestKey {
        String KEY_LANGUAGE_CODE = "langCode";
        String KEY_USER_ID = "userId";
        String KEY_DEVICE_ID = "deviceId";
        String KEY_PLATEFORM = "plateform";
    }

    interface HomeScreenKey {
        String KEY_DATA = "data";
        String KEY_LIMIT = "limit";
        String KEY_NEXT_INDEX = "nextIndex";
    }


}
