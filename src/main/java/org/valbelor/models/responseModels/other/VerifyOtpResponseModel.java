package org.valbelor.models.responseModels.other;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.requestModel.LoginApiResponse;
import org.valbelor.models.responseModels.BaseApiResponse;

public class VerifyOtpResponseModel extends BaseApiResponse {

    @SerializedName("accessKey")
    private String accessKey;

    /**
     * Passed on to the password reset request.
     */
    @SerializedName("token")
    private String token;

    /**
     * The user that logged in. It has the fields of the login reply, so it reuses that class.
     */
    @SerializedName("loginDetail")
    private LoginApiResponse loginDetail;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoginApiResponse getLoginDetail() {
        return loginDetail;
    }

    public void setLoginDetail(LoginApiResponse loginDetail) {
        this.loginDetail = loginDetail;
    }
}
