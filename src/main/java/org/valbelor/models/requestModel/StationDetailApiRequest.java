package org.valbelor.models.requestModel;

/**
 * Body of the station detail call. It carries the same "station_id" as AddStationApiRequest.
 */
public class StationDetailApiRequest extends AddStationApiRequest {
}
