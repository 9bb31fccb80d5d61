package com.mellelio.india.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import androidx.media.MediaBrowserServiceCompat;

import com.mellelio.india.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;

/**
 * The host's part (test side) for the start and the tests: what Android itself and the outside
 * world do on a device and Robolectric does not. The media session service is
 * MediaSessionServiceStandIn (shadows, always on).
 */
public final class Host {

    private static final int A_DAY = 24 * 60 * 60 * 1000;

    private static MockWebServer storage;

    private Host() {
    }

    /**
     * Creates MusicService and lets a bindService for it reach its browser binder, as the system
     * does. Call it before a screen starts its MediaBrowserHelper; idle the main looper after.
     */
    public static MusicService bindMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        // Created here: bindService only hands over this binder, where on a device it creates the
        // service.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /**
     * The device's part of playing a stream: every data source is a day long and prepared 100 ms
     * after prepareAsync (idleFor it). Nothing is fetched. Robolectric resets this after each test.
     */
    public static void provideStreams() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(A_DAY, 100));
    }

    /**
     * The storage stand-in (StorageStandIn) on 127.0.0.1 at a free port, started on first use and
     * kept for the whole run; its request count tells what was downloaded.
     */
    public static synchronized MockWebServer storage() {
        if (storage == null) {
            storage = new MockWebServer();
            storage.setDispatcher(new StorageStandIn());
            try {
                storage.start(InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return storage;
    }
}
