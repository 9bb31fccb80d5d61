/*
 * Tests the station catalogue's load path: the splash screen waiting for it, the version check
 * against the served storage, errors reaching a toast and a browsing client, and the shape of
 * media ids. Requests are counted on the storage server from Host. Some tests swap its dispatcher
 * to delay or fail responses, and restore the default dispatcher in a finally block. load calls
 * MusicLibrary.getMediaItems as the service does, then pumps the main looper until the callback
 * has fired.
 */
package com.mellelio.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;

import com.mellelio.india.host.Host;
import com.mellelio.india.host.StorageStandIn;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.ui.ActivityLandingScreen;
import com.mellelio.india.ui.ActivitySplashScreen;
import com.mellelio.india.utils.Constants;
import com.mellelio.india.utils.PrefStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class CatalogueTest extends AppTest {

    /**
     * Root of the language catalogue; language folders sit under it as ROOT/Language.
     */
    private static final String ROOT = MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE;

    private static int requests() {
        return Host.storage().getRequestCount();
    }

    /** Runs the version check as MusicService.onLoadChildren does; returns what the callback got. */
    private boolean load() {
        // A one-element array lets the lambda store the result; null means the callback has not
        // run yet.
        Boolean[] ready = new Boolean[1];
        MusicLibrary.getMediaItems(ROOT, service, success -> ready[0] = success);
        idleUntil(() -> ready[0] != null);
        return ready[0];
    }

    /**
     * Also checks that each item is either browsable (a folder) or playable (a station), as the
     * flag says.
     */
    private static List<String> ids(List<MediaItem> items, boolean browsable) {
        List<String> ids = new ArrayList<>();
        for (MediaItem item : items) {
            assertEquals(browsable, item.isBrowsable());
            assertEquals(!browsable, item.isPlayable());
            ids.add(item.getMediaId());
        }
        return ids;
    }

    private static String stationId(String language, int n) {
        String url = "http://127.0.0.1/stream/" + language.toLowerCase() + n + ".mp3";
        return ROOT + "/" + language + "|" + (url + language).hashCode();
    }

    private Intent startSplash() {
        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // Right after setup nothing has been started; the landing screen opens only once the
        // languages are loaded.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        assertEquals(ActivityLandingScreen.class.getName(), next[0].getComponent().getClassName());
        assertEquals(Arrays.asList(ROOT + "/Hindi", ROOT + "/Tamil", ROOT + "/Marathi"),
                ids(MusicLibrary.getChildren(ROOT), true));
        return next[0];
    }

    @Test
    public void splashOpensLandingOnceLanguagesLoaded() {
        int before = requests();
        startSplash();
        // Two requests: the version file and then the station list.
        assertEquals(before + 2, requests());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void splashLeftBeforeTheCatalogueLoadsLoadsItOnReturn() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // Every response is held back until the latch opens, so the catalogue cannot arrive while
        // the splash screen is in front.
        Host.storage().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                left.await();
                return new StorageStandIn().dispatch(request);
            }
        });
        try {
            ActivityController<ActivitySplashScreen> c = Robolectric.buildActivity(ActivitySplashScreen.class).setup();
            // The splash screen is left first and only then are responses released; the test
            // passes if the landing screen still starts after the screen comes back.
            c.pause().stop();
            left.countDown();
            c.restart().start().resume();
            idleUntil(() -> shadowOf(c.get()).getNextStartedActivity() != null);
        } finally {
            Host.storage().setDispatcher(new StorageStandIn());
        }
    }

    /** A version request that fails reaches the catalogue's caller and the browsing client. */
    @Test
    public void failedVersionRequestIsReportedToTheClient() {
        // The dispatcher alternates an HTTP 500 and a dropped connection, so the two loads meet
        // both kinds of failure.
        MockResponse[] failures = {new MockResponse().setResponseCode(500),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)};
        Host.storage().setDispatcher(new Dispatcher() {
            private int next;

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return failures[next++ % 2];
            }
        });
        try {
            assertEquals(false, load());
            assertEquals("Version Failed", ShadowToast.getTextOfLatestToast());
            // A second failure reports false again, so a failed load does not leave a catalogue
            // behind.
            assertEquals(false, load());

            // The client subscribes as if from the home screen, and the failed version request
            // must reach it as onError for the root.
            Constants.currentScreen = Constants.CurrentScreen.HOME;
            MediaBrowserCompat browser = new MediaBrowserCompat(RuntimeEnvironment.getApplication(),
                    new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                    new MediaBrowserCompat.ConnectionCallback(), null);
            browser.connect();
            String[] failed = new String[1];
            idleUntil(browser::isConnected);
            browser.subscribe(ROOT, new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onError(String parentId) {
                    failed[0] = parentId;
                }
            });
            idleUntil(() -> failed[0] != null);
            assertEquals(ROOT, failed[0]);
        } finally {
            Host.storage().setDispatcher(new StorageStandIn());
        }
    }

    @Test
    public void withoutNetworkUserIsToldAndCatalogueStillLoads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is how the app sees a missing connection; the catalogue still loads
        // from the served storage.
        shadowOf(cm).setActiveNetworkInfo(null);
        startSplash();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheckDownloadsOnlyWhenNeeded() {
        PrefStore prefs = service.getPrefStore();
        int count = requests();
        assertTrue(load());
        // count += 2 inside the assertion both checks and advances the running total.
        assertEquals("changed version: version + list", count += 2, requests());
        assertEquals(1, prefs.getIntegerData(PrefStore.JSON_VERSION, 0));
        // The downloaded list of nine stations is saved along with the version.
        assertEquals(9, prefs.readObject().size());

        assertTrue(load());
        assertEquals("catalogue in memory: no request", count, requests());

        MusicLibrary.clearHome();
        // Keeps saved stations 3 and 4 only; both are Tamil, so the reload is shown to come from
        // the saved copy and not from a download.
        prefs.saveObject(prefs.readObject().subList(3, 5));
        assertTrue(load());
        assertEquals("same version: version only", count += 1, requests());
        assertEquals(Arrays.asList(ROOT + "/Tamil"), ids(MusicLibrary.getChildren(ROOT), true));

        MusicLibrary.clearHome();
        // With no saved snapshot, an unchanged version still has to download the list.
        prefs.setStringData(PrefStore.DATA_SNAPSHOT, null);
        assertTrue(load());
        assertEquals("same version, nothing saved: list again", count += 2, requests());
        assertEquals(3, MusicLibrary.getChildren(ROOT).size());

        MusicLibrary.clearHome();
        // Version 0 forces a new version, whose list request gets a 404: the load fails after both
        // requests.
        prefs.setIntegerData(PrefStore.JSON_VERSION, 0);
        Host.storage().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return request.getPath().contains("fmRadioIndia.json")
                        ? new MockResponse().setResponseCode(404) : new StorageStandIn().dispatch(request);
            }
        });
        try {
            assertEquals(false, load());
            assertEquals(count + 2, requests());
        } finally {
            Host.storage().setDispatcher(new StorageStandIn());
        }
    }

    @Test
    public void mediaIdsFollowTheHierarchy() {
        assertTrue(load());
        List<String> hindi = Arrays.asList(stationId("Hindi", 1), stationId("Hindi", 2), stationId("Hindi", 3));
        assertEquals(hindi, ids(MusicLibrary.getChildren(ROOT + "/Hindi"), false));
        // A station's own id used as a parent gives the stations of its language, the same as the
        // language folder.
        assertEquals(hindi, ids(MusicLibrary.getChildren(hindi.get(1)), false));
        assertEquals(4, MusicLibrary.getChildren(ROOT + "/Marathi").size());
        MediaMetadataCompat one = MusicLibrary.getMetadata(hindi.get(0));
        assertEquals("Hindi One", one.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Hindi", one.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
        assertEquals("http://127.0.0.1/stream/hindi1.mp3", MusicLibrary.getStreamingUrl(hindi.get(0)));
        // The three expectations cover ic_default turned into a resource URI, a full URL kept as
        // it is, and an empty icon staying empty.
        assertEquals("android.resource://com.mellelio.india/drawable/ic_default", icon(hindi.get(0)));
        assertEquals("http://127.0.0.1/logo.png", icon(hindi.get(1)));
        assertEquals("", icon(stationId("Tamil", 2)));

        assertTrue(MusicLibrary.getChildren("unknown").isEmpty());
        assertTrue(MusicLibrary.getChildren(ROOT + "/Klingon").isEmpty());

        // createMediaID joins the categories with '/' and adds the leaf after '|'; a category that
        // holds either character is rejected.
        assertEquals(ROOT + "/Hindi|7", createMediaID("7", ROOT, "Hindi"));
        for (String bad : new String[]{"Hin/di", "Hin|di"}) {
            try {
                createMediaID("7", ROOT, bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    private static String icon(String mediaId) {
        return MusicLibrary.getMetadata(mediaId).getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
    }

    /**
     * The method is private and static, so it is called by reflection, with the varargs passed as
     * one String[].
     */
    private static String createMediaID(String leaf, String... categories) {
        return ReflectionHelpers.callStaticMethod(MusicLibrary.class, "createMediaID",
                ClassParameter.from(String.class, leaf), ClassParameter.from(String[].class, categories));
    }
}
