/*
 * Pairs an "email" with a "password" beside the identity fields of BaseApiRequest; the setters
 * store the text exactly as passed, with no trimming or checks.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class NormalLoginRequestModel extends BaseApiRequest {

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
