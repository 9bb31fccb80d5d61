package com.mellelio.india.equalizerCore;

import android.media.audiofx.LoudnessEnhancer;

import com.mellelio.india.equalizerUtils.Extras;

/**
 * Holds the LoudnessEnhancer on the player's audio session. The gain is saved as "Loud" on the
 * dial's 0..100 scale, even while no effect exists yet; the effect gets ten times that in
 * millibels (100 gives 1000 mB, 10 dB).
 */
public class Loud {
    private static LoudnessEnhancer loudnessEnhancer;

    public static void init(int audioSessionId) {
        // An enhancer on an earlier session is released before the new one is made.
        if (loudnessEnhancer != null)
            loudnessEnhancer.release();
        loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
        loudnessEnhancer.setEnabled(Extras.getInstance().getEqSwitch());
        // The saved 0..100 value times 10 gives millibels: 50 gives 500 mB.
        loudnessEnhancer.setTargetGain(Extras.getInstance().getEqPreferences().getInt("Loud", 0) * 10);
    }

    public static void setEnabled(boolean enabled) {
        if (loudnessEnhancer != null)
            loudnessEnhancer.setEnabled(enabled);
    }

    public static void setLoudnessEnhancerGain(int gain) {
        if (loudnessEnhancer != null)
            loudnessEnhancer.setTargetGain(gain * 10);
        // Saved on the 0..100 scale, not in millibels, since init multiplies it again.
        Extras.getInstance().getEqPreferences().edit().putInt("Loud", gain).apply();
    }
}
