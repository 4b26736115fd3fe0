package org.valbelor.models.requestModel;

/**
 * Removes the track musicId from the user's music. Adds nothing to MusicDetailApiRequest.
 */
public class DeleteMusicApiRequest extends MusicDetailApiRequest {
}
