package com.mellelio.india.equalizerCore;

import android.media.audiofx.BassBoost;

import com.mellelio.india.equalizerUtils.Extras;

/**
 * Holds the BassBoost on the player's audio session; the strength (0..1000) is saved as
 * "BassBoost" even while no effect exists yet.
 */
public class BassBoosts {
    private static BassBoost bassBoost;

    public static void init(int audioSessionId) {
        // An effect on an earlier session is released before the new one is made.
        if (bassBoost != null)
            bassBoost.release();
        bassBoost = new BassBoost(0, audioSessionId);
        bassBoost.setEnabled(Extras.getInstance().getEqSwitch());
        // Strength 0 when nothing is saved.
        bassBoost.setStrength((short) Extras.getInstance().getEqPreferences().getInt("BassBoost", 0));
    }

    public static void setEnabled(boolean enabled) {
        if (bassBoost != null)
            bassBoost.setEnabled(enabled);
    }

    public static void setBassBoostStrength(short strength) {
        if (bassBoost != null)
            bassBoost.setStrength(strength);
        // Saved even without an effect, so the next init applies it.
        Extras.getInstance().getEqPreferences().edit().putInt("BassBoost", strength).apply();
    }
}
