/*
 * Wraps one private SharedPreferences file, named by Constants.PREFERENCES, behind a lazily
 * created singleton obtained with with(context). Typed get/set pairs pass a key and a default
 * straight through; writes use apply(), so they are queued to disk asynchronously. A list of
 * Shoutcast objects is stored as a Gson JSON string under DATA_SNAPSHOT and read back the same
 * way.
 */
package com.mellelio.india.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellelio.india.pojo.Shoutcast;

import java.lang.reflect.Type;
import java.util.List;

public class PrefStore {

    private static PrefStore instance;
    private SharedPreferences sharedPreferences;

    public static final String JSON_VERSION = "jsonVersion";
    public static final String DATA_SNAPSHOT = "dataSnapshot";

    private PrefStore(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context builds the instance; contexts passed later are ignored, so every
     * caller shares the same preferences handle.
     */
    public static PrefStore with(Context context) {
        if(instance == null) {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public void setStringData(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
    public String getStringData(String key, String value) {
        return sharedPreferences.getString(key, value);
    }

    public void setLongData(String key, Long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    /**
     * The default must not be null, because it is unboxed to a primitive long for getLong.
     */
    public Long getLongData(String key, Long value) {
        return sharedPreferences.getLong(key, value);
    }

    public void setBooleanData(String key, boolean status) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, status);
        editor.apply();
    }

    public boolean getBooleanData(String key, boolean status) {
        return sharedPreferences.getBoolean(key, status);
    }

    public void setIntegerData(String key, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public int getIntegerData(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public List<Shoutcast> readObject() {
        Gson gson = new Gson();
        // When nothing has been saved yet, json is null and Gson's fromJson returns null, so
        // callers get null rather than an empty list.
        String json = sharedPreferences.getString(DATA_SNAPSHOT, null);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // Shoutcast objects instead of maps.
        Type type = new TypeToken<List<Shoutcast>>() {}.getType();
        return gson.fromJson(json, type);
    }

    public void saveObject(List<Shoutcast> dataSnapshot) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(dataSnapshot);
        editor.putString(DATA_SNAPSHOT, json);
        editor.apply();
    }
}
