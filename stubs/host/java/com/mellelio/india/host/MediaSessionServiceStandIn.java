package com.mellelio.india.host;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (test side) for Android's media session service, the system service that on a device
 * routes a MediaController's calls to its MediaSession and the session's state back to the
 * controllers. Robolectric 4.18.1 hands a MediaSession an inert ISession, so transport controls,
 * custom actions, queue commands and metadata never cross. These shadows, registered for every run
 * in robolectric.properties, do that routing inside the test process. Everything still arrives
 * through the session's and the controllers' Handlers: idle the main looper.
 */
public class MediaSessionServiceStandIn {

    /** MediaSessionManager.createSession (API 29+) returns a live session record. */
    @Implements(MediaSessionManager.class)
    public static class SessionManager extends ShadowMediaSessionManager {
        @Implementation
        protected ISession createSession(MediaSession.CallbackStub cbStub, String tag, Bundle sessionInfo) {
            return new Record(cbStub, tag, sessionInfo).session;
        }
    }

    /** Replaces ShadowMediaController, so the real MediaController talks to the record's binder. */
    @Implements(MediaController.class)
    public static class Controller {
    }

    private interface Calls { Object call(String name, Object[] args) throws Exception; }

    private interface Tell { void to(ISessionControllerCallback callback) throws RemoteException; }

    /** One session as the system service keeps it: what the session set, and its controllers. */
    private static class Record {
        final MediaSession.CallbackStub cbStub;
        final String tag;
        final Bundle sessionInfo;
        final List<ISessionControllerCallback> callbacks = new CopyOnWriteArrayList<>();
        long flags;
        int ratingType;
        MediaMetadata metadata;
        PlaybackState state;
        Bundle extras;
        List<MediaSession.QueueItem> queue;
        CharSequence queueTitle;
        PendingIntent launchIntent;
        final ISession session = proxy(ISession.class, this::onSession);
        final ISessionController controller = proxy(ISessionController.class, this::onController);

        Record(MediaSession.CallbackStub cbStub, String tag, Bundle sessionInfo) {
            this.cbStub = cbStub;
            this.tag = tag;
            this.sessionInfo = sessionInfo;
        }

        private void tell(Tell tell) throws RemoteException {
            for (ISessionControllerCallback callback : callbacks) {
                tell.to(callback);
            }
        }

        /** The session's side: it sets its state, the controllers hear of it. */
        private Object onSession(String name, Object[] a) throws Exception {
            // Calls not listed, such as setActive or setCurrentVolume, do nothing here and return
            // null; the system service acts on them.
            switch (name) {
                case "getController":
                    return controller;
                case "setFlags": flags = (Integer) a[0]; break;
                case "setRatingType": ratingType = (Integer) a[0]; break;
                case "setLaunchPendingIntent": launchIntent = (PendingIntent) a[0]; break;
                case "setMetadata":
                    metadata = (MediaMetadata) a[0];
                    tell(c -> c.onMetadataChanged(metadata));
                    break;
                case "setPlaybackState":
                    state = (PlaybackState) a[0];
                    tell(c -> c.onPlaybackStateChanged(state));
                    break;
                case "setExtras":
                    extras = (Bundle) a[0];
                    tell(c -> c.onExtrasChanged(extras));
                    break;
                case "setQueueTitle":
                    queueTitle = (CharSequence) a[0];
                    tell(c -> c.onQueueTitleChanged(queueTitle));
                    break;
                case "resetQueue":
                    queue = null;
                    tell(c -> c.onQueueChanged(null));
                    break;
                case "getBinderForSetQueue":
                    return new ParcelableListBinder<>(MediaSession.QueueItem.class, list -> {
                        queue = list;
                        try {
                            tell(c -> c.onQueueChanged(new ParceledListSlice<>(list)));
                        } catch (RemoteException e) {
                            throw new RuntimeException(e);
                        }
                    });
                case "sendEvent":
                    tell(c -> c.onEvent((String) a[0], (Bundle) a[1]));
                    break;
                case "destroySession":
                    tell(ISessionControllerCallback::onSessionDestroyed);
                    callbacks.clear();
                    break;
            }
            return null;
        }

        /** A controller's side: getters read the record, commands go to the session's callback. */
        private Object onController(String name, Object[] a) throws Exception {
            switch (name) {
                case "registerCallback":
                    callbacks.add((ISessionControllerCallback) a[1]);
                    return null;
                case "unregisterCallback":
                    callbacks.remove(a[0]);
                    return null;
                case "getPackageName": return RuntimeEnvironment.getApplication().getPackageName();
                case "getTag": return tag;
                case "getSessionInfo": return sessionInfo;
                case "getLaunchPendingIntent": return launchIntent;
                case "getFlags": return flags;
                case "getRatingType": return ratingType;
                case "getMetadata": return metadata;
                case "getPlaybackState": return state;
                case "getQueue": return queue == null ? null : new ParceledListSlice<>(queue);
                case "getQueueTitle": return queueTitle;
                case "getExtras": return extras;
                // Volume is not handled: no attributes, and adjust or set changes nothing, unlike
                // on a device.
                case "getVolumeAttributes":
                case "adjustVolume":
                case "setVolumeTo":
                    return null;
                case "sendMediaButton":
                    // Passes this process's pid and uid; the system service passes the calling
                    // controller's.
                    cbStub.onMediaButtonFromController((String) a[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) a[1]));
                    return true;
                case "skipToQueueItem":
                    name = "skipToTrack";
                    break;
            }
            // x(pkg, args...) becomes onX(pkg, pid, uid, args...); sendCommand and
            // sendCustomAction become onCommand and onCustomAction.
            String command = name.startsWith("send") ? name.substring(4) : name;
            String callbackName = "on" + Character.toUpperCase(command.charAt(0)) + command.substring(1);
            Object[] args = new Object[a.length + 2];
            args[0] = a[0];
            // As above, this process's pid and uid go where a device passes the caller's.
            args[1] = Process.myPid();
            args[2] = Process.myUid();
            System.arraycopy(a, 1, args, 3, a.length - 1);
            for (Method method : ISessionCallback.class.getMethods()) {
                if (method.getName().equals(callbackName)) {
                    method.invoke(cbStub, args);
                }
            }
            return null;
        }
    }

    /**
     * An AIDL interface answered by calls, with a real Binder as asBinder() so that
     * Stub.asInterface and a parcelled MediaSession.Token find it again.
     */
    @SuppressWarnings("unchecked")
    private static <T extends IInterface> T proxy(Class<T> type, Calls calls) {
        Binder binder = new Binder();
        T proxy = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            if (method.getName().equals("asBinder")) return binder;
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(self) : type.getName();
            }
            return calls.call(method.getName(), args == null ? new Object[0] : args);
        });
        binder.attachInterface(proxy, type.getName());
        return proxy;
    }
}
