/*
 * Shows a vertical list of categories, each filled with its stations, plus a mini player bar, all
 * fed by a media browser connection to MusicService. On start the helper is given the by-language
 * root id and started; onChildrenLoaded puts the root's children into the adapter and subscribes
 * each child id, and the station lists that come back are kept in stationsByLanguage and handed to
 * the adapter. Taps return through onClick: a category opens ActivityMediaBrowser, while a station
 * rebuilds the play queue on a background task and then plays from its position.
 * MediaBrowserListener copies playback state and metadata into the bar, and voice-search extras
 * wait in mVoiceSearchParams until a controller exists.
 */
package com.mellelio.india.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.mellelio.india.R;
import com.mellelio.india.adapters.VerticalRecyclerViewAdapter;
import com.mellelio.india.client.MediaBrowserHelper;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Landing page listing the radio categories together with the stations loaded for each of them.
 */
public class ActivityLandingScreen extends ActionBarCastActivity {
    private TextView stationName;
    private TextView dialogText;
    private CardView subPlayer;
    private Dialog dialog;
    private LinearLayout banner_container;
    private ImageView trigger;
    /**
     * Written only by the playback-state callback; the trigger button reads it to choose between
     * pause and play.
     */
    private boolean mIsPlaying;
    private ProgressBar progressBar;
    private RecyclerView mRecyclerView;
    private ImageView img_fm_icon_bottom;
    private VerticalRecyclerViewAdapter verticalRecyclerViewAdapter;
    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Holds voice-search extras until they can be sent; set to null as soon as they are used.
     */
    private Bundle mVoiceSearchParams;
    /**
     * Ids of the last tapped item and the list it came from, set in onClick; playMedia reads
     * mediaId back through getMediaId.
     */
    private String parentMediaId, mediaId;
    /**
     * Passed to the adapter once in init; later contents arrive through the adapter's setList, not
     * through this field.
     */
    private List<MediaBrowserCompat.MediaItem> languages = new ArrayList<>();
    /**
     * Keyed by parent id, so a repeat load for the same category replaces its entry; the whole map
     * goes to the adapter after each load.
     */
    private HashMap<String, List<MediaBrowserCompat.MediaItem>> stationsByLanguage = new HashMap<>();

    public String getParentMediaId() {
        return parentMediaId;
    }

    public void setParentMediaId(String parentMediaId) {
        this.parentMediaId = parentMediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public MediaBrowserHelper getMediaBrowserHelper() {
        return mMediaBrowserHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view with findViewById.
        setContentView(R.layout.activity_landing_page);
        initializeToolbar();
        setToolbarVisibility(true);
        setTabLayoutVisibility(false);
        // Built before anything can call showDialog, which skips showing while the dialog is null.
        createDialog();
        init();
        Constants.currentScreen = Constants.CurrentScreen.HOME;
        // A voice search that launches this screen is played once connected, as in onNewIntent.
        if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(getIntent().getAction())) {
            mVoiceSearchParams = getIntent().getExtras();
        }
        // Created here rather than in onStart, because onStart already calls into the helper and
        // would fail without it.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Posted to the banner container so loading runs on the main thread after work
                // already queued for that view; getAdSize falls back to the screen width if the
                // container still has no width.
                banner_container.post(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        banner_container = findViewById(R.id.banner_container);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.rvVertical);
        img_fm_icon_bottom = findViewById(R.id.img_fm_icon_bottom);
        trigger = findViewById(R.id.playTrigger);
        stationName = findViewById(R.id.name);
        subPlayer = findViewById(R.id.sub_player);
        // Stays hidden until the first playing, paused, none or error state makes it visible.
        trigger.setVisibility(View.GONE);
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsPlaying) {
                    mMediaBrowserHelper.getTransportControls().pause();
                } else {
                    mMediaBrowserHelper.getTransportControls().play();
                }
            }
        });
        subPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The three flags record that the fullscreen screen was opened from the
                        // player bar and not from a list tap.
                        Constants.isFullScreenClicked = true;
                        Constants.isNextScreenClicked = false;
                        Constants.isMediaItemClicked = false;
                        navigateToFullScreen();
                    }
                });
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the root id as the parent for the category rows; its rows start empty
        // and are filled once children load.
        verticalRecyclerViewAdapter = new VerticalRecyclerViewAdapter(this, languages, MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE);
        mRecyclerView.setAdapter(verticalRecyclerViewAdapter);
    }

    private void navigateToFullScreen() {
        Intent intent = new Intent(this, ActivityFullscreen.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set again here, and not only in onCreate, so the value is HOME each time this screen
        // becomes visible.
        Constants.currentScreen = Constants.CurrentScreen.HOME;
        // The id must be set before the helper's onStart, so the root list is the one requested.
        mMediaBrowserHelper.setMediaId(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE);
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the helper's onStart in onStart.
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            // Voice search extras are used and cleared in onConnected, so each query runs once;
            // while already connected, they are used here at once.
            mVoiceSearchParams = intent.getExtras();
            if (getMediaControllerCompat() != null) {
                mMediaBrowserHelper.getTransportControls().playFromSearch(
                        mVoiceSearchParams.getString(SearchManager.QUERY), mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
        }
    }

    /**
     * A parent equal to the root means the item is a category, which opens the browser screen;
     * otherwise an item whose id starts with the root id is a station and is queued and played.
     * Any other id only counts the click and stores the ids.
     */
    public void onClick(String parentMediaId, String mediaId) {
        Constants.isFullScreenClicked = false;
        Constants.noOfClicks++;
        setMediaId(mediaId);
        setParentMediaId(parentMediaId);
        if (parentMediaId.equals(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE)) {
            Constants.isNextScreenClicked = true;
            Constants.isMediaItemClicked = false;
            navigateToMediaBrowser(mediaId);
        } else if (mediaId.startsWith(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE)) {
            Constants.isNextScreenClicked = false;
            Constants.isMediaItemClicked = true;
            playStation(parentMediaId, mediaId);
        }
    }

    private void playStation(String parentMediaId, String mediaId) {
        // The character class makes the bar a literal separator rather than regex alternation. For
        // "a|b" the split gives two parts and the station is played; an id with no bar gives one
        // part and nothing happens.
        String[] splitData = mediaId.split("[|]");
        if (splitData.length > 1) {
            prepareQueue(parentMediaId, mediaId);
        }
    }

    private void navigateToMediaBrowser(String mediaId) {
        Intent intent = new Intent(this, ActivityMediaBrowser.class);
        intent.putExtra("mediaId", mediaId);
        startActivity(intent);
    }

    @SuppressLint("StaticFieldLeak")
    private void prepareQueue(final String parentMediaId, final String mediaId) {
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog("Loading...");
                MusicLibrary.clearPlayingQueues();
            }

            @Override
            protected String doInBackground(String... strings) {
                // The service's queue is cleared first, so the items added below make up the whole
                // new queue.
                mMediaBrowserHelper.getTransportControls().sendCustomAction("CLEAR_ALL", null);
                List<MediaMetadataCompat> queue = MusicLibrary.getMediaItems(parentMediaId);
                // Items are added in the order getMediaItems returns them, which is the same order
                // getClickedPosition searches, so the index it finds matches the queue.
                for (final MediaMetadataCompat track : queue) {
                    MediaDescriptionCompat description = track.getDescription();
                    getMediaControllerCompat().addQueueItem(description);
                    String queueMediaId = track.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                    MusicLibrary.addPlayingQueueMediaItems(queueMediaId, track, MusicLibrary.getStreamingUrl(queueMediaId));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                setMediaId(mediaId);
                playMedia(parentMediaId, mediaId);
                dismissDialog();
            }
        }.execute();
    }

    private void playMedia(final String parentMediaId, final String mediaId) {
        // The parent id is recorded before playback so the rest of the app can tell which list is
        // playing.
        Constants.setPlayingParentMediaId(parentMediaId);
        int queueIndex = getClickedPosition(parentMediaId, mediaId);
        Bundle bundle = new Bundle();
        // The service receives the tapped item's queue index under the key "position".
        bundle.putInt("position", queueIndex);
        mMediaBrowserHelper.getTransportControls().playFromMediaId(getMediaId(), bundle);
    }

    /**
     * Linear search of the parent list, comparing media ids without regard to case and stopping at
     * the first match. For ids [a, b, c] and mediaId "B" it returns 1; an empty list or no match
     * returns 0, the first item.
     */
    private int getClickedPosition(String parentMediaId, String mediaId) {
        List<MediaMetadataCompat> queue = MusicLibrary.getMediaItems(parentMediaId);
        int queueIndex = 0;
        for (int i = 0; i < queue.size(); i++) {
            String clickedMediaItem = queue.get(i).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            if (clickedMediaItem != null && clickedMediaItem.equalsIgnoreCase(mediaId)) {
                queueIndex = i;
                break;
            }
        }
        return queueIndex;
    }

    public MediaControllerCompat getMediaControllerCompat() {
        return mMediaBrowserHelper.getMediaController();
    }

    private class MediaBrowserConnection extends MediaBrowserHelper {

        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            // The base class runs first; voice-search extras that arrived before the connection
            // are then played once and cleared.
            super.onConnected(mediaController);
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivityLandingScreen.this).getTransportControls().
                        playFromSearch(query, mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            if (parentId.equals(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE)) {
                // The adapter is cleared before the new list is set, so a reload does not
                // duplicate rows.
                verticalRecyclerViewAdapter.clear();
                verticalRecyclerViewAdapter.setList(children);
                // One helper is reused for every category: each pass points it at the next child
                // id and subscribes, and after the loop it holds the last child's id. Each
                // category's stations then return through the else branch.
                for (MediaBrowserCompat.MediaItem item : children) {
                    String mediaId = item.getDescription().getMediaId();
                    // If the helper field is null, a new connection with its own listener is built
                    // before subscribing.
                    if (getMediaBrowserHelper() == null) {
                        mMediaBrowserHelper = new MediaBrowserConnection(ActivityLandingScreen.this);
                        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
                    }
                    getMediaBrowserHelper().setMediaId(mediaId);
                    getMediaBrowserHelper().subscribe();
                }
            } else {
                stationsByLanguage.put(parentId, children);
                verticalRecyclerViewAdapter.notifyChild(stationsByLanguage);
            }
        }
    }

    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // A null state is ignored, and states not listed below leave the bar unchanged.
            if (playbackState != null) {
                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_PAUSED:
                        trigger.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        break;
                    case PlaybackStateCompat.STATE_STOPPED:
                        // A stopped session closes this screen; from Lollipop on the task is also
                        // removed from the recent apps list.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        trigger.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        trigger.setImageResource(R.drawable.ic_pause);
                        mIsPlaying = true;
                        break;
                    // While buffering, the play/pause button is hidden and the spinner shown;
                    // playing, paused and error reverse this.
                    case PlaybackStateCompat.STATE_BUFFERING:
                        trigger.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    // An error resets the button to play, just like pause, and also shows a long
                    // toast.
                    case PlaybackStateCompat.STATE_ERROR:
                        trigger.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        Toast.makeText(ActivityLandingScreen.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadataCompat) {
            // Null metadata leaves the bar as it is.
            if (metadataCompat == null) {
                return;
            }
            String title = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            // The logo is read as the stored string, so a station without one gives "" here.
            String uri = metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
            stationName.setText(title);
            String url = Uri.parse(uri).toString();
            // The logo is loaded only for a non-empty URL, with the default icon as a placeholder
            // while it loads.
            if (!url.isEmpty()) {
                GlideApp.with(ActivityLandingScreen.this).
                        load(url).
                        diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).
                        placeholder(R.drawable.ic_default).
                        into(img_fm_icon_bottom);
            }
            // The bar is made visible on every metadata update, so it appears once something has
            // been loaded for playback.
            subPlayer.setVisibility(View.VISIBLE);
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

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Both items are hidden on this screen; if either lookup returns null, the resulting
        // exception is caught and printed and the menu is still shown.
        try {
            MenuItem mSearch = menu.findItem(R.id.search);
            MenuItem item = menu.findItem(R.id.menu_switch_layout);
            item.setVisible(false);
            mSearch.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is inflated inside a try, so a failure is printed and the method still
        // returns true.
        try {
            getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The layout switch item is consumed without doing anything; every other item goes to the
        // base class.
        if (item.getItemId() == R.id.menu_switch_layout) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the loading dialog shown while some actions are in progress.
     */
    private void createDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialogText = dialog.findViewById(R.id.progressText);
    }

    private void showDialog(String text) {
        // Does nothing if createDialog has not run yet.
        if (dialog != null) {
            dialogText.setText(text);
            dialog.show();
        }
    }

    private void dismissDialog() {
        // Relies on createDialog having run in onCreate, since there is no null check here.
        dialog.dismiss();
    }

    private void loadBanner() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        // Old views are removed first, so repeated calls leave only one ad view in the container.
        banner_container.removeAllViews();
        banner_container.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // The container width is in pixels and is 0 before layout; the screen width is used then.
        float adWidthPixels = banner_container.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // Pixels are turned into density-independent units for the adaptive size. For example,
        // 1080 px at density 2.625 gives 411.43, cut to 411.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
