/*
 * Adds one "mobile" field to the identity fields of BaseApiRequest; a null number is left out of
 * the JSON.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class MobileOTPRequest extends BaseApiRequest {

    @SerializedName("mobile")
    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
