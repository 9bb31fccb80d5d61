/*
 * Holds one integer read from the JSON key "version"; it is 0 when absent.
 */
package com.mellelio.india.pojo;

import com.google.gson.annotations.SerializedName;

public class VersionObject {
    @SerializedName("version")
    private int version;

    public int getVersion() {
        return version;
    }
}
