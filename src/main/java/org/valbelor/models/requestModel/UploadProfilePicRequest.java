/*
 * Sends the picture inline as one "base64Image" String beside the identity fields of
 * BaseApiRequest; no encoding happens here, so callers pass text that is already encoded.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class UploadProfilePicRequest extends BaseApiRequest {

    /**
     * The picture encoded as Base64.
     */
    @SerializedName("base64Image")
    private String base64Image;

    public String getBase64Image() {
        return base64Image;
    }

    public void setBase64Image(String base64Image) {
        this.base64Image = base64Image;
    }
}
