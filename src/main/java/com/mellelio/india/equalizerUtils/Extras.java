/*
 * Wraps the app's shared preferences for equalizer and tab state. init creates the single instance
 * and must run before getInstance, which returns null until then. The EQ switch is kept in
 * ApplicationClass.getEqPref, while preset position, tab index and arbitrary strings are kept in
 * ApplicationClass.getPreferences. Every write uses apply, so it is saved in the background.
 */
package com.mellelio.india.equalizerUtils;

import android.content.SharedPreferences;

import com.mellelio.india.ApplicationClass;

public class Extras {
    private static Extras instance;

    public static Extras init() {
        if (instance == null) {
            instance = new Extras();
        }
        return instance;
    }

    public static Extras getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return ApplicationClass.getPreferences();
    }

    public void putString(String name, String data) {
        SharedPreferences.Editor mEditor = ApplicationClass.getPreferences().edit();
        mEditor.putString(name, data);
        mEditor.apply();
    }

    public void setEqSwitch(Boolean status) {
        SharedPreferences.Editor mEditor = getEqPreferences().edit();
        mEditor.putBoolean("eqswitch", status);
        mEditor.apply();
    }

    public void savePresetPos(int i) {
        SharedPreferences.Editor mEditor = ApplicationClass.getPreferences().edit();
        mEditor.putInt("spinner_position", i);
        mEditor.apply();
    }

    public int getPresetPos() {
        // Defaults to 0 when no preset has been saved.
        return ApplicationClass.getPreferences().getInt("spinner_position", 0);
    }

    public boolean getEqSwitch() {
        return getEqPreferences().getBoolean("eqswitch", false);
    }

    public SharedPreferences getEqPreferences() {
        return ApplicationClass.getEqPref();
    }

    public String getTabIndex() {
        // Stored as a string, so callers get "0" by default and must parse it; setTabIndex writes
        // it with String.valueOf.
        return ApplicationClass.getPreferences().getString("tab_selection", "0");
    }

    public void setTabIndex(int i) {
        SharedPreferences.Editor mEditor = ApplicationClass.getPreferences().edit();
        mEditor.putString("tab_selection", String.valueOf(i));
        mEditor.apply();
    }
}
