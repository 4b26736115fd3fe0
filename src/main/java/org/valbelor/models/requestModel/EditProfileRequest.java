/*
 * Adds one "name" field to the identity fields of BaseApiRequest; a null name is left out of the
 * JSON.
 */
package org.valbelor.models.requestModel;

import com.google.gson.annotations.SerializedName;

public class EditProfileRequest extends BaseApiRequest {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
