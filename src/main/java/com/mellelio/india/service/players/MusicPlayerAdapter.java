/*
 * Turns the session's play, pause, stop and seek requests into calls on a single MediaPlayer and
 * reports each resulting state to the PlaybackInfoListener. playFromMedia either hands a new media
 * id to load, or resumes the stream that is already loaded. load resets the player, sets the
 * queue's URL and prepares asynchronously, and onPrepared finishes the job. mLoadedMediaId,
 * mPrepared and mState are shared by these calls and the player's listeners. mPrepared guards
 * every player call that needs a ready stream, and mState tells onPrepared whether play is still
 * wanted.
 */
package com.mellelio.india.service.players;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.mellelio.india.equalizerCore.BassBoosts;
import com.mellelio.india.equalizerCore.Equalizers;
import com.mellelio.india.equalizerCore.Loud;
import com.mellelio.india.equalizerCore.Reverb;
import com.mellelio.india.equalizerCore.Virtualizers;
import com.mellelio.india.service.PlaybackInfoListener;
import com.mellelio.india.service.PlayerAdapter;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;

import java.io.IOException;

/**
 * Plays a station's stream with one MediaPlayer. The player is made on the first play and kept
 * (stop only resets it), so its audio session, which carries the equalizer effects, stays the same.
 * The stream URL comes from the playing queue, which the caller fills before asking to play.
 */
public class MusicPlayerAdapter extends PlayerAdapter {

    /**
     * Attached to every state this class reports, so the advertised transport actions are the same
     * whatever the state.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_STOP
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH;

    /**
     * The only way results leave this class: setNewState sends every state change here.
     */
    private final PlaybackInfoListener mPlaybackInfoListener;
    private MediaPlayer mMediaPlayer;
    /**
     * Set on every play request before any loading, so getCurrentMedia returns the requested
     * station even while it buffers or after loading fails.
     */
    private MediaMetadataCompat mCurrentMedia;
    // The media id whose stream is in the player; null when none is (after stop or an error).
    private String mLoadedMediaId;
    /**
     * True only from onPrepared until the next reset, stop or error; start, pause, seekTo and
     * getCurrentPosition are called only while it holds.
     */
    private boolean mPrepared;
    /**
     * The last state given to setNewState; onPrepared reads it to tell a pending play from a pause
     * made during buffering.
     */
    private int mState;

    /**
     * The context is not kept.
     */
    public MusicPlayerAdapter(Context context, PlaybackInfoListener listener) {
        mPlaybackInfoListener = listener;
    }

    @Override
    public void playFromMedia(MediaMetadataCompat metadata) {
        mCurrentMedia = metadata;
        String mediaId = metadata.getDescription().getMediaId();
        // Three cases, for example: nothing loaded and play A leads to load; A prepared and
        // paused, then play A calls start; A still preparing and play A again only reports
        // buffering. The media id must not be null, since equals is called on it.
        if (!mediaId.equals(mLoadedMediaId)) {
            load(mediaId);
        } else if (mPrepared) {
            mMediaPlayer.start();
            setNewState(PlaybackStateCompat.STATE_PLAYING);
        } else {
            // Still preparing: onPrepared starts it.
            setNewState(PlaybackStateCompat.STATE_BUFFERING);
        }
    }

    /**
     * Creates and sets up the player only when there is none, then puts the given stream into it
     * and starts asynchronous preparation.
     */
    private void load(String mediaId) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    // A pause during buffering leaves the prepared stream paused.
                    if (mState == PlaybackStateCompat.STATE_BUFFERING) {
                        mp.start();
                        setNewState(PlaybackStateCompat.STATE_PLAYING);
                    }
                }
            });
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Clearing the id makes the next play of the same station load it again;
                    // returning true marks the error handled, so MediaPlayer does not go on to
                    // call its completion listener.
                    mPrepared = false;
                    mLoadedMediaId = null;
                    setNewState(PlaybackStateCompat.STATE_ERROR);
                    return true;
                }
            });
            // The effects are set up here only, together with the player's creation, so a reused
            // player does not build them again.
            int audioSessionId = mMediaPlayer.getAudioSessionId();
            Equalizers.init(audioSessionId);
            BassBoosts.init(audioSessionId);
            Virtualizers.init(audioSessionId);
            Loud.init(audioSessionId);
            Reverb.init(audioSessionId);
        }
        // A player that already holds a stream must be reset to the idle state before
        // setDataSource accepts a new one.
        mMediaPlayer.reset();
        mPrepared = false;
        // Set before preparation starts, so a repeated play of this id while preparing takes the
        // buffering branch instead of loading again.
        mLoadedMediaId = mediaId;
        try {
            mMediaPlayer.setDataSource(MusicLibrary.getStreamingUrlFromQueue(mediaId));
        } catch (IOException e) {
            // Cleared so the next play retries the load instead of waiting for an onPrepared that
            // will never come.
            mLoadedMediaId = null;
            setNewState(PlaybackStateCompat.STATE_ERROR);
            return;
        }
        // Reported before prepareAsync, so mState is already BUFFERING when onPrepared checks it.
        setNewState(PlaybackStateCompat.STATE_BUFFERING);
        mMediaPlayer.prepareAsync();
    }

    @Override
    public MediaMetadataCompat getCurrentMedia() {
        return mCurrentMedia;
    }

    @Override
    public void pause() {
        if (mLoadedMediaId == null) {
            // Nothing is loaded, so there is nothing to pause.
            return;
        }
        // Pausing a MediaPlayer that is not prepared is an illegal state, so while buffering only
        // the reported state changes.
        if (mPrepared) {
            mMediaPlayer.pause();
        }
        setNewState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void stop() {
        // No player exists if nothing has been played yet.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
        mPrepared = false;
        // Cleared so playing the same station after stop reloads its stream.
        mLoadedMediaId = null;
        setNewState(PlaybackStateCompat.STATE_STOPPED);
    }

    @Override
    public void seekTo(long position) {
        // Seeks before preparation are dropped; the position is cast to int milliseconds for
        // MediaPlayer.
        if (mPrepared) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    private void setNewState(int state) {
        mState = state;
        // Only a prepared player is asked for its position; otherwise 0 is reported, always at
        // speed 1.0.
        long position = mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
        mPlaybackInfoListener.onPlaybackStateChange(new PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(state, position, 1.0f)
                .build());
    }
}
