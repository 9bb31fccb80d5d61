package com.mellelio.india.equalizerCore;

import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;

import com.mellelio.india.equalizerUtils.Extras;

/**
 * Holds the Equalizer on the player's audio session. Until init has run the getters answer -1
 * (counts) or null (range) and the setters do nothing, so the equalizer screen can open first.
 */
public class Equalizers {
    private static Equalizer equalizer;

    /**
     * Creates the equalizer on this session (replacing one made for an earlier player), switched
     * on as saved, with the saved preset, or with the saved "level"+band values for "custom".
     */
    public static void init(int audioSessionId) {
        // An equalizer on an earlier session is released before the new one is made.
        if (equalizer != null)
            equalizer.release();
        equalizer = new Equalizer(0, audioSessionId);
        equalizer.setEnabled(Extras.getInstance().getEqSwitch());
        int presetPos = Extras.getInstance().getPresetPos();
        // A position at or past the number of presets means "custom": the saved band levels are
        // applied instead.
        if (presetPos < equalizer.getNumberOfPresets()) {
            equalizer.usePreset((short) presetPos);
        } else {
            SharedPreferences prefs = Extras.getInstance().getEqPreferences();
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // A level never saved gives 0 millibels for that band.
                equalizer.setBandLevel(band, (short) prefs.getInt("level" + band, 0));
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        if (equalizer != null)
            equalizer.setEnabled(enabled);
    }

    public static short getPresetNo() {
        // -1 cannot be a real count, so callers can tell a missing equalizer from zero presets.
        return equalizer == null ? -1 : equalizer.getNumberOfPresets();
    }

    public static short getNumberOfBands() {
        return equalizer == null ? -1 : equalizer.getNumberOfBands();
    }

    public static void usePreset(short preset) {
        if (equalizer != null)
            equalizer.usePreset(preset);
    }

    public static short[] getBandLevelRange() {
        // Two values, the lowest and highest band level in millibels.
        return equalizer == null ? null : equalizer.getBandLevelRange();
    }

    public static short getBandLevel(short band) {
        return equalizer == null ? -1 : equalizer.getBandLevel(band);
    }

    public static String getPresetNames(short preset) {
        return equalizer == null ? null : equalizer.getPresetName(preset);
    }

    /** Center frequency in milliHertz. */
    public static int getCenterFreq(short band) {
        return equalizer == null ? -1 : equalizer.getCenterFreq(band);
    }

    public static void setBandLevel(short band, short level) {
        if (equalizer != null)
            equalizer.setBandLevel(band, level);
    }

    /** Saves a band's level (millibels) as "level"+band, read back for the "custom" preset. */
    public static void savePrefs(short band, int level) {
        // Only saves; setBandLevel applies the level.
        Extras.getInstance().getEqPreferences().edit().putInt("level" + band, level).apply();
    }
}
