/*
 * Holds a single platform token string.
 */
package com.dordadex.http.update.bean;

import com.google.gson.annotations.SerializedName;

public class PlatformToken {

    /**
     * Maps the capitalized key "PlatformToken" onto this lower-camel field for Gson.
     */
    @SerializedName("PlatformToken")
    private String platformToken;

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }
}
