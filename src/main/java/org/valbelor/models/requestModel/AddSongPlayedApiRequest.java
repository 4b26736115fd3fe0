package org.valbelor.models.requestModel;

/**
 * Reports that the track musicId was played. Adds nothing to MusicDetailApiRequest.
 */
public class AddSongPlayedApiRequest extends MusicDetailApiRequest {
}
