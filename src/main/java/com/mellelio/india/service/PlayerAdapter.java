package com.mellelio.india.service;

import android.support.v4.media.MediaMetadataCompat;

/**
 * What MusicService asks of a player. Each change of playback is reported to the
 * PlaybackInfoListener given to the implementation.
 */
public abstract class PlayerAdapter {

    /**
     * Plays the given station. Called again with the station already loaded, it resumes it.
     */
    public abstract void playFromMedia(MediaMetadataCompat metadata);

    /**
     * The metadata last given to playFromMedia.
     */
    public abstract MediaMetadataCompat getCurrentMedia();

    /**
     * Unlike stop, the station stays loaded, so a later playFromMedia with it resumes.
     */
    public abstract void pause();

    /**
     * Ends the stream; a later playFromMedia loads it again.
     */
    public abstract void stop();

    public abstract void seekTo(long position);
}
