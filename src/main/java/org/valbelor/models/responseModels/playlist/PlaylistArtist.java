package org.valbelor.models.responseModels.playlist;

import org.valbelor.models.responseModels.homeModels.browse.ArtistModel;

/**
 * An artist of a playlist. It has the fields of ArtistModel, so it adds nothing.
 */
public class PlaylistArtist extends ArtistModel {
}
