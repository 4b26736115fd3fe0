/*
 * Receives a latitude and longitude; handling them may throw JSONException.
 */
package org.valbelor.commonInterfaces;

import org.json.JSONException;

public interface LocationInterface {
    void getLocation(double latitude, double longitude) throws JSONException;
}
