package org.valbelor.models.responseModels.homeModels.collection;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Banner of the collection slider. Serializable, since it travels in a Bundle under "sliderObj".
 */
public class Slider implements Serializable {

    /**
     * Image URL.
     */
    @SerializedName("image")
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
