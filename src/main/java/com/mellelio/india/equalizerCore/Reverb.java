package com.mellelio.india.equalizerCore;

import android.media.audiofx.PresetReverb;

import com.mellelio.india.equalizerUtils.Extras;

/**
 * Holds the PresetReverb on the player's audio session; the preset (0..6, PRESET_NONE to
 * PRESET_PLATE) is saved as "PresetReverb" even while no effect exists yet.
 */
public class Reverb {
    private static PresetReverb presetReverb;

    public static void init(int audioSessionId) {
        // A reverb on an earlier session is released before the new one is made.
        if (presetReverb != null)
            presetReverb.release();
        presetReverb = new PresetReverb(0, audioSessionId);
        presetReverb.setEnabled(Extras.getInstance().getEqSwitch());
        // PRESET_NONE (0) when nothing is saved.
        presetReverb.setPreset((short) Extras.getInstance().getEqPreferences().getInt("PresetReverb", 0));
    }

    public static void setEnabled(boolean enabled) {
        if (presetReverb != null)
            presetReverb.setEnabled(enabled);
    }

    public static void setPresetReverbStrength(short preset) {
        if (presetReverb != null)
            presetReverb.setPreset(preset);
        // Saved even without an effect, so the next init applies it.
        Extras.getInstance().getEqPreferences().edit().putInt("PresetReverb", preset).apply();
    }
}
