/*
 * Full-screen player for the music session that MusicService exposes, built around a
 * MediaBrowserHelper subclass created in onCreate and driven by onStart and onStop. Taps on the
 * controls send transport commands to the session. The screen changes only when the registered
 * MediaBrowserListener receives a new playback state or new metadata. The heart button adds or
 * removes the current item in SQLite, keyed by its title and artist. A sleep-timer dialog keeps
 * its duration in PrefStore and sends SET_ALARM or RESET_ALARM intents to MusicService. An
 * adaptive banner ad is loaded once the banner container has been posted.
 */
package com.mellelio.india.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mellelio.india.Croller.Croller;
import com.mellelio.india.Croller.OnCrollerChangeListener;
import com.mellelio.india.R;
import com.mellelio.india.client.MediaBrowserHelper;
import com.mellelio.india.database.SQLiteHelper;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.utils.Constants;
import com.mellelio.india.utils.PrefStore;

import java.util.List;

public class ActivityFullscreen extends AppCompatActivity {

    /**
     * View references assigned once in init(); the click listeners and the session callbacks all
     * read them.
     */
    private ImageView img_fm_icon,img_skipToNext,img_skipToPrevious,img_favourite,img_sleep,img_playPause,img_back;
    private TextView tv_fmName,tv_language;
    private LinearLayout banner_container;

    private SQLiteHelper sqLiteHelper;
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Last playing state reported by onPlaybackStateChanged, and the only place it is written; it
     * is false until a PLAYING state arrives and decides whether a play/pause tap sends pause or
     * play.
     */
    private boolean mIsPlaying;
    /**
     * Last non-null metadata from the session; it stays null until the first onMetadataChanged,
     * which is why the favourite button checks it.
     */
    private MediaMetadataCompat metadata;
    private PrefStore prefStore;
    private ProgressBar progressBar;

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        prefStore=PrefStore.with(this);
        sqLiteHelper=new SQLiteHelper(this);
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        init();

        // Posted to the container's queue so it normally runs after the first layout pass, when
        // getAdSize can read a real container width.
        banner_container.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    private void init() {
        progressBar = findViewById(R.id.progressBar);
        // Spinner and play/pause button both start hidden; the first playback state decides which
        // of the two is shown.
        progressBar.setVisibility(View.GONE);
        banner_container = findViewById(R.id.banner_container);
        img_fm_icon = findViewById(R.id.img_fm_icon);
        img_skipToPrevious = findViewById(R.id.img_skipToPrevious);
        img_playPause = findViewById(R.id.img_playPause);
        img_playPause.setVisibility(View.GONE);
        img_skipToNext = findViewById(R.id.img_skipToNext);
        img_favourite = findViewById(R.id.img_favourite);
        img_sleep = findViewById(R.id.img_sleep);
        img_back = findViewById(R.id.img_back);
        tv_fmName = findViewById(R.id.tv_fmName);
        tv_language = findViewById(R.id.tv_language);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        img_skipToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skip commands go to the session through the helper's transport controls; the
                // title, art and icons change only when the session reports new metadata.
                mMediaBrowserHelper.getTransportControls().skipToNext();
            }
        });
        img_skipToPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mMediaBrowserHelper.getTransportControls().skipToPrevious();
            }
        });

        img_playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The icon is not changed here; it flips when the session confirms the new state
                // through onPlaybackStateChanged.
                if (mIsPlaying) {
                    mMediaBrowserHelper.getTransportControls().pause();
                } else {
                    mMediaBrowserHelper.getTransportControls().play();
                }
            }
        });

        img_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSeekDialog();
            }
        });
        img_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Metadata is null until the session has sent some, so the toast covers taps made
                // before that.
                if(getMetadata()!=null){
                MediaMetadataCompat mediaMetadata=getMetadata();
                String mediaId=mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                String name=mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                String language=mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                String icon=mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
                // The stream URL is looked up in MusicLibrary by media id rather than read from
                // the metadata.
                String streamUrl=MusicLibrary.getStreamingUrl(mediaId);

                // A non-null, non-zero result means the title and artist pair is already saved, so
                // the tap removes it; anything else adds it.
                String isPresent = sqLiteHelper.checkWhetherFavoriteAdded(name,language);

                if(isPresent!=null && Integer.parseInt(isPresent)!=0){
                    sqLiteHelper.deleteFavorite(name,language);
                    img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                }else {
                    // Keeps only the resource name from a bundled drawable URI. For
                    // "…/drawable/radio_x" the text after "drawable" is "/radio_x", and the part
                    // after its first "/" is "radio_x", which is stored as "radio_x.jpg". Any other
                    // logo (http(s) or none) is stored as it is, as AdapterSongs does.
                    if (icon.startsWith("android.resource:")) {
                        String[] parts = icon.split("drawable");
                        icon = parts[1].split("/")[1] + ".jpg";
                    }
                    sqLiteHelper.addFavoriteFm(name,icon,streamUrl,language,1);
                    Animation anim = AnimationUtils.loadAnimation(ActivityFullscreen.this, R.anim.bounce);

                    // With amplitude 0.2 and frequency 20 the curve starts at 0 and settles near
                    // 1. At t=1 it gives 1 − e^-5·cos(20) ≈ 1 − 0.0067·0.408 ≈ 0.997, so the
                    // bounce dies out well before the end.
                    MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);

                    anim.setInterpolator(interpolator);

                    img_favourite.startAnimation(anim);
                    img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                }
                }else {
                    Toast.makeText(ActivityFullscreen.this,"Please restart app and try-again",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards the activity's visible lifetime to the helper; onStop forwards the matching
        // call.
        if (mMediaBrowserHelper != null) {
            mMediaBrowserHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaBrowserHelper != null) {
            mMediaBrowserHelper.onStop();
        }
    }

    /**
     * Sleep time is stored in PrefStore as milliseconds and shown on the dial in minutes. A stored
     * 1,800,000 becomes 30 on the dial, while 0 or no stored value leaves the dial at its layout
     * default.
     */
    public void showSeekDialog() {
        int oldSleepTime=prefStore.getIntegerData(Constants.SLEEP_TIME,0);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final AlertDialog popDialog=alert.create();
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialogue_sleep_timer,null);
        Croller croller = view.findViewById(R.id.croller);
        final TextView tv_sleepValue = view.findViewById(R.id.tv_sleepValue);
        final Button but_setSleepTime = view.findViewById(R.id.but_setSleepTime);
        final Button but_cancelSleepTime = view.findViewById(R.id.but_cancelSleepTime);
        final Button but_reset = view.findViewById(R.id.but_reset);
        if(oldSleepTime>0){
            int value = oldSleepTime/(60*1000);
            croller.setProgress(value);
            tv_sleepValue.setText(""+value);
        }


        popDialog.setView(view);
        popDialog.show();
        but_setSleepTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Minutes are multiplied by 60,000, so a dial value of 45 gives 2,700,000 ms. The
                // absolute end time, now plus that, travels to the service as the long extra
                // "TIME" with action SET_ALARM; a dial value of 0 sends the current time.
                int sleepTime = croller.getProgress() * ( 60*  1000);
                long time = System.currentTimeMillis() + (sleepTime);
                Intent intent = new Intent(ActivityFullscreen.this, MusicService.class);
                intent.putExtra("TIME", time);
                intent.setAction("SET_ALARM");
                startService(intent);
                // The preference keeps the chosen duration, not the end time, so reopening the
                // dialog shows the duration picked before rather than the time left.
                prefStore.setIntegerData(Constants.SLEEP_TIME,(croller.getProgress() * ( 60*  1000)));
                Toast.makeText(ActivityFullscreen.this, "Sleep Timer has been set", Toast.LENGTH_SHORT).show();
                popDialog.dismiss();
            }
        });

        // Closes the dialog without touching the preference or the service.
        but_cancelSleepTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popDialog.dismiss();
            }
        });

        but_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast appears before the work is tried, so it shows even if starting the
                // service throws; in that case the stack trace is printed and the dialog stays
                // open.
                Toast.makeText(ActivityFullscreen.this, "Sleep Timer Cancelled", Toast.LENGTH_SHORT).show();
                try{
                    // Clearing to 0 stops the next dialog from preloading the dial, and
                    // RESET_ALARM tells the service to drop the pending timer.
                    prefStore.setIntegerData(Constants.SLEEP_TIME,0);
                    Intent intent = new Intent(ActivityFullscreen.this, MusicService.class);
                    intent.setAction("RESET_ALARM");
                    startService(intent);
                    popDialog.dismiss();

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        // Only the dial label follows the drag; the value itself is read with getProgress when Set
        // is tapped.
        croller.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onProgressChanged(Croller croller, int progress) {
                Log.e("PROGRESS ",""+progress);
                croller.setLabel(progress+" minutes");
            }

            @Override
            public void onStartTrackingTouch(Croller croller) {

            }

            @Override
            public void onStopTrackingTouch(Croller croller) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Ties the helper to MusicService; its overrides only call the parent, with a log line on
     * connect.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ","onConnected()");

        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId,
                                        @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
        }
    }

    /**
     * Receives session updates and mirrors them into the views of this activity.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // A null state is ignored, so the views keep whatever they last showed.
            if (playbackState == null) {
                return;
            }

            switch (playbackState.getState()) {
                case PlaybackStateCompat.STATE_PAUSED:
                // Paused and no-state look the same to the user: a play icon, and the next tap
                // sends play. Both end a buffering, so the button replaces the spinner.
                case PlaybackStateCompat.STATE_NONE: {
                    {
                        img_playPause.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        img_playPause.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        break;
                    }
                }
                case PlaybackStateCompat.STATE_PLAYING: {

                    // Playing shows the play/pause button after the initial hidden state from
                    // init(); it, paused, none and error all end a buffering.
                    img_playPause.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    img_playPause.setImageResource(R.drawable.ic_pause);
                    mIsPlaying = true;
                    break;
                }
                // Same display as paused, plus a long toast telling the user the stream could not
                // be reached.
                case PlaybackStateCompat.STATE_ERROR: {
                    img_playPause.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    img_playPause.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    Toast.makeText(ActivityFullscreen.this,"Unable to Reach Streaming server",Toast.LENGTH_LONG).show();
                    break;
                }
                // Buffering swaps the button for the spinner and keeps mIsPlaying and the icon
                // unchanged, so they come back as they were if the same state resumes.
                case PlaybackStateCompat.STATE_BUFFERING: {
                    img_playPause.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                }
                // Connecting, seeking and skipping states leave the views exactly as they were.
                case PlaybackStateCompat.STATE_CONNECTING: {

                    break;
                }
                case PlaybackStateCompat.STATE_FAST_FORWARDING: {

                    break;
                }
                case PlaybackStateCompat.STATE_REWINDING: {

                    break;
                }
                case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT: {

                    break;
                }
                case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS: {

                    break;
                }
                case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM: {

                    break;
                }
                // Stopped closes the screen; on Lollipop and later it also removes the task from
                // the recents list.
                case PlaybackStateCompat.STATE_STOPPED: {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }

                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata is ignored; otherwise it is stored for the favourite button before the
            // views are filled.
            if (metadata == null) {
                return;
            }
            setMetadata(metadata);
            String name=metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String language=metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            String icon=metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);

            String isPresent = sqLiteHelper.checkWhetherFavoriteAdded(name,language);
            // The filled heart is set only for a result of exactly 1; any other non-zero value
            // leaves the icon as it was.
            if(isPresent!=null && Integer.parseInt(isPresent)!=0){
               if(Integer.parseInt(isPresent)==1){
                   img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
               }
            }else {
                img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            }

            // The art URI is loaded by Glide into the station icon, with the default drawable
            // shown while it loads or if there is none.
            GlideApp.with(getApplicationContext())
                    .load(icon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_default).into(img_fm_icon);
            // A title such as "Station-Hindi" splits into the name "Station" and the language
            // "Hindi", and the heart is hidden. A title without a hyphen shows whole, with the
            // artist field as its language and a visible heart. Text after a second hyphen is
            // dropped.
            String[] arr = name.split("-");
            if(arr.length>1) {
                String fmName = arr[0];
                String titleLanguage = arr[1];
                tv_fmName.setText(fmName);
                tv_language.setText(titleLanguage);
                img_favourite.setVisibility(View.INVISIBLE);
            }else{
                tv_fmName.setText(arr[0]);
                tv_language.setText(language);
                img_favourite.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);

        }

    }

    /**
     * Gives f(t) = 1 − e^(−t/amplitude)·cos(frequency·t), which starts at 0 and swings around 1
     * with a shrinking swing; the field defaults are always replaced by the constructor.
     */
    private class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }

    private void loadBanner() {
        // Create a new ad view.
        AdView adView = new AdView(this);
        // The ad unit id comes from a string resource; both the unit and the size are set before
        // loadAd, as AdView requires.
        adView.setAdUnitId(getString(R.string.banner));

        // Replace ad container with new ad view.
        banner_container.removeAllViews();
        banner_container.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /** Determine the ad width from the container width, falling back to the screen width. */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = banner_container.getWidth();

        // If the container has not been laid out yet, use the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels are turned into density-independent units and truncated: a width of 1080 px at
        // density 2.75 gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
