/*
 * Builds a new Notification on each call from the station metadata, the playback state and the
 * session token. It picks the play or pause action by whether the state is playing. On Android O
 * and later it first creates the low-importance channel if it is missing. Posting the result is
 * left to the caller, which can use getNotificationManager.
 */
package com.mellelio.india.service.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.mellelio.india.R;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.ui.ActivityFullscreen;

/**
 * Builds the media notification of MusicService: the station and its language, play/pause (as a
 * media button, through androidx's MediaButtonReceiver) and exit (MusicService action "EXIT").
 */
public class MediaNotificationManager {

    /**
     * Also the channel's key: Android fixes a channel's importance when the channel is created, so
     * a changed importance needs a new id.
     */
    private static final String CHANNEL_ID = "com.mellelio.india.playback";
    /**
     * Separate request codes for the two PendingIntents; FLAG_UPDATE_CURRENT then refreshes an
     * existing one with the same code instead of making a second.
     */
    private static final int REQUEST_CODE_OPEN = 501;
    private static final int REQUEST_CODE_EXIT = 502;

    private final MusicService mService;
    private final NotificationManager mNotificationManager;

    public MediaNotificationManager(MusicService service) {
        mService = service;
        mNotificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public Notification getNotification(MediaMetadataCompat metadata, PlaybackStateCompat state,
                                        MediaSessionCompat.Token token) {
        // Any other state, such as paused, buffering or stopped, gets the Play button.
        boolean isPlaying = state.getState() == PlaybackStateCompat.STATE_PLAYING;
        NotificationCompat.Action playPause = isPlaying
                ? new NotificationCompat.Action(R.drawable.ic_pause, "Pause",
                MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PAUSE))
                : new NotificationCompat.Action(R.drawable.ic_play, "Play",
                MediaButtonReceiver.buildMediaButtonPendingIntent(mService, PlaybackStateCompat.ACTION_PLAY));
        // A service PendingIntent delivers this to MusicService's onStartCommand with action
        // "EXIT".
        Intent exitIntent = new Intent(mService, MusicService.class).setAction("EXIT");
        NotificationCompat.Action exit = new NotificationCompat.Action(
                android.R.drawable.ic_menu_close_clear_cancel, "Exit",
                PendingIntent.getService(mService, REQUEST_CODE_EXIT, exitIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // NEW_TASK is needed because a service, not an activity, starts it; SINGLE_TOP reuses the
        // activity when it is already on top instead of stacking another.
        Intent openIntent = new Intent(mService, ActivityFullscreen.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Channels exist only from API 26; the lookup creates the channel on the first call only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && mNotificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mService.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }

        // The compact-view indexes follow addAction order: 0 is play/pause and 1 is exit, so both
        // show in the collapsed notification.
        return new NotificationCompat.Builder(mService, CHANNEL_ID)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(token)
                        .setShowActionsInCompactView(0, 1))
                .setSmallIcon(isPlaying ? R.drawable.ic_play : R.drawable.ic_default)
                .setContentTitle(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .setContentText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                .setContentIntent(PendingIntent.getActivity(mService, REQUEST_CODE_OPEN, openIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .addAction(playPause)
                .addAction(exit)
                .build();
    }
}
