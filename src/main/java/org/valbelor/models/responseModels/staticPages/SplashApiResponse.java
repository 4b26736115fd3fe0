/*
 * Gson model of the splash call's reply: the base reply's fields plus the access key, the latest
 * version name and the deprecated flag, each with a getter and setter.
 */
package org.valbelor.models.responseModels.staticPages;

import com.google.gson.annotations.SerializedName;

import org.valbelor.models.responseModels.BaseApiResponse;

public class SplashApiResponse extends BaseApiResponse {

    /**
     * Saved as the Authorization header value.
     */
    @SerializedName("accessKey")
    private String accessKey;

    /**
     * Latest app version name.
     */
    @SerializedName("version")
    private String version;

    /**
     * 1 when this version must be updated.
     */
    @SerializedName("deprecated")
    private int deprecated;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 0 when the JSON has no deprecated key, since Gson leaves the int at its default.
     */
    public int getDeprecated() {
        return deprecated;
    }

    public void setDeprecated(int deprecated) {
        this.deprecated = deprecated;
    }
}
