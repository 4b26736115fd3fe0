package org.valbelor.models.requestModel;

/**
 * Paged request for one playlist or collection. It sends the same JSON as ArtistDetailApiRequest
 * ("id", "nextIndex", "limit"), so it reuses that class; setId/getId name the same "id" field.
 */
public class PlaylistRequest extends ArtistDetailApiRequest {

    public String getId() {
        return getArtistId();
    }

    public void setId(String id) {
        setArtistId(id);
    }
}
