package org.valbelor.models.requestModel;

/**
 * Asks for the library data (lyrics, meaning) of the track musicId. Adds nothing to
 * MusicDetailApiRequest.
 */
public class LibrarySongApiRequest extends MusicDetailApiRequest {
}
