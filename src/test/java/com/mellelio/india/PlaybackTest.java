/*
 * Robolectric tests for the full-screen player, the sleep timer and the MusicService session. The
 * helpers wait for MusicLibrary to load the catalogue and then open the controller c on the
 * service's session token. To queue a language they send CLEAR_ALL and add each station both to
 * the session queue and to MusicLibrary's playing queue. The tests then drive transport controls
 * or taps and read back the playback state, the session metadata, notification 994, the alarm
 * manager, the "sleepTime" preference and the favourites table. Robolectric only records the
 * service intents the UI starts, so deliverStarted passes each one to onStartCommand by hand.
 */
package com.mellelio.india;

import static android.support.v4.media.session.PlaybackStateCompat.STATE_BUFFERING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_ERROR;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING;
import static android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mellelio.india.Croller.Croller;
import com.mellelio.india.database.SQLiteHelper;
import com.mellelio.india.host.Host;
import com.mellelio.india.service.AlarmReceiver;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.ui.ActivityFullscreen;
import com.mellelio.india.utils.Constants;
import com.mellelio.india.utils.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The full-screen player, the sleep timer and the playback service. */
public class PlaybackTest extends AppTest {

    /**
     * A language's stations live under ROOT + "/" + language, for example ROOT + "/Hindi".
     */
    private static final String ROOT = MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by load(), or directly in the car-mode test. state(), title() and enqueue() dereference
     * it, so one of these must run first.
     */
    private MediaControllerCompat c;

    /** The catalogue as the screens have it: one language's stations (MusicLibrary.getMediaItems()). */
    private List<MediaItem> load(String language) {
        // A one-element array, because the lambda may only capture effectively final locals. The
        // callback stores whether loading succeeded, and idleUntil polls it.
        boolean[] ready = new boolean[1];
        MusicLibrary.getMediaItems(ROOT, service, ok -> ready[0] = ok);
        idleUntil(() -> ready[0]);
        // Marks the landing screen as current, as it is when the screens queue stations.
        Constants.currentScreen = Constants.CurrentScreen.HOME;
        c = new MediaControllerCompat(app, service.getSessionToken());
        // Reads that language's stations from the loaded catalogue. For "Hindi" this is Hindi One,
        // Two and Three.
        return MusicLibrary.getChildren(ROOT + "/" + language);
    }

    private void enqueue(List<MediaItem> items) {
        for (MediaItem item : items) {
            String id = item.getMediaId();
            // Each station goes into the session queue and MusicLibrary's playing queue one after
            // the other, so both are filled in the same order.
            c.addQueueItem(item.getDescription());
            MusicLibrary.addPlayingQueueMediaItems(id, MusicLibrary.getMetadata(id), MusicLibrary.getStreamingUrl(id));
        }
        // addQueueItem reaches the session through posted messages; idling lets them arrive before
        // callers read getQueue().
        idle();
    }

    /** Queues a language as the screens' prepareQueue does. */
    private List<MediaItem> queue(String language) {
        List<MediaItem> items = load(language);
        c.getTransportControls().sendCustomAction("CLEAR_ALL", null);
        enqueue(items);
        return items;
    }

    private void playFrom(String mediaId, int position) {
        Bundle extras = new Bundle();
        // The "position" extra is the queue index the screens send alongside the media id.
        extras.putInt("position", position);
        c.getTransportControls().playFromMediaId(mediaId, extras);
        idleFor(300);
    }

    private static void idle() {
        // Runs the main-looper tasks due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int state() {
        return c.getPlaybackState().getState();
    }

    private String title() {
        return c.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private static String text(ActivityFullscreen a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(ActivityFullscreen a, int id) {
        a.findViewById(id).performClick();
        idleFor(300);
    }

    private ActivityFullscreen fullscreen() {
        ActivityFullscreen a = Robolectric.buildActivity(ActivityFullscreen.class).setup().get();
        idle();
        return a;
    }

    private String favouriteLogo(String name) {
        // Try-with-resources closes the cursor, then the database, then the helper.
        try (SQLiteHelper helper = new SQLiteHelper(app); SQLiteDatabase db = helper.getReadableDatabase();
             Cursor cursor = db.rawQuery("SELECT fm_logo FROM favoriteFmRadioIndiaHd WHERE fm_name = ?", new String[]{name})) {
            // "none" means no row for that name. It is kept apart from a stored empty logo, which
            // the Tamil Two case records as "".
            return cursor.moveToFirst() ? cursor.getString(0) : "none";
        }
    }

    private Notification posted() {
        // Returns null once the service cancels the notification, as checked after stop.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(994);
    }

    private static String titleOf(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private int sleepTime() {
        // The -1 default shows the key was never written. Reset, stop and exit all leave 0, not an
        // absent key.
        return PrefStore.with(app).getIntegerData("sleepTime", -1);
    }

    /** Hands the last started service intent to MusicService, as Android would. */
    private String deliverStarted() {
        // Precondition: started services were cleared just before, so the next recorded intent is
        // the one just triggered. With none recorded, the intent is null.
        Intent intent = shadowOf(app).getNextStartedService();
        service.onStartCommand(intent, 0, 1);
        idleFor(300);
        // Returns the action, for example "SET_ALARM", so callers can check which command the UI
        // sent.
        return intent.getAction();
    }

    @Test
    public void fullScreenPlayerShowsStationPlaysSkipsAndTogglesFavourite() {
        List<MediaItem> hindi = queue("Hindi");
        playFrom(hindi.get(0).getMediaId(), 0);
        ActivityFullscreen a = fullscreen();
        assertEquals("Hindi One", text(a, R.id.tv_fmName));
        assertEquals("Hindi", text(a, R.id.tv_language));
        // Glide's view tag holds the request, and its model names the bundled ic_default drawable.
        assertTrue(String.valueOf(a.findViewById(R.id.img_fm_icon).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
                .contains("model=android.resource://com.mellelio.india/drawable/ic_default"));

        assertEquals(View.VISIBLE, a.findViewById(R.id.img_playPause).getVisibility());
        click(a, R.id.img_playPause);
        assertEquals(STATE_PAUSED, state());
        click(a, R.id.img_playPause);
        assertEquals(STATE_PLAYING, state());

        // Previous from the first station wraps to the last (Hindi One to Hindi Three), and next
        // from the last wraps back to Hindi One.
        click(a, R.id.img_skipToPrevious);
        assertEquals("Hindi Three", text(a, R.id.tv_fmName));
        click(a, R.id.img_skipToNext);
        assertEquals("Hindi One", text(a, R.id.tv_fmName));
        assertEquals(STATE_PLAYING, state());

        click(a, R.id.img_favourite);
        // A bundled-drawable logo is stored as a file name, here "ic_default.jpg". The second
        // click deletes the row again.
        assertEquals("ic_default.jpg", favouriteLogo("Hindi One"));
        click(a, R.id.img_favourite);
        assertEquals("none", favouriteLogo("Hindi One"));

        // A stream that fails while buffering gives the play button back.
        c.getTransportControls().skipToNext();
        idle();
        // While buffering Hindi Two the play button is hidden. The error raised through the shadow
        // player must bring it back.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.img_playPause).getVisibility());
        shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertEquals(STATE_ERROR, state());
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_playPause).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        // Play after the error starts the same station again rather than moving on.
        click(a, R.id.img_playPause);
        assertEquals(STATE_PLAYING, state());
        assertEquals("Hindi Two", text(a, R.id.tv_fmName));
    }

    /** The heart keeps a logo that is not a bundled drawable as it is. */
    @Test
    public void heartStoresHttpAndMissingLogosAsTheyAre() {
        // Hindi Two is the queue's second item, and its logo is an http URL.
        playFrom(queue("Hindi").get(1).getMediaId(), 1);
        ActivityFullscreen a = fullscreen();
        click(a, R.id.img_favourite);
        assertEquals("http://127.0.0.1/logo.png", favouriteLogo("Hindi Two"));
        click(a, R.id.img_favourite);
        assertEquals("none", favouriteLogo("Hindi Two"));

        // Queueing Tamil replaces the Hindi queue through CLEAR_ALL, and the screen already open
        // follows the new station.
        playFrom(queue("Tamil").get(1).getMediaId(), 1);
        assertEquals("Tamil Two", text(a, R.id.tv_fmName));
        click(a, R.id.img_favourite);
        // Tamil Two's empty logo is stored as "" and not replaced by a default name.
        assertEquals("", favouriteLogo("Tamil Two"));
        click(a, R.id.img_favourite);
        assertEquals("none", favouriteLogo("Tamil Two"));
    }

    private static Dialog openTimer(ActivityFullscreen a) {
        click(a, R.id.img_sleep);
        // The dialog opened by the sleep image is the newest one Robolectric has seen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** A touch on the laid-out dial, as the user's finger gives it. */
    private static Croller touch(Dialog dialog, float xOfWidth, float y) {
        Croller croller = dialog.findViewById(R.id.croller);
        // Scales across the dial's laid-out width: 0 is the first pixel and 1 is the last.
        float x = xOfWidth * (croller.getWidth() - 1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down then an up at the same point is a tap. A negative y means the vertical
            // centre, so callers can tap either edge at mid height.
            croller.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y < 0 ? croller.getHeight() / 2f : y, 0));
        }
        return croller;
    }

    private void set(Dialog dialog, int minutes) {
        // Cleared so that deliverStarted picks up the intent from this button click.
        shadowOf(app).clearStartedServices();
        // The alarm is taken at "now + minutes", so the trigger time is bounded by clocks read
        // either side of the click. For 30 minutes it must fall between before + 1,800,000 ms and
        // after + 1,800,000 ms.
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.but_setSleepTime).performClick();
        long after = System.currentTimeMillis();
        assertEquals("SET_ALARM", deliverStarted());
        long at = alarms().peekNextScheduledAlarm().triggerAtTime;
        assertTrue(at >= before + minutes * 60000L && at <= after + minutes * 60000L);
        // The preference holds the timer in milliseconds: 30 minutes becomes 1,800,000.
        assertEquals(minutes * 60000, sleepTime());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sleepTimerSetsRemembersResetsAndStopsPlayback() {
        playFrom(queue("Hindi").get(0).getMediaId(), 0);
        ActivityFullscreen a = fullscreen();
        Dialog dialog = openTimer(a);
        // A tap near the top centre of the dial selects 30.
        assertEquals(30, touch(dialog, 0.5f, 5).getProgress());
        set(dialog, 30);

        dialog = openTimer(a);
        // Reopening shows the saved 30 on the dial and in its label.
        assertEquals(30, ((Croller) dialog.findViewById(R.id.croller)).getProgress());
        assertEquals("30", ((TextView) dialog.findViewById(R.id.tv_sleepValue)).getText().toString());
        // Cancel only closes the dialog. No service command is sent and the alarm stays scheduled.
        shadowOf(app).clearStartedServices();
        dialog.findViewById(R.id.but_cancelSleepTime).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(alarms().peekNextScheduledAlarm());

        dialog = openTimer(a);
        dialog.findViewById(R.id.but_reset).performClick();
        // Reset sends RESET_ALARM, which removes the alarm and writes 0 minutes.
        assertEquals("RESET_ALARM", deliverStarted());
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, sleepTime());
        assertFalse(dialog.isShowing());

        dialog = openTimer(a);
        assertEquals(0, ((Croller) dialog.findViewById(R.id.croller)).getProgress());
        // From 0, a tap at the left edge gives 12 and one at the right edge gives 48.
        assertEquals(12, touch(dialog, 0, -1).getProgress());
        assertEquals(48, touch(dialog, 1, -1).getProgress());
        set(dialog, 48);
        // Setting the timer does not interrupt playback.
        assertEquals(STATE_PLAYING, state());

        // Fires the alarm by hand: the PendingIntent's saved intent goes to AlarmReceiver, which
        // starts the service with STOP.
        PendingIntent operation = alarms().peekNextScheduledAlarm().operation;
        shadowOf(app).clearStartedServices();
        new AlarmReceiver().onReceive(app, shadowOf(operation).getSavedIntent());
        assertEquals("STOP", deliverStarted());
        assertEquals(STATE_STOPPED, state());
        assertEquals(0, sleepTime());
        // Stopping from the alarm also closes the full-screen player and clears the stored time.
        assertTrue(a.isFinishing());
    }

    @Test
    public void serviceControlsPlaybackWithNotificationAndExit() throws Exception {
        List<MediaItem> hindi = queue("Hindi");
        MediaControllerCompat.TransportControls controls = c.getTransportControls();
        Bundle extras = new Bundle();
        extras.putInt("position", 1);
        // The position extra 1 picks Hindi Two, the queue's second item.
        controls.playFromMediaId(hindi.get(1).getMediaId(), extras);
        idle();
        // Straight after the command the player is still buffering. The later idle lets it start.
        assertEquals(STATE_BUFFERING, state());
        idleFor(300);
        assertEquals(STATE_PLAYING, state());
        assertEquals("Hindi Two", title());
        // While playing, the service runs in the foreground with a notification titled with the
        // station.
        assertEquals("Hindi Two", titleOf(shadowOf(service).getLastForegroundNotification()));
        assertEquals("Hindi Two", titleOf(posted()));

        controls.pause();
        idle();
        assertEquals(STATE_PAUSED, state());
        // Pausing takes the service out of the foreground but keeps the notification. Its first
        // action turns from Pause to Play.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals("Play", posted().actions[0].title.toString());
        controls.play();
        idle();
        assertEquals(STATE_PLAYING, state());
        assertEquals("Pause", posted().actions[0].title.toString());

        String[] titles = new String[4];
        // Starting from Hindi Two, the steps go to Three, wrap to One, wrap back to Three, then
        // return to Two.
        Runnable[] steps = {controls::skipToNext, controls::skipToNext, controls::skipToPrevious, controls::skipToPrevious};
        for (int i = 0; i < steps.length; i++) {
            steps[i].run();
            idleFor(300);
            titles[i] = title();
        }
        assertEquals(Arrays.asList("Hindi Three", "Hindi One", "Hindi Three", "Hindi Two"), Arrays.asList(titles));

        // Each row holds the query and the title expected to play.
        for (String[] search : new String[][]{{"Three", "Hindi Three"}, {"Hindi", "Hindi One"}, {"two", "Hindi One"}}) {
            controls.playFromSearch(search[0], new Bundle());
            idleFor(300);
            assertEquals(search[1], title());
            assertEquals(STATE_PLAYING, state());
        }

        controls.stop();
        idle();
        assertEquals(STATE_STOPPED, state());
        // Stopping cancels the notification and the service stops itself.
        assertNull(posted());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Play after stop starts again from the current queue.
        controls.play();
        idleFor(300);
        assertEquals(STATE_PLAYING, state());
        // SET_ALARM takes an absolute trigger time in its "TIME" extra, here 1,000,000 ms.
        service.onStartCommand(new Intent("SET_ALARM").putExtra("TIME", 1_000_000L), 0, 1);
        assertEquals(1_000_000L, alarms().peekNextScheduledAlarm().triggerAtTime);
        // Seeds a timer value so the check that exit clears it means something.
        PrefStore.with(app).setIntegerData("sleepTime", 60000);
        // The foreground notification's second action is a service PendingIntent. Sending it
        // records a started service for deliverStarted.
        PendingIntent exit = shadowOf(service).getLastForegroundNotification().actions[1].actionIntent;
        assertTrue(shadowOf(exit).isServiceIntent());
        shadowOf(app).clearStartedServices();
        exit.send(0);
        assertEquals("EXIT", deliverStarted());
        assertEquals(STATE_STOPPED, state());
        // Exit stops playback, cancels the pending alarm and writes 0 minutes.
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, sleepTime());
    }

    @Test
    public void playFromMediaIdPositionsCustomActionAndStreamError() {
        List<MediaItem> hindi = queue("Hindi");
        // The queue has indices 0 to 2. Position 3 with the third item's id plays Hindi One.
        playFrom(hindi.get(2).getMediaId(), 3);
        assertEquals("Hindi One", title());
        // Position 5 with the second item's id plays Hindi Two. The queue keeps 3 items, so
        // playing adds nothing to it.
        playFrom(hindi.get(1).getMediaId(), 5);
        assertEquals(3, c.getQueue().size());
        assertEquals("Hindi Two", title());
        assertEquals(STATE_PLAYING, state());

        c.getTransportControls().sendCustomAction("CLEAR_ALL", null);
        idle();
        assertEquals(0, c.getQueue().size());
        // With an empty queue, prepare and skips leave the last metadata, Hindi Two, in place.
        c.getTransportControls().prepare();
        c.getTransportControls().skipToNext();
        c.getTransportControls().skipToPrevious();
        idleFor(300);
        assertEquals("Hindi Two", title());

        enqueue(hindi);
        assertEquals(3, c.getQueue().size());
        // Makes the shadow player throw IOException for Hindi Three's stream URL. The play fails
        // into STATE_ERROR, and the notification offers Play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(MusicLibrary.getStreamingUrl(hindi.get(2).getMediaId())),
                new IOException());
        playFrom(hindi.get(2).getMediaId(), 2);
        assertEquals(STATE_ERROR, state());
        assertEquals("Play", posted().actions[0].title.toString());
    }

    @Test
    public void removingTheLastQueueItemLeavesNothingToPlay() {
        List<MediaItem> hindi = queue("Hindi");
        playFrom(hindi.get(2).getMediaId(), 2);
        // Stops first, then removes every queue item through the session.
        c.getTransportControls().stop();
        for (MediaItem item : hindi) {
            c.removeQueueItem(item.getDescription());
        }
        idle();
        assertEquals(0, c.getQueue().size());
        c.getTransportControls().play();
        idleFor(300);
        // Play with nothing queued stays STOPPED.
        assertEquals(STATE_STOPPED, state());

        // One Tamil station is added to the emptied queue. Previous on a one-item queue lands on
        // that item and plays it.
        enqueue(MusicLibrary.getChildren(ROOT + "/Tamil").subList(0, 1));
        c.getTransportControls().skipToPrevious();
        idleFor(300);
        assertEquals("Tamil One", title());
        assertEquals(STATE_PLAYING, state());
    }

    @Test
    public void carModeRootIsTheLanguageListAndTheQueueIsBuiltFromTheCatalogue() {
        // Car mode is set before the service is bound again, so the new service starts under it.
        // Binding leaves currentScreen at HOME.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_CAR);
        service = Host.bindMusicService();
        assertEquals(Constants.CurrentScreen.HOME, Constants.currentScreen);
        MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idle();
        // In car mode the browser root is the by-language id itself.
        assertEquals(ROOT, browser.getRoot());

        List<String> languages = new ArrayList<>();
        List<MediaItem> tamil = new ArrayList<>();
        // The root's children are the languages, collected by title in catalogue order.
        browser.subscribe(ROOT, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaItem> children) {
                for (MediaItem item : children) {
                    languages.add(item.getDescription().getTitle().toString());
                }
            }
        });
        idleUntil(() -> !languages.isEmpty());
        assertEquals(Arrays.asList("Hindi", "Tamil", "Marathi"), languages);
        browser.subscribe(ROOT + "/Tamil", new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaItem> children) {
                tamil.addAll(children);
            }
        });
        idleUntil(() -> !tamil.isEmpty());
        c = new MediaControllerCompat(app, browser.getSessionToken());
        assertEquals(2, c.getQueue().size());
        assertEquals("Tamil Two", c.getQueue().get(1).getDescription().getTitle().toString());

        // Plays Tamil Two with position 0, and Tamil Two is what plays.
        playFrom(tamil.get(1).getMediaId(), 0);
        assertEquals("Tamil Two", title());
        assertEquals(STATE_PLAYING, state());

        // Adds a Tamil favourite straight through the service's database helper, before browsing
        // favourites.
        service.getSqLiteHelper().addFavoriteFm("Tamil One", "", "http://127.0.0.1/t1", "Tamil", 1);
        List<String> favourites = new ArrayList<>();
        browser.subscribe(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaItem> children) {
                favourites.add(children.get(0).getMediaId());
            }
        });
        idleUntil(() -> !favourites.isEmpty());
        // Favourites are grouped by language, so the first child is the favourites root plus
        // "/Tamil".
        assertEquals(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + "/Tamil", favourites.get(0));
    }
}
