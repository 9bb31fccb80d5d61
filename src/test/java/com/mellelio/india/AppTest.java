package com.mellelio.india;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.mellelio.india.host.Host;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.utils.Constants;
import com.mellelio.india.utils.PrefStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: the app's static state as a fresh process has it, and the host's part
 * (MusicService bound as Android binds it, the device's streams) done before each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected MusicService service;

    @Before
    public void startHost() {
        // Drops the PrefStore singleton, so each test starts from fresh preferences, not ones left
        // by an earlier test in the same JVM.
        ReflectionHelpers.setStaticField(PrefStore.class, "instance", null);
        // These lists and screen fields are static, so they would otherwise carry over between
        // tests.
        MusicLibrary.clearHome();
        MusicLibrary.clearFavourite();
        MusicLibrary.clearPlayingQueues();
        Constants.currentScreen = Constants.CurrentScreen.NONE;
        Constants.setPlayingParentMediaId(null);
        service = Host.bindMusicService();
        Host.provideStreams();
    }

    /** Runs the main looper until the condition holds; downloads run on OkHttp's threads. */
    public static void idleUntil(BooleanSupplier condition) {
        // 500 rounds with a 10 ms sleep each give roughly five seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives OkHttp's threads time to post their results to the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** The service's MediaPlayer, which MusicPlayerAdapter makes on the first play. */
    protected MediaPlayer player() {
        // Reads private fields by name, so renaming mPlayback or mMediaPlayer breaks this. The
        // result is null before the first play.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "mPlayback"), "mMediaPlayer");
    }

    public static void idleFor(long millis) {
        // Moves the main looper's clock forward and runs the posts that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
