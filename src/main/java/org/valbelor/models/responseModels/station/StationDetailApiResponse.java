package org.valbelor.models.responseModels.station;

import org.valbelor.models.responseModels.BaseApiResponse;

/**
 * Reply of the station detail call. No caller reads it yet.
 */
public class StationDetailApiResponse extends BaseApiResponse {
}
