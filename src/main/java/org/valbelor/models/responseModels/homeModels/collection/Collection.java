package org.valbelor.models.responseModels.homeModels.collection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A playlist or collection card. Serializable, since it travels in Intents. Two instances are equal
 * when their ids are, so list lookups find a collection that came back in a broadcast.
 */
public class Collection implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    /**
     * Image URL.
     */
    @SerializedName("image")
    private String image;

    /**
     * Artist names shown under the title.
     */
    @SerializedName("artists")
    private String artists;

    @SerializedName("group")
    private String group;

    /**
     * Number of songs in the collection.
     */
    @SerializedName("totalCount")
    private int totalCount;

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

    public String getArtists() {
        return artists;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Collection)) return false;
        return id == ((Collection) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
