/*
 * Gson parses a reply holding two track metadata objects, en_music and hi_music, each into its own
 * DualMetaDataDetail.
 */
package org.valbelor.models.responseModels.myMusic;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class DualMetaDataDetailApiResponse extends BaseApiResponse {
    /**
     * Neither field is initialized, so either getter returns null when its key is absent from the
     * reply.
     */
    @SerializedName("en_music")
    private DualMetaDataDetail englishMetaData;

    @SerializedName("hi_music")
    private DualMetaDataDetail hindiMetaData;

    public DualMetaDataDetail getEnglishMetaData() {
        return englishMetaData;
    }

    public void setEnglishMetaData(DualMetaDataDetail englishMetaData) {
        this.englishMetaData = englishMetaData;
    }

    public DualMetaDataDetail getHindiMetaData() {
        return hindiMetaData;
    }

    public void setHindiMetaData(DualMetaDataDetail hindiMetaData) {
        this.hindiMetaData = hindiMetaData;
    }
}
