/*
 * Request body holding one station id, which Gson writes under the key "station_id"; unlike the
 * other request models, the field is package-private.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class AddStationApiRequest extends BaseApiRequest {
    @SerializedName("station_id")
    String stationId;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
}
