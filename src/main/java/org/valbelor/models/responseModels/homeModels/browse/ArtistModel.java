/*
 * Maps one artist entry from a reply to a numeric id, a name and an image URL, with plain
 * accessors and no logic. PlaylistArtist reuses this shape unchanged.
 */
package org.valbelor.models.responseModels.homeModels.browse;

import com.google.gson.annotations.SerializedName;

public class ArtistModel {

    /**
     * Stays 0 when the reply has no id key.
     */
    @SerializedName("id")
    private int id;

    /**
     * The artist name.
     */
    @SerializedName("title")
    private String title;

    /**
     * Image URL.
     */
    @SerializedName("image")
    private String image;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
