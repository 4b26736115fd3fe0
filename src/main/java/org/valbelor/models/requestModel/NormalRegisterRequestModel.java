/*
 * Carries "name", "email" and "password" beside the identity fields of BaseApiRequest. The setters
 * store each value as passed, with no trimming or checks, and under Gson's default settings any
 * field left null is dropped from the JSON.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class NormalRegisterRequestModel extends BaseApiRequest {

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
