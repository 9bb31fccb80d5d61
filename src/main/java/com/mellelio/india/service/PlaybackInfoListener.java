/*
 * Base type that players use to report state changes; completion is an optional no-op hook.
 */
package com.mellelio.india.service;

import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Base class for PlaybackInfoListener implementations.
 **/
public abstract class PlaybackInfoListener {
    public abstract void onPlaybackStateChange(PlaybackStateCompat state);
    public void onPlaybackCompleted() {
    }
}
