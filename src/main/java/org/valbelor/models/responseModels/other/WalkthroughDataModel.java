/*
 * Describes one walkthrough page with a title, a description and an image resource id, all set
 * through the setters.
 */
package org.valbelor.models.responseModels.other;

import com.google.gson.annotations.SerializedName;

/**
 * One walkthrough page, built locally rather than read from a reply.
 */
public class WalkthroughDataModel {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /**
     * A drawable resource id.
     */
    @SerializedName("imageId")
    private int imageId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Holds an Android resource id, which is valid only within the app build that produced it.
     */
    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
