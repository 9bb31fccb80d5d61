/*
 * onStart connects lazily. The connection callback then builds the controller from the session
 * token, attaches every registered callback and gives the controller to an activity host. It then
 * calls the subclass hook and subscribes to the media id if one was set. onStop undoes these steps
 * in reverse and nulls the browser, so the next onStart connects afresh. Callbacks are kept across
 * connections and attached again on each connect. getTransportControls and subscribe need a live
 * connection.
 */
package com.mellelio.india.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Connects a MediaBrowserCompat to a media browser service, makes a MediaControllerCompat from its
 * session and subscribes to media ids. Subclasses get the connection and the loaded children
 * through onConnected and onChildrenLoaded.
 */
public class MediaBrowserHelper {

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mServiceClass;
    /**
     * Outlives onStop, so every reconnect registers the same callbacks again.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();
    /**
     * Insertion-ordered and free of duplicates: subscribing twice to one id records it once, and
     * onStop unsubscribes it once.
     */
    private final Set<String> mSubscribedIds = new LinkedHashSet<>();

    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;
    private String mMediaId;

    private final MediaBrowserCompat.ConnectionCallback mConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            // The session token is only available once connected, which is why the controller is
            // made here and not in the constructor.
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                attach(callback);
            }
            if (mContext instanceof Activity) {
                // Lets the activity's own MediaControllerCompat.getMediaController lookups find
                // this controller.
                MediaControllerCompat.setMediaController((Activity) mContext, mMediaController);
            }
            // Runs before subscribe is called, so the subclass already holds the controller when
            // children start loading.
            MediaBrowserHelper.this.onConnected(mMediaController);
            // With no media id set, nothing is subscribed; a later setMediaId followed by
            // subscribe does it.
            if (mMediaId != null) {
                subscribe();
            }
        }
    };

    // One callback serves every subscription; the parent id tells the subclass which one loaded.
    private final MediaBrowserCompat.SubscriptionCallback mSubscriptionCallback = new MediaBrowserCompat.SubscriptionCallback() {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
        }
    };

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mServiceClass = serviceClass;
    }

    public void setMediaId(String mediaId) {
        mMediaId = mediaId;
    }

    public void onStart() {
        // The browser is null only while stopped; this check keeps a second onStart from opening a
        // second connection.
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext, new ComponentName(mContext, mServiceClass), mConnectionCallback, null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        if (mMediaBrowser != null) {
            // Unsubscribes before disconnecting, while the browser can still act on it.
            for (String mediaId : mSubscribedIds) {
                mMediaBrowser.unsubscribe(mediaId);
            }
            mSubscribedIds.clear();
            if (mMediaController != null) {
                for (MediaControllerCompat.Callback callback : mCallbackList) {
                    mMediaController.unregisterCallback(callback);
                }
                // Nulling the controller means a registerCallback while stopped only stores the
                // callback.
                mMediaController = null;
            }
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
    }

    /**
     * Subscribes to the current media id; earlier subscriptions stay in place.
     */
    public void subscribe() {
        // Needs onStart first: before that the browser is null and the next line throws
        // NullPointerException.
        mSubscribedIds.add(mMediaId);
        mMediaBrowser.subscribe(mMediaId, mSubscriptionCallback);
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        mCallbackList.add(callback);
        // Before the connection, the callback is only stored; onConnected attaches it.
        if (mMediaController != null) {
            attach(callback);
        }
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        // Valid only while connected; the controller is null before the connection and after
        // onStop.
        return mMediaController.getTransportControls();
    }

    public MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    // Registers the callback on the controller and hands it the session's current state.
    private void attach(MediaControllerCompat.Callback callback) {
        mMediaController.registerCallback(callback);
        // Sending the current metadata and state at once lets a callback added mid-playback draw
        // its screen without waiting for the next change.
        callback.onMetadataChanged(mMediaController.getMetadata());
        callback.onPlaybackStateChanged(mMediaController.getPlaybackState());
    }
}
