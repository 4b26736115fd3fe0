/*
 * Pairs a "mobile" number with an "otp" code beside the identity fields of BaseApiRequest; both
 * are Strings, so leading zeros in either are kept.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class VerifyMobileOTPRequest extends BaseApiRequest {

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("otp")
    private String otp;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
