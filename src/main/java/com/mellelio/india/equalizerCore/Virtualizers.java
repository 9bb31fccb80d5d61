package com.mellelio.india.equalizerCore;

import android.media.audiofx.Virtualizer;

import com.mellelio.india.equalizerUtils.Extras;

/**
 * Holds the Virtualizer on the player's audio session; the strength (0..1000) is saved as
 * "VirtualBoost" even while no effect exists yet.
 */
public class Virtualizers {
    private static Virtualizer virtualizer;

    public static void init(int audioSessionId) {
        // A virtualizer on an earlier session is released before the new one is made.
        if (virtualizer != null)
            virtualizer.release();
        virtualizer = new Virtualizer(0, audioSessionId);
        virtualizer.setEnabled(Extras.getInstance().getEqSwitch());
        // Strength 0 when nothing is saved.
        virtualizer.setStrength((short) Extras.getInstance().getEqPreferences().getInt("VirtualBoost", 0));
    }

    public static void setEnabled(boolean enabled) {
        if (virtualizer != null)
            virtualizer.setEnabled(enabled);
    }

    public static void setVirtualizerStrength(short strength) {
        if (virtualizer != null)
            virtualizer.setStrength(strength);
        // Saved even without an effect, so the next init applies it.
        Extras.getInstance().getEqPreferences().edit().putInt("VirtualBoost", strength).apply();
    }
}
