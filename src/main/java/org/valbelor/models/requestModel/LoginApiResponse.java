/*
 * Gson fills this from the login reply: the access key, user id, social-media platform and id,
 * name and email, on top of whatever BaseApiResponse reads.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class LoginApiResponse extends BaseApiResponse {

    /**
     * existUser is an int read from "existUser"; if the key is missing it stays 0, the same as a
     * sent 0, so absence and an explicit 0 cannot be told apart.
     */
    @SerializedName("existUser")
    private int existUser;

    @SerializedName("accessKey")
    private String accessKey;

    /**
     * userId and socialMediaPlateform are ints with the same behavior, while the String fields
     * stay null when their keys are absent.
     */
    @SerializedName("userId")
    private int userId;

    /**
     * The field and JSON key share the spelling "Plateform", and the getter and setter follow it.
     */
    @SerializedName("socialMediaPlateform")
    private int socialMediaPlateform;

    @SerializedName("socialMediaId")
    private String socialMediaId;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    public int getExistUser() {
        return existUser;
    }

    public void setExistUser(int existUser) {
        this.existUser = existUser;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getSocialMediaPlateform() {
        return socialMediaPlateform;
    }

    public void setSocialMediaPlateform(int socialMediaPlateform) {
        this.socialMediaPlateform = socialMediaPlateform;
    }

    public String getSocialMediaId() {
        return socialMediaId;
    }

    public void setSocialMediaId(String socialMediaId) {
        this.socialMediaId = socialMediaId;
    }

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
}
