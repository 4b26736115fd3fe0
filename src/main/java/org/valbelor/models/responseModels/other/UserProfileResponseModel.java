/*
 * The reply to a profile request. It holds the base status fields plus name, email, mobile and
 * picture URL, as flat fields rather than in a nested data object.
 */
package org.valbelor.models.responseModels.other;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class UserProfileResponseModel extends BaseApiResponse {

    /**
     * Each String field here stays null when its key is absent from the reply.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    /**
     * Kept as a string, so leading zeros or a plus sign survive parsing.
     */
    @SerializedName("mobile")
    private String mobile;

    /**
     * Profile picture URL.
     */
    @SerializedName("image")
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
