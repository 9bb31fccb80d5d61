/*
 * Holds one FM station as Gson reads it from JSON: its language, station name, streaming URL, icon
 * name, a tag array and a state string. Each field has a plain getter and setter with no checks.
 * setTag stores the given array reference, and getTag returns that same array.
 */
package com.mellelio.india.pojo;

import com.google.gson.annotations.SerializedName;

public class Shoutcast {

    @SerializedName("language")
    private String language;

    @SerializedName("fm_name")
    private String fm_name;

    @SerializedName("streaming_url")
    private String streaming_url;

    @SerializedName("icon_name")
    private String icon_name;

    /**
     * This field has no annotation, so Gson's default naming matches it by its field name,
     * "str_state".
     */
    private String str_state;

    @SerializedName("tag")
    private String[] tag;

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFm_name(String fm_name) {
        this.fm_name = fm_name;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    public void setIcon_name(String icon_name) {
        this.icon_name = icon_name;
    }

    /**
     * setStr_state and setState both write str_state, and getState is the only way to read it.
     */
    public void setStr_state(String str_state) {
        this.str_state = str_state;
    }

    public String getState() {
        return str_state;
    }

    public void setState(String state) {
        this.str_state = state;
    }

    public String getLanguage() {
        return language;
    }

    public String getFm_name() {
        return fm_name;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public String getIcon_name() {
        return icon_name;
    }

    public String[] getTag() {
        return tag;
    }

    public void setTag(String[] tag) {
        this.tag = tag;
    }
}
