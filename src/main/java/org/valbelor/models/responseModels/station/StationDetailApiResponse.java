package org.valbelor.models.responseModels.station;

import org.valbelor.models.responseModels.playlist.PlaylistResponseModel;

/**
 * Reply of the station detail call: a station is a list of songs by id, in the playlist's shape
 * (id, title, image, total_song, songs, artists), and StationDetailAcivity shows it as one.
 */
public class StationDetailApiResponse extends PlaylistResponseModel {
}
