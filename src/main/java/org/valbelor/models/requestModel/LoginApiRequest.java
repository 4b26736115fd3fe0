/*
 * Adds the user's email and name and the social account id and platform to the identity fields of
 * BaseApiRequest. Each is a String stored as given, with no checks, and under Gson's default
 * settings a null one is dropped from the JSON.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the social (Google/Facebook) login.
 */
public class LoginApiRequest extends BaseApiRequest {

    @SerializedName("email")
    private String email;

    @SerializedName("name")
    private String name;

    /**
     * Keys match LoginApiResponse: "socialMediaId" and "socialMediaPlateform" (sic). The accessors
     * keep the spelling callers use.
     */
    @SerializedName("socialMediaId")
    private String socialMediaId;

    /**
     * Constants.SOCIAL_MEDIA_PLATFORM_GOOGLE or _FACEBOOK.
     */
    @SerializedName("socialMediaPlateform")
    private String socialMediaPlateform;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The lower-case "id" is in the accessor names only; they read and write the socialMediaId
     * field.
     */
    public String getSocialMediaid() {
        return socialMediaId;
    }

    public void setSocialMediaid(String socialMediaId) {
        this.socialMediaId = socialMediaId;
    }

    public String getSocialMediaPlateform() {
        return socialMediaPlateform;
    }

    /**
     * Stores any String; nothing here limits it to the two platform constants.
     */
    public void setSocialMediaPlateform(String socialMediaPlateform) {
        this.socialMediaPlateform = socialMediaPlateform;
    }
}
