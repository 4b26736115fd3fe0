/*
 * Holds an "email" and a "mobile" next to the identity fields of BaseApiRequest; nothing stops
 * both being set, and one left null is omitted from the JSON under Gson's defaults.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest extends BaseApiRequest {

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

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
}
