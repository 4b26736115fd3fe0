/*
 * Carries "email", "mobile", "token" and "password" beside the identity fields of BaseApiRequest,
 * all as Strings stored exactly as passed. Nothing here ties the token to the email or the mobile,
 * or requires any field; under Gson's defaults a field left null is left out of the JSON.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordApiRequest extends BaseApiRequest {

    @SerializedName("email")
    private String email;

    @SerializedName("mobile")
    private String mobile;

    /**
     * The token from the OTP verification reply.
     */
    @SerializedName("token")
    private String token;

    @SerializedName("password")
    private String password;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
