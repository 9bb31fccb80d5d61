/*
 * Serves an FM station catalog to media browser clients such as car displays and owns the media
 * session that handles their play, skip, search and queue commands. Browsing fills a shared queue
 * (mPlaylist with mQueueIndex); MediaSessionCallback reads that queue to pick and prepare a
 * station and hands it to the PlayerAdapter. The player reports each state change back through
 * MediaPlayerListener, which updates the session and moves the service into or out of the
 * foreground with a notification. A sleep timer works as a loop: a SET_ALARM command schedules a
 * broadcast to AlarmReceiver, which sends STOP back to onStartCommand.
 */
package com.mellelio.india.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.mellelio.india.database.SQLiteHelper;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.service.notifications.MediaNotificationManager;
import com.mellelio.india.service.players.MusicPlayerAdapter;
import com.mellelio.india.utils.CarHelper;
import com.mellelio.india.utils.Constants;
import com.mellelio.india.utils.PrefStore;

import java.util.ArrayList;
import java.util.List;

public class MusicService extends MediaBrowserServiceCompat {

    /**
     * Content-style hint values sent by onGetRoot: browsable nodes are shown as a list (1) and
     * playable items as a grid (2).
     */
    public static final int CONTENT_STYLE_GRID_ITEM_HINT_VALUE = 2;
    public static final int CONTENT_STYLE_LIST_ITEM_HINT_VALUE = 1;

    /**
     * Created and registered in onCreate and unregistered in onDestroy, so each service instance
     * registers it exactly once.
     */
    private BroadcastReceiver mCarConnectionReceiver;


    private PrefStore prefStore;
    private MediaSessionCallback mCallback;
    private UiModeManager uiModeManager = null;
    private MediaSessionCompat mSession;
    private boolean isPlaying = false;
    private MediaNotificationManager mMediaNotificationManager;
    /**
     * True once the service has started itself. It keeps moveServiceToStartedState from calling
     * startService again on every PLAYING state, and it is reset when playback stops.
     */
    private boolean mServiceInStartedState;
    /**
     * The queue shared by onLoadChildren and the session callback. After each change it is
     * published with mSession.setQueue.
     */
    private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
    /**
     * -1 means no position. Code that fills the queue turns -1 into 0 and keeps any other value.
     */
    private int mQueueIndex = -1;
    private PlayerAdapter mPlayback;
    /**
     * Written in onCreate and by the car receiver. The branching in this class reads the
     * UiModeManager mode type directly instead.
     */
    private boolean mIsConnectedToCar;
    private SQLiteHelper sqLiteHelper;
    /**
     * One broadcast to AlarmReceiver, built once in onCreate. SET_ALARM schedules this same
     * PendingIntent and STOP, RESET_ALARM and EXIT cancel it, so a cancel always matches the alarm
     * that was scheduled.
     */
    private PendingIntent pendingIntent = null;
    private AlarmManager alarmManager = null;

    public PrefStore getPrefStore() {
        return prefStore;
    }

    public SQLiteHelper getSqLiteHelper() {
        return sqLiteHelper;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sqLiteHelper = new SQLiteHelper(this);
        prefStore =  PrefStore.with(this);
        Intent alarmIntent = new Intent(MusicService.this, AlarmReceiver.class);
        // Request code 0 with the same explicit intent each time, so this PendingIntent identifies
        // the single sleep-timer alarm.
        pendingIntent = PendingIntent.getBroadcast(MusicService.this, 0, alarmIntent, 0);
        alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        mSession = new MediaSessionCompat(this, "MusicService");
        mCallback = new MediaSessionCallback();
        mSession.setCallback(mCallback);
        // Declares that this session handles media buttons, transport controls and queue edits,
        // which routes those commands to MediaSessionCallback.
        mSession.setFlags(
                MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                        MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS |
                        MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);

        // Publishes the session token so browser clients that connect can reach this session's
        // controller.
        setSessionToken(mSession.getSessionToken());

        // Enable queue, list-browsing and search slot reservations.
        Bundle extras = new Bundle();
        CarHelper.setSlotReservationFlags(extras,
                /* queue= */ true, /* listBrowsing= */ true, /* searching= */ true);
        mSession.setExtras(extras);

        // The notification manager is created before the player adapter because the player's state
        // callbacks build notifications from it.
        mMediaNotificationManager = new MediaNotificationManager(this);
        registerCarConnectionReceiver();

        mPlayback = new MusicPlayerAdapter(this, new MediaPlayerListener());
        uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        // In car UI mode the browse root is forced back to the home catalog.
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
            Log.e("MODE ", "Running in CAR mode");
            Constants.currentScreen =  Constants.CurrentScreen.HOME;
            mIsConnectedToCar = true;
        } else {
            mIsConnectedToCar = false;
            Log.e("MODE ", "Running on a non-CAR mode");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only intents with a non-empty action do anything. The self-start intents from
        // moveServiceToStartedState carry no action and just return START_NOT_STICKY.
        if (intent != null) {
            String action = intent.getAction();
            if(action != null) {
                // Wall-clock milliseconds for the RTC_WAKEUP alarm; a missing extra reads as 0.
                long time = intent.getLongExtra("TIME",0);
                if (!TextUtils.isEmpty(action)) {
                    // Actions match without regard to case. STOP, sent by AlarmReceiver, and EXIT
                    // both cancel the alarm, reset SLEEP_TIME to 0 and stop playback, while
                    // RESET_ALARM only clears the timer.
                    if (action.equalsIgnoreCase("STOP")) {
                        if (alarmManager != null)
                            alarmManager.cancel(pendingIntent);
                        prefStore.setIntegerData(Constants.SLEEP_TIME,0);
                        mCallback.onStop();
                    }else if (action.equalsIgnoreCase("SET_ALARM")) {
                        // Setting an alarm for the same PendingIntent replaces any alarm already
                        // set, so only one sleep timer is ever pending.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

                    } else if (action.equalsIgnoreCase("RESET_ALARM")) {
                        if (alarmManager != null)
                            alarmManager.cancel(pendingIntent);
                        prefStore.setIntegerData(Constants.SLEEP_TIME,0);
                    } else if (action.equalsIgnoreCase("EXIT")) {
                        if (alarmManager != null)
                            alarmManager.cancel(pendingIntent);
                        prefStore.setIntegerData(Constants.SLEEP_TIME,0);
                        mCallback.onStop();
                    }
                }
            }
        }
        // The system won't recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        Log.e("onGetRoot", "Called");

        // Stays null when currentScreen is neither HOME nor FAVOURITES, and a null root refuses
        // the client's connection.
        BrowserRoot browserRoot = null;
        Bundle extras = new Bundle();
        extras.putBoolean("android.media.browse.CONTENT_STYLE_SUPPORTED", true);
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", CONTENT_STYLE_LIST_ITEM_HINT_VALUE);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", CONTENT_STYLE_GRID_ITEM_HINT_VALUE);
            switch (Constants.currentScreen) {
                case HOME:
                    browserRoot = new BrowserRoot(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE, extras);
                    break;

                case FAVOURITES:
                    browserRoot = new BrowserRoot(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE, extras);
                    break;
           }
        return  browserRoot;
    }

    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {

        if (uiModeManager == null)
            uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        // Detaching lets the result be sent later from the catalog callback instead of before this
        // method returns.
        result.detach();

        if (parentId.contains(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE)){

            MusicLibrary.getMediaItems(parentId, this, new MusicLibrary.Callbacks() {
                @Override
                public void onMusicCatalogReady(boolean success) {
                    // A failed load is sent as null, which the client gets as onError.
                    if(!success){
                        result.sendResult(null);
                        return;
                    }

                    // In car mode the loaded stations also replace the session queue, and each
                    // station's metadata and streaming URL is registered through
                    // addPlayingQueueMediaItems, so skipping and searching in the car have a queue
                    // to work on.
                    if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {

                        List<MediaMetadataCompat> metadatas = MusicLibrary.getMediaItems(parentId);
                        if (metadatas != null) {
                            mPlaylist.clear();
                            for (MediaMetadataCompat metadata : metadatas) {
                                MediaDescriptionCompat item = metadata.getDescription();
                                String mediaId = item.getMediaId();
                                String streamingUrl = MusicLibrary.getStreamingUrl(mediaId);
                                // The queue id is the description's hashCode, so it is not a
                                // position in the list.
                                mPlaylist.add(new MediaSessionCompat.QueueItem(item, item.hashCode()));
                                MusicLibrary.addPlayingQueueMediaItems(mediaId, metadata, streamingUrl);
                            }
                            mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
                            mSession.setQueue(mPlaylist);
                        }

                        Log.e("META_DATA ", "mIsConnectedToCar = true "+ mPlaylist.size());
                        result.sendResult(MusicLibrary.getChildren(parentId));
                    }else{
                        Log.e("META_DATA ", "mIsConnectedToCar = false "+ mPlaylist.size());
                        result.sendResult(MusicLibrary.getChildren(parentId));
                    }
                }
            });

        }else if(parentId.contains(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)){

            sqLiteHelper.getAllFavoriteFms();
            MusicLibrary.buildFavouriteFmListsByLanguage(new MusicLibrary.Callbacks() {

                @Override
                public void onMusicCatalogReady(boolean success) {
                    if (!success)
                        return;

                    // Car and phone clients both get the favourite languages.
                    result.sendResult(MusicLibrary.getChildren(parentId));
                }
            });
        }
    }

    /**
     * Handles session commands against the service's shared queue. mPreparedMedia caches the
     * metadata for the current index, and each command that moves the index sets it to null so the
     * next onPlay prepares the new item.
     */
    public class MediaSessionCallback extends MediaSessionCompat.Callback {

        private MediaMetadataCompat mPreparedMedia;

        @Override
        public void onCustomAction(String action, Bundle extras) {
            super.onCustomAction(action, extras);
            Log.e("META_DATA ", "onCustomAction()");
            // Any custom action, whatever its name, empties the queue. After that, onPlay returns
            // early until items are added again.
            mPlaylist.clear();
            mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            Log.e("META_DATA ", "onPlayFromSearch() "+ query);

            // Picks the first title that contains the query, with case counted. With titles "Radio
            // One" and "City FM" and the query "FM", the index becomes 1; when nothing matches,
            // the index is left as it was.
            int index = 0;
            for (MediaSessionCompat.QueueItem queueItem : mPlaylist) {
                if (queueItem.getDescription().getTitle().toString().contains(query)) {
                    mQueueIndex = index;
                    break;
                }
                index++;
            }
            // Clearing this makes onPlay prepare the newly chosen item instead of replaying the
            // old one.
            mPreparedMedia = null;
            onPlay();
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, description.hashCode()));
            mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onRemoveQueueItem(MediaDescriptionCompat description) {
            Log.e("META_DATA ", "onRemoveQueueItem()");
            // The item is found by media id: the description arrives as a new copy, so a new
            // QueueItem built from it never equals the queued one.
            for (int i = 0; i < mPlaylist.size(); i++) {
                if (TextUtils.equals(mPlaylist.get(i).getDescription().getMediaId(), description.getMediaId())) {
                    mPlaylist.remove(i);
                    break;
                }
            }
            // Removing the last item resets the index to -1, so onPrepare has nothing to load.
            mQueueIndex = mPlaylist.isEmpty() ? -1 : mQueueIndex;
            mSession.setQueue(mPlaylist);
        }

        @Override
        public void onPrepare() {
            Log.e("META_DATA ", "onPrepare()");
            // The method returns early when there is no index or no items.
            if (mQueueIndex < 0 || mPlaylist.isEmpty()) {
                // Nothing to play.
                Log.e("META_DATA ", " mPlaylist.isEmpty()");
                return;
            }
            // Loads the playing-time metadata for the queue item at the current index, looked up
            // by its media id.
            mPreparedMedia = MusicLibrary.getMetadataWhenPlaying(mPlaylist.get(mQueueIndex).getDescription().getMediaId());

            mSession.setMetadata(mPreparedMedia);

            // An active session is needed for controllers and media buttons to be routed here.
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }
        }

        @Override
        public void onPlay() {
            Log.e("META_DATA ", "onPlay()");
            // The only readiness check is a non-empty queue; the index is checked in onPrepare.
            if (!isReadyToPlay()) {
                // Nothing to play.
                return;
            }

            if (mPreparedMedia == null) {
                onPrepare();
            }

            // Starts playback of the cached metadata, which onPrepare fills from the current index
            // when it is null.
            mPlayback.playFromMedia(mPreparedMedia);
        }

        @Override
        public void onPause() {
            Log.e("META_DATA ", "onPause()");
            mPlayback.pause();
        }

        @Override
        public void onStop() {
            Log.e("META_DATA ", "onStop()");
            mPlayback.stop();
            // Deactivating the session stops media buttons from being routed to it until it is
            // prepared again.
            mSession.setActive(false);
        }

        @Override
        public void onSkipToNext() {
            Log.e("META_DATA ", "onSkipToNext()");
            if(mPlaylist.size() > 0) {
                // The pre-increment wraps at the end: index 2 in a 3-item queue becomes 3 % 3 = 0.
                mQueueIndex = (++mQueueIndex % mPlaylist.size());
                mPreparedMedia = null;
                onPlay();
            }else{
                Log.e("META_DATA ", "onSkipToNext() List is Empty");
            }
        }

        @Override
        public void onSkipToPrevious() {
            Log.e("META_DATA ", "onSkipToPrevious()");
            if(mPlaylist.size() > 0) {
                // When the index is 0 or below, it is first set to the size and then decremented,
                // so it wraps to the last item: with size 3, index 0 gives 2 and index 2 gives 1.
                mQueueIndex = mQueueIndex > 0 ? mQueueIndex : mPlaylist.size();
                mQueueIndex--;
                mPreparedMedia = null;
                onPlay();
            }else{
                Log.e("META_DATA ", "onSkipToPrevious() List is Empty");
            }
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            if(uiModeManager == null)
                uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

            // The client's position is used first; a missing key reads as 0. The media-id lookups
            // below override it when they find the id.
            int position = extras.getInt("position");
            mQueueIndex = position;
            // In car mode an existing queue is searched for the media id, ignoring case. An empty
            // queue is built from the catalog's media items, and the last matching id sets the
            // index.
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR) {
                if (mPlaylist.size() > 0) {
                    for (int i = 0; i < mPlaylist.size(); i++) {
                        String id = mPlaylist.get(i).getDescription().getMediaId();
                        if (id != null && id.equalsIgnoreCase(mediaId)) {
                            mQueueIndex = i;
                            break;
                        }
                    }
                } else {
                    List<MediaBrowserCompat.MediaItem> mediaItems = MusicLibrary.getMediaItems();
                    for (int i = 0; i < mediaItems.size(); i++) {
                        MediaDescriptionCompat description = mediaItems.get(i).getDescription();
                        MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(description, description.hashCode());
                        mPlaylist.add(queueItem);
                        String id = mPlaylist.get(i).getDescription().getMediaId();
                        if (id != null && id.equalsIgnoreCase(mediaId)) {
                            mQueueIndex = i;
                        }
                    }
                    mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
                    mSession.setQueue(mPlaylist);
                }
            }
            // The queue is rebuilt from scratch when it is empty or the index lies beyond its
            // size. An index equal to the size is left as is and handled below.
            if (mPlaylist.size() == 0 || (mQueueIndex > mPlaylist.size())) {
                // Refills the queue from the catalog and registers each station's metadata and
                // streaming URL for playback while looking up the requested id.
                mPlaylist.clear();
                List<MediaBrowserCompat.MediaItem> mediaItems = MusicLibrary.getMediaItems();
                for (int i = 0; i < mediaItems.size(); i++) {
                    MediaDescriptionCompat description = mediaItems.get(i).getDescription();
                    MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(description, description.hashCode());
                    String mId = description.getMediaId();
                    String streamingUrl = MusicLibrary.getStreamingUrl(mId);
                    MusicLibrary.addPlayingQueueMediaItems(mId, MusicLibrary.getMetadata(mId), streamingUrl);
                    mPlaylist.add(queueItem);
                    String id = mPlaylist.get(i).getDescription().getMediaId();
                    if (id != null && id.equalsIgnoreCase(mediaId)) {
                        mQueueIndex = i;
                    }
                }

                mQueueIndex = (mQueueIndex == -1) ? 0 : mQueueIndex;
                mSession.setQueue(mPlaylist);
            }

            String mId;
            // An index equal to the queue size falls back to the first item: with 5 items and
            // position 5, item 0 plays.
            if(mQueueIndex >= mPlaylist.size()){
                mId = mPlaylist.get(0).getDescription().getMediaId();
            }else {
                mId = mPlaylist.get(mQueueIndex).getDescription().getMediaId();
            }

            // When the id is null, mPreparedMedia keeps its earlier value.
            if (mId != null) {
                mPreparedMedia = MusicLibrary.getMetadata(mId);
            }

            // Metadata is set and the session activated directly here instead of through
            // onPrepare, so this path uses getMetadata rather than getMetadataWhenPlaying.
            mSession.setMetadata(mPreparedMedia);
            if (!mSession.isActive()) {
                mSession.setActive(true);
            }

            mPlayback.playFromMedia(mPreparedMedia);
            Log.e("META_DATA ", "onPlayFromMediaId() "+ position + " mediaId: "+mediaId);
        }

        @Override
        public void onSeekTo(long position) {
            mPlayback.seekTo(position);
        }

        private boolean isReadyToPlay() {
            return (!mPlaylist.isEmpty());
        }
    }

    /**
     * Receives player state changes, copies each one to the session, and uses ServiceManager to
     * keep the service's started and foreground state in step with playback.
     */
    public class MediaPlayerListener extends PlaybackInfoListener {

        private final ServiceManager mServiceManager;

        MediaPlayerListener() {
            mServiceManager = new ServiceManager();
        }

        @Override
        public void onPlaybackStateChange(PlaybackStateCompat state) {
            // Report the state to the MediaSession.
            mSession.setPlaybackState(state);

            // Manage the started state of this service.
            switch (state.getState()) {
                // Playing promotes the service to the foreground. Paused and error states keep the
                // notification but leave the foreground, and stopped removes both.
                case PlaybackStateCompat.STATE_PLAYING:
                    isPlaying = true;
                    mServiceManager.moveServiceToStartedState(state);
                    break;
                case PlaybackStateCompat.STATE_PAUSED:
                case PlaybackStateCompat.STATE_ERROR:
                    isPlaying = false;
                    mServiceManager.updateNotificationForPause(state);
                    break;
                case PlaybackStateCompat.STATE_STOPPED:
                    isPlaying = false;
                    mServiceManager.moveServiceOutOfStartedState(state);
                    break;
            }
        }

        class ServiceManager {

            /**
             * The service starts itself once so that it keeps running after browser clients
             * unbind. On Android O and later, startForegroundService requires startForeground soon
             * after, and the call follows at once.
             */
            private void moveServiceToStartedState(PlaybackStateCompat state) {
                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(), state, getSessionToken());

                if (!mServiceInStartedState) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(MusicService.this, MusicService.class));
                    } else {
                        startService(new Intent(MusicService.this, MusicService.class));
                    }
                    mServiceInStartedState = true;
                }
                // The same notification id is used by updateNotificationForPause, so its notify
                // replaces this notification instead of adding a second one.
                startForeground(994, notification);

            }

            private void updateNotificationForPause(PlaybackStateCompat state) {
                // Passing false leaves the foreground but keeps the notification, which is then
                // posted again with the paused or error state.
                stopForeground(false);
                Notification notification =
                        mMediaNotificationManager.getNotification(
                                mPlayback.getCurrentMedia(), state, getSessionToken());
                mMediaNotificationManager.getNotificationManager()
                        .notify(994, notification);
            }

            private void moveServiceOutOfStartedState(PlaybackStateCompat state) {
                // Removes the notification and ends the started state. The service can still live
                // on while clients remain bound.
                stopForeground(true);
                stopSelf();
                mServiceInStartedState = false;
            }
        }
    }

    /**
     * Every car media status broadcast resets the browse root to HOME and records whether the
     * status equals "media_connected".
     */
    private void registerCarConnectionReceiver() {
        IntentFilter filter = new IntentFilter("com.google.android.gms.car.media.STATUS");
        mCarConnectionReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String connectionEvent = intent.getStringExtra("media_connection_status");
                        boolean isConnected = "media_connected".equals(connectionEvent);
                        mIsConnectedToCar = isConnected;
                        Constants.currentScreen =  Constants.CurrentScreen.HOME;
                        Log.e("CAR ", "connected");
                    }
                };
        registerReceiver(mCarConnectionReceiver, filter);
    }

    private void unregisterCarConnectionReceiver() {
        unregisterReceiver(mCarConnectionReceiver);
    }

    @Override
    public void onDestroy() {
        // Releases the car receiver, the player and the media session in that order.
        super.onDestroy();
        unregisterCarConnectionReceiver();
        mPlayback.stop();
        mSession.release();
    }
}
