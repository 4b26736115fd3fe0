/*
 * Adds three String fields, "name", "email" and "message", to the identity fields of
 * BaseApiRequest. The setters store whatever they get, with no checks, and under Gson's default
 * settings any field left null is dropped from the JSON.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class FeedbackApiRequest extends BaseApiRequest {

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("message")
    private String message;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
