/*
 * Drives FragmentEq on a Favourites screen and checks that its switch, band sliders, presets
 * spinner and four dials change the audio effects. These are the effects made when the player
 * first plays, and the test also checks that reopening the fragment restores every setting. play
 * makes the effects through the media session, and the equalizer's level range and presets are
 * then set by reflection. open adds the fragment through drawer item 2. The effect objects are
 * read from the equalizerCore classes' static fields, and the saved values from Extras'
 * preferences.
 */
package com.mellelio.india;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.mellelio.india.Croller.Croller;
import com.mellelio.india.equalizerCore.BassBoosts;
import com.mellelio.india.equalizerCore.Equalizers;
import com.mellelio.india.equalizerCore.Loud;
import com.mellelio.india.equalizerCore.Reverb;
import com.mellelio.india.equalizerCore.Virtualizers;
import com.mellelio.india.equalizerUtils.Extras;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.ui.ActivityFavourite;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class EqualizerTest extends AppTest {

    /**
     * Same order as the touches and the expected value arrays below.
     */
    private static final int[] DIALS = {R.id.bassboost, R.id.virtualizerboost, R.id.loudboost, R.id.reverb};

    private ActivityFavourite screen;
    private View eqScreen;

    @After
    public void spinnerAsRobolectricHasIt() {
        // Puts back Robolectric's default spinner behaviour for the other tests.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void equalizerSetsTheEffectsOfThePlayerAndKeepsTheSettings() {
        // A spinner tells its listener after layout, as on a device, not inside setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        play();
        Equalizer eq = ReflectionHelpers.getStaticField(Equalizers.class, "equalizer");
        eq.setParameter(new int[]{1}, new short[]{-1500, 1500});
        // Two presets, named as a device's Equalizer reads them when it is made.
        eq.setParameter(7, (short) 2);
        ReflectionHelpers.setField(eq, "mNumPresets", 2);
        ReflectionHelpers.setField(eq, "mPresetNames", new String[]{"Normal", "Rock"});
        BassBoost bass = ReflectionHelpers.getStaticField(BassBoosts.class, "bassBoost");
        Virtualizer virtualizer = ReflectionHelpers.getStaticField(Virtualizers.class, "virtualizer");
        LoudnessEnhancer loud = ReflectionHelpers.getStaticField(Loud.class, "loudnessEnhancer");
        PresetReverb reverb = ReflectionHelpers.getStaticField(Reverb.class, "presetReverb");
        AudioEffect[] effects = {eq, bass, virtualizer, loud, reverb};
        SharedPreferences saved = Extras.getInstance().getEqPreferences();
        screen = Robolectric.buildActivity(ActivityFavourite.class).setup().get();
        open();
        Spinner presets = eqScreen.findViewById(R.id.presets_spinner);
        // The two presets plus a trailing Custom entry.
        assertEquals(3, presets.getCount());
        assertEquals("Rock", presets.getItemAtPosition(1));
        assertEquals("Custom", presets.getItemAtPosition(2));

        // The effects start disabled, and the switch turns on all five together with the saved
        // switch flag.
        assertEnabled(effects, false);
        eqScreen.findViewById(R.id.switch_button).performClick();
        assertEnabled(effects, true);

        // Slider 2000 gives band level 500: the test expects level = progress - 1500.
        slide(1, 2000);
        idleFor(100);
        assertEquals(500, eq.getBandLevel((short) 1));
        assertEquals(500, saved.getInt("level1", 0));
        // Moving a slider by hand selects Custom.
        assertEquals(2, presets.getSelectedItemPosition());

        // The bands a device's Equalizer sets for "Rock" (the shadow's usePreset changes none).
        short[] rock = {300, -200, 0, 400, 600};
        int[] rockSliders = {1800, 1300, 1500, 1900, 2100};
        // The first pass selects Rock from Custom, then Custom again; the second selects Rock from
        // Custom once more and leaves it selected.
        for (int custom = 0; custom < 2; custom++) {
            for (short band = 0; band < 5; band++) {
                // Set again on each pass, because selecting Custom in the first pass writes the
                // saved levels back to the bands.
                eq.setBandLevel(band, rock[band]);
            }
            presets.setSelection(1);
            idleFor(100);
            assertEquals(1, eq.getCurrentPreset());
            assertArrayEquals(rockSliders, sliders());
            if (custom == 0) {
                // Custom gives the saved levels back to the bands, not only to the sliders.
                presets.setSelection(2);
                idleFor(100);
                // Band 1's saved 500 shows as 2000; the other bands, with no saved level, read 0
                // and show as 1500.
                assertArrayEquals(new int[]{1500, 2000, 1500, 1500, 1500}, sliders());
                assertEquals(500, eq.getBandLevel((short) 1));
            }
        }

        // Above, right of, left of, right of each centre: steps 10, 16, 4, 16 (reverb's dial is GONE).
        int[][] touches = {{0, -1}, {1, 0}, {-1, 0}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            Croller dial = eqScreen.findViewById(DIALS[i]);
            // Each touch lands 100 pixels from the dial's centre in the given direction.
            float x = dial.getWidth() / 2f + touches[i][0] * 100, y = dial.getHeight() / 2f + touches[i][1] * 100;
            touch(dial, MotionEvent.ACTION_DOWN, x, y);
            touch(dial, MotionEvent.ACTION_UP, x, y);
        }
        // Checked right after the touches and again after going back and reopening the fragment.
        for (int reopen = 0; reopen < 2; reopen++) {
            assertArrayEquals(new int[]{500, 800, 200, 4}, new int[]{bass.getRoundedStrength(),
                    virtualizer.getRoundedStrength(), (int) loud.getTargetGain(), reverb.getPreset()});
            // The test expects the loudness gain to be ten times the saved value: 200 against 20.
            assertArrayEquals(new int[]{500, 800, 20, 4}, new int[]{saved.getInt("BassBoost", 0),
                    saved.getInt("VirtualBoost", 0), saved.getInt("Loud", 0), saved.getInt("PresetReverb", 0)});
            screen.getOnBackPressedDispatcher().onBackPressed();
            idleFor(100);
            open();
        }
        for (int i = 0; i < 4; i++) {
            assertEquals(new int[]{10, 16, 4, 13}[i], ((Croller) eqScreen.findViewById(DIALS[i])).getProgress());
        }
        // Reopening selects Rock again and shows its levels on the sliders.
        assertEquals(1, ((Spinner) eqScreen.findViewById(R.id.presets_spinner)).getSelectedItemPosition());
        assertArrayEquals(rockSliders, sliders());
        CompoundButton onOff = eqScreen.findViewById(R.id.switch_button);
        assertEquals(true, onOff.isChecked());
        // Turning the switch off disables all five effects and clears the saved flag.
        onOff.performClick();
        assertEnabled(effects, false);
    }

    /** Plays a station through the session, so the player makes its effects. */
    private void play() {
        String id = "__FM_BY_LANGUAGE__/Hindi|Hindi One";
        MediaMetadataCompat station = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, "")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, "Hindi One").build();
        // The queue gets the stream URL before play, since the player reads it from the queue.
        MusicLibrary.addPlayingQueueMediaItems(id, station, "http://127.0.0.1/hindi1");
        MediaControllerCompat controller = new MediaControllerCompat(service, service.getSessionToken());
        controller.addQueueItem(station.getDescription());
        idleFor(10);
        // Played through the session's transport controls, as a client would; the wait lets the
        // player be made and its effects set up.
        controller.getTransportControls().play();
        idleFor(300);
    }

    private void open() {
        ((ListView) screen.findViewById(R.id.drawer_list)).performItemClick(null, 2, 2);
        idleFor(100);
        eqScreen = screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static void assertEnabled(AudioEffect[] effects, boolean enabled) {
        for (AudioEffect effect : effects) {
            assertEquals(enabled, effect.getEnabled());
        }
        assertEquals(enabled, Extras.getInstance().getEqSwitch());
    }

    /** FragmentEq gives band i's slider the id i. */
    private int[] sliders() {
        int[] progress = new int[5];
        for (int band = 0; band < 5; band++) {
            progress[band] = ((SeekBar) eqScreen.findViewById(band)).getProgress();
        }
        return progress;
    }

    private void slide(int band, int progress) {
        SeekBar bar = eqScreen.findViewById(band);
        // The y coordinate is measured up from the bottom: for example progress 0 touches at
        // height minus paddingLeft, and progress equal to max touches one track length higher.
        float track = bar.getHeight() - bar.getPaddingLeft() - bar.getPaddingRight();
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() - bar.getPaddingLeft() - track * progress / bar.getMax());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time 0 and no meta state; recycle returns the event to MotionEvent's
        // pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
