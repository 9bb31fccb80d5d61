/*
 * Splash screen that sets two asset fonts on its texts, resets shared playback and screen state in
 * Constants and MusicLibrary, and connects a MediaBrowserHelper to MusicService for the
 * by-language catalog. When the catalog's children arrive, the connection callback sets
 * isChildrenLoaded and calls navigateToNextScreen. That opens ActivityLandingScreen and finishes
 * the splash, or retries every second while the flag is false.
 */
package com.mellelio.india.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.mellelio.india.R;
import com.mellelio.india.client.MediaBrowserHelper;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.utils.Constants;

import java.util.List;

public class ActivitySplashScreen extends AppCompatActivity {

    private MediaBrowserHelper mMediaBrowserHelper;
    private Bundle mVoiceSearchParams;
    private boolean isChildrenLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        Typeface face_regular = Typeface.createFromAsset(getAssets(), "aller_display.ttf");
        Typeface face_bold = Typeface.createFromAsset(getAssets(), "aller_bd.ttf");
        TextView tv_quotes = findViewById(R.id.tv_quotes);
        TextView tv_subquotes = findViewById(R.id.tv_subquotes);
        tv_quotes.setTypeface(face_regular);
        tv_subquotes.setTypeface(face_bold);

        // Reset on each launch: home screen, empty playing, favourite and home lists, click flags
        // off and the click counter at 1.
        Constants.currentScreen = Constants.CurrentScreen.HOME;
        MusicLibrary.clearPlayingQueues();
        MusicLibrary.clearFavourite();
        MusicLibrary.clearHome();
        Constants.isFullScreenClicked = false;
        Constants.isNextScreenClicked = false;
        Constants.isMediaItemClicked = false;
        Constants.noOfClicks = 1;

        mMediaBrowserHelper = new MediaBrowserConnection(this);
        // The connection is started here in onCreate; it is stopped in onStop and made again in
        // onStart, so a splash left before the catalog loaded loads it on its return.
        mMediaBrowserHelper.setMediaId(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE);
        mMediaBrowserHelper.onStart();
    }


    /**
     * Checks the flag on the UI thread. If it is false, it schedules itself again after 1000 ms
     * and repeats until the catalog is loaded.
     */
    private void navigateToNextScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isChildrenLoaded) {
                    Intent intent = new Intent(ActivitySplashScreen.this, ActivityLandingScreen.class);
                    startActivity(intent);
                    // Finishing removes the splash, so back from the landing screen does not
                    // return here.
                    finish();
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateToNextScreen();
                        }
                    }, 1000);
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs the helper's onStart each time the activity becomes visible, pairing with onStop
        // below.
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA " , "onConnected()");
            // Any stored voice search is sent once through this activity's controller and then
            // cleared.
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivitySplashScreen.this).getTransportControls()
                        .playFromSearch(query, mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            // The flag is set before navigating, so the first check in navigateToNextScreen moves
            // on.
            isChildrenLoaded = true;
            navigateToNextScreen();
        }
    }
}
