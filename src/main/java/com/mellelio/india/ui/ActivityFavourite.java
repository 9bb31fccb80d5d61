/*
 * Shows the user's favourite radio stations grouped by language and controls their playback
 * through a media browser connection to MusicService. onCreate builds the loading dialog, views
 * and adapter before it creates the connection, so the connection callbacks always find them in
 * place, and onStart/onStop pass the lifecycle on to the helper. When the favourites root loads,
 * each language group is subscribed in turn, and its stations are gathered in stationsByLanguage
 * and handed to the adapter. Taps come back through onClick: a language row opens
 * ActivityMediaBrowser, while a station rebuilds the playing queue on a background task and then
 * plays from its index. MediaBrowserListener keeps the mini player's title, logo, play/pause
 * button and spinner in step with the session state.
 */
package com.mellelio.india.ui;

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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellelio.india.R;
import com.mellelio.india.adapters.VerticalRecyclerViewAdapter;
import com.mellelio.india.client.MediaBrowserHelper;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityFavourite extends ActionBarCastActivity {

    // A RecyclerView to display the favourite stations
    private RecyclerView mRecyclerView;

    /**
     * Built over the languages list in init; later rows arrive through setList and station groups
     * through notifyChild.
     */
    private VerticalRecyclerViewAdapter verticalRecyclerViewAdapter;

    private MediaBrowserHelper mMediaBrowserHelper;

    /**
     * Passed to the adapter at construction; loaded language rows reach the adapter through
     * setList rather than by being added here.
     */
    private List<MediaBrowserCompat.MediaItem> languages = new ArrayList<>();
    /**
     * Keyed by the language group's parent id, so a repeated load for the same group replaces its
     * earlier list instead of adding a second one.
     */
    private HashMap<String, List<MediaBrowserCompat.MediaItem>> stationsByLanguage = new HashMap<String, List<MediaBrowserCompat.MediaItem>>();

    private TextView stationName;


    /**
     * Extras of a voice search intent, held until the controller connects; onConnected sends them
     * and resets this to null.
     */
    private Bundle mVoiceSearchParams;

    /**
     * Set on every onClick together with mediaId; the clicked ids are kept so playMedia can read
     * the station id back through getMediaId.
     */
    private String parentMediaId;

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

    private String mediaId;

    private ProgressBar progressBar;
    private ImageView img_fm_icon_bottom, trigger;
    /**
     * Last known play state from the session; the play/pause trigger reads it to decide whether a
     * tap sends pause or play.
     */
    private boolean mIsPlaying;
    private Dialog dialog;
    private CardView subPlayer;
    private TextView dialogText;

    public MediaBrowserHelper getMediaBrowserHelper() {
        return mMediaBrowserHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        initializeToolbar();
        setToolbarVisibility(true);
        setTabLayoutVisibility(false);
        createDialog();
        init();
        // Also set again in onStart, so returning to this activity from another screen restores
        // the value.
        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
        // Created after init because the connection's callbacks write to the adapter and views
        // that init sets up.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        // The helper subscribes to whichever media id it currently holds, so the favourites root
        // must be set before onStart connects.
        mMediaBrowserHelper.setMediaId(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void init() {
        progressBar = findViewById(R.id.progressBar);
        // Spinner and trigger stay hidden until the first playback state arrives and the listener
        // shows one of them.
        progressBar.setVisibility(View.GONE);
        mRecyclerView = findViewById(R.id.rvVertical);
        img_fm_icon_bottom = findViewById(R.id.img_fm_icon_bottom);
        trigger = findViewById(R.id.playTrigger);
        trigger.setVisibility(View.GONE);
        stationName = findViewById(R.id.name);
        subPlayer = findViewById(R.id.sub_player);
        // Toggles playback from mIsPlaying; if it is false (nothing played yet, paused, stopped or
        // error) a tap sends play.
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
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the full-screen path for the next screen: the full-screen flag is
                        // set and the next-screen and item flags are cleared.
                        Constants.isFullScreenClicked = true;
                        Constants.isNextScreenClicked = false;
                        Constants.isMediaItemClicked = false;
                        navigateToFullScreen();
                    }
                });
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        verticalRecyclerViewAdapter = new VerticalRecyclerViewAdapter(this, languages, MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE);
        mRecyclerView.setAdapter(verticalRecyclerViewAdapter);


    }

    private void navigateToFullScreen() {
        Intent intent = new Intent(this, ActivityFullscreen.class);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
        // onChildrenLoaded leaves the helper holding the last language id it subscribed to, so the
        // root id is restored here before reconnecting.
        mMediaBrowserHelper.setMediaId(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE);
        mMediaBrowserHelper.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only search intents are kept; any other new intent is ignored, and the intent that first
        // created the activity is not checked here.
        if (intent.getAction() != null && intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            mVoiceSearchParams = intent.getExtras();
        }
    }

    /**
     * Entry point for adapter taps: a child of the favourites root is a language group and opens
     * the browser, while an id that begins with the root id is a station and is played. Any other
     * combination is ignored, though the ids are still stored.
     */
    public void onClick(String parentMediaId, String mediaId) {
        Constants.isFullScreenClicked = false;
        setMediaId(mediaId);
        setParentMediaId(parentMediaId);
        if (parentMediaId.equals(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            Constants.isNextScreenClicked = true;
            Constants.isMediaItemClicked = false;
            navigateToMediaBrowser(mediaId);
        } else if (mediaId.startsWith(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            Constants.isNextScreenClicked = false;
            Constants.isMediaItemClicked = true;
            playStation(parentMediaId, mediaId);
        }
    }

    private void playStation(String parentMediaId, String mediaId) {
        // The pattern is a character class so the pipe is matched literally rather than read as
        // alternation; "x" gives one part and is ignored, "x|y" gives two and is queued.
        String[] arr = mediaId.split("[|]");
        if (arr.length > 1) {
            prepareQueue(parentMediaId, mediaId);
        }
    }

    private void navigateToMediaBrowser(String mediaId) {
        Intent intent = new Intent(this, ActivityMediaBrowser.class);
        intent.putExtra("mediaId", mediaId);
        startActivity(intent);
    }

    /**
     * onPreExecute runs on the UI thread (dialog, clear library queues), doInBackground fills both
     * queues off it, and onPostExecute returns to the UI thread to start playback. Playback starts
     * only after the queue is complete, so the index from getClickedPosition refers to an item
     * already in the queue.
     */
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
                // Empties the session queue first so stations from a previously played group do
                // not stay in front of the new ones.
                mMediaBrowserHelper.getTransportControls().sendCustomAction("CLEAR_ALL", null);
                for (MediaMetadataCompat mediaMetadataCompat : MusicLibrary.getMediaItems(parentMediaId)) {
                    MediaDescriptionCompat description = mediaMetadataCompat.getDescription();
                    // Items are added in the order getMediaItems returns them, which is the same
                    // order getClickedPosition scans.
                    getMediaControllerCompat().addQueueItem(description);
                    String queueMediaId = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                    // Mirrors each queued item into the library's playing queue together with its
                    // streaming URL.
                    MusicLibrary.addPlayingQueueMediaItems(queueMediaId, mediaMetadataCompat, MusicLibrary.getStreamingUrl(queueMediaId));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The field may have been changed by another tap while the task ran; resetting it
                // makes playMedia, which reads getMediaId, play this task's station.
                setMediaId(mediaId);
                playMedia(parentMediaId, mediaId);
                dismissDialog();
            }
        }.execute();
    }

    private void playMedia(String parentMediaId, String mediaId) {
        Constants.setPlayingParentMediaId(parentMediaId);
        // The index is taken from the same list that built the queue, so it points at the clicked
        // station as long as that list has not changed since.
        int clickedPosition = getClickedPosition(parentMediaId, mediaId);
        Bundle bundle = new Bundle();
        bundle.putInt("position", clickedPosition);
        mMediaBrowserHelper.getTransportControls().playFromMediaId(getMediaId(), bundle);
    }

    /**
     * Linear scan with a case-insensitive match, skipping items with no id. For ids [A, B, C] and
     * "b" the result is 1; if nothing matches the result stays 0, so the first station plays.
     */
    private int getClickedPosition(String parentMediaId, String mediaId) {
        List<MediaMetadataCompat> mediaItemList = MusicLibrary.getMediaItems(parentMediaId);
        int clickedPosition = 0;
        for (int i = 0; i < mediaItemList.size(); i++) {
            String itemMediaId = mediaItemList.get(i).getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
            if (itemMediaId != null) {
                if (itemMediaId.equalsIgnoreCase(mediaId)) {
                    clickedPosition = i;
                    break;
                }
            }
        }
        return clickedPosition;
    }

    private class MediaBrowserListener extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Null states carry nothing to show, so the UI is left as it is.
            if (state == null) {
                return;
            }

            switch (state.getState()) {
                case PlaybackStateCompat.STATE_PLAYING: {
                    progressBar.setVisibility(View.INVISIBLE);
                    trigger.setVisibility(View.VISIBLE);
                    trigger.setImageResource(R.drawable.ic_pause);
                    mIsPlaying = true;
                    break;
                }
                case PlaybackStateCompat.STATE_PAUSED: {
                    progressBar.setVisibility(View.INVISIBLE);
                    trigger.setVisibility(View.VISIBLE);
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;
                }
                case PlaybackStateCompat.STATE_NONE: {
                    progressBar.setVisibility(View.INVISIBLE);
                    trigger.setVisibility(View.VISIBLE);
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;
                }
                case PlaybackStateCompat.STATE_STOPPED: {
                    // A stopped session closes this screen; from Lollipop on the task is also
                    // removed from the recents list.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    break;
                }
                case PlaybackStateCompat.STATE_BUFFERING: {
                    // While buffering the spinner takes the place of the play/pause button;
                    // playing, paused, none and error swap them back.
                    progressBar.setVisibility(View.VISIBLE);
                    trigger.setVisibility(View.INVISIBLE);
                    break;
                }

                case PlaybackStateCompat.STATE_ERROR: {
                    progressBar.setVisibility(View.INVISIBLE);
                    trigger.setVisibility(View.VISIBLE);
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    // Shown in addition to the paused-style controls so the user can retry with
                    // play.
                    Toast.makeText(ActivityFavourite.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                    break;
                }
                // Connecting and the seek or skip states below leave the controls unchanged.
                case PlaybackStateCompat.STATE_CONNECTING: {
                    break;
                }
                case PlaybackStateCompat.STATE_FAST_FORWARDING:
                    break;
                case PlaybackStateCompat.STATE_REWINDING:
                    break;
                case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                    break;
                case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                    break;
                case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {
            if (mediaMetadata == null) {
                return;
            }

            final String title = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            // The logo is read as the stored string, so a station without one gives "" here.
            final String iconUri = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);

            stationName.setText(title);

            // An empty logo string skips the image load, so the previous logo stays; otherwise
            // Glide shows the default icon until the image arrives.
            String uri = (Uri.parse(iconUri)).toString();
            if (!uri.isEmpty()) {
                GlideApp.with(ActivityFavourite.this)
                        .load(uri)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_default)
                        .into(img_fm_icon_bottom);
            }
            // The mini player becomes visible with the first metadata that is not null.
            subPlayer.setVisibility(View.VISIBLE);

        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);

        }

    }

    public MediaControllerCompat getMediaControllerCompat() {
        return mMediaBrowserHelper.getMediaController();
    }

    /**
     * Binds the helper to MusicService and routes connection and subscription results back into
     * this activity.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ", "onConnected()");
            // A voice search that arrived before the connection existed is sent only now, once
            // transport controls are available.
            if (mVoiceSearchParams != null) {
                // We have a pending search action; since the controller is
                // connected, send it.
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivityFavourite.this).getTransportControls()
                        .playFromSearch(query, mVoiceSearchParams);

                // We have now finished processing the voice search.
                mVoiceSearchParams = null;
            }

        }

        /**
         * Called for the root and again for every language subscription; a language's result
         * arrives with that language as parentId and takes the else branch.
         */
        @Override
        protected void onChildrenLoaded(@NonNull final String parentId,
                                        @NonNull final List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            Log.e("ActivityLandingScreen", "onChildrenLoaded:ParentId " + parentId);
            if (parentId.equals(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
                // Clearing before setList replaces the rows when the root is loaded again after a
                // reconnect.
                verticalRecyclerViewAdapter.clear();
                verticalRecyclerViewAdapter.setList(children);
                // Subscribe to each language group to load its stations
                for (MediaBrowserCompat.MediaItem item : children) {
                    String mediaId = item.getDescription().getMediaId();
                    // The helper holds a single media id, so it is set just before each subscribe;
                    // after the loop it holds the last language's id.
                    getMediaBrowserHelper().setMediaId(mediaId);
                    getMediaBrowserHelper().subscribe();

                }
            } else {
                stationsByLanguage.put(parentId, children);
                // The whole map is passed each time a group arrives, so the adapter can fill in
                // stations group by group as they load.
                verticalRecyclerViewAdapter.notifyChild(stationsByLanguage);
            }
        }

    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Search and layout switching are hidden on this screen.
        try {
            // Wrapped in try because either item may be missing from the inflated menu; the menu
            // is still shown when it is.
            MenuItem searchItem = menu.findItem(R.id.search);
            MenuItem menuSwitchLayout = menu.findItem(R.id.menu_switch_layout);
            menuSwitchLayout.setVisible(false);
            searchItem.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflation errors are only printed; returning true still shows whatever menu was
            // built.
            getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The layout switch is consumed here with no effect, so the superclass never handles it.
        if (item.getItemId() == R.id.menu_switch_layout) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the landing screen is started explicitly so back always
        // leads there, whatever lies below in the back stack.
        super.onBackPressed();
        Intent intent = new Intent(this, ActivityLandingScreen.class);
        startActivity(intent);
        finish();
    }

    /**
     * Built once in onCreate with no title bar, before prepareQueue can call showDialog or
     * dismissDialog.
     */
    private void createDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialogText = dialog.findViewById(R.id.progressText);
    }

    private void showDialog(String text) {
        // Reuses the single dialog, changing only its text.
        if (dialog != null) {
            dialogText.setText(text);
            dialog.show();
        }
    }

    /**
     * Relies on createDialog having run in onCreate, since there is no null check here.
     */
    private void dismissDialog() {
        dialog.dismiss();
    }

}
