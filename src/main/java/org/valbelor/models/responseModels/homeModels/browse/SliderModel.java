package org.valbelor.models.responseModels.homeModels.browse;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.homeModels.collection.Slider;
import org.valbelor.models.responseModels.playlist.SongModel;

/**
 * Banner of the home, browse and station sliders. It extends Slider for the image and for
 * Serializable, since it travels in a Bundle under "sliderObj".
 */
public class SliderModel extends Slider {

    /**
     * Constants.SLIDER_TYPE_SONG, _COLLECTION or _STATION.
     */
    @SerializedName("type")
    private int type;

    /**
     * The collection or station id, for types 2 and 3.
     */
    @SerializedName("referenceId")
    private int referenceId;

    /**
     * The song to play, for type 1.
     */
    @SerializedName("songModel")
    private SongModel songModel;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(int referenceId) {
        this.referenceId = referenceId;
    }

    public SongModel getSongModel() {
        return songModel;
    }

    public void setSongModel(SongModel songModel) {
        this.songModel = songModel;
    }
}
