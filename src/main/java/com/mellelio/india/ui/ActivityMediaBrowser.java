/*
 * Shows a station list fragment under a toolbar, with a bottom mini-player and a banner ad, and
 * passes taps to MusicService through a MediaBrowserHelper subclass. onCreate takes the parent
 * media id from the launching intent and writes it to PrefStore; onStart reads it back if the
 * field is null, then starts the helper. A station tap plays at once when its parent matches the
 * one recorded in Constants; otherwise it first rebuilds the session queue from MusicLibrary on a
 * background task. Controller callbacks drive the play/pause button, spinner, title and icon, and
 * refresh the fragment.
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
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.util.Log;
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
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mellelio.india.R;
import com.mellelio.india.client.MediaBrowserHelper;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.utils.Constants;
import com.mellelio.india.utils.PrefStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Inherits initializeToolbar, setToolbarVisibility and setTabLayoutVisibility, which onCreate
 * calls before building its own views.
 */
public class ActivityMediaBrowser extends ActionBarCastActivity {

    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Written only by the playback-state callback: true on PLAYING, false on PAUSED, ERROR and
     * NONE. BUFFERING and STOPPED leave the last value, and the mini-player button reads it to
     * choose between pause and play.
     */
    private boolean mIsPlaying;
    /**
     * Holds the extras of a play-from-search intent taken in onNewIntent. onConnected uses them
     * once and then nulls the field, so the same search is not sent again on a later connection.
     */
    private Bundle mVoiceSearchParams;
    private ProgressBar progressBar;

    private TextView stationName;
    private CardView subPlayer;

    /**
     * The download loop keeps copying only while this is true. stopRecording clears it from
     * another thread to end the copy after the buffer in hand.
     */
    private boolean mStartRecording = false;
    /**
     * Set in onCreate to a fixed name under the external storage root, so each recording
     * overwrites the previous file.
     */
    private String fileName;
    /**
     * Kept as fields so the finally block in downloadAudioIncrement can close whichever stream was
     * opened before a failure.
     */
    private InputStream inputStream = null;
    private FileOutputStream fileOutputStream = null;
    private ImageView trigger,img_fm_icon_bottom;
    /**
     * parentMediaId is the category the list shows and is recorded as the playing parent. mediaId
     * is the last tapped item, which playMedia looks up and plays.
     */
    private String parentMediaId;
    private String mediaId;
    private PrefStore prefStore;
    private LinearLayout banner_container;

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

    public PrefStore getPrefStore() {
        return prefStore;
    }

    /**
     * Both are set to true by the connection callbacks and never reset in this class.
     */
    private boolean isChildrenLoaded;
    private boolean isConnected;

    public boolean isChildrenLoaded() {
        return isChildrenLoaded;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Built once in onCreate. showDialog and dismissDialog reuse the same instance around queue
     * rebuilding.
     */
    private Dialog dialog;
    private TextView dialogText;


    /**
     * Created in onCreate and used by search filtering, layout switching and both controller
     * callbacks.
     */
    private FragmentStation fragmentStationList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_browser);
        initializeToolbar();
        setToolbarVisibility(true);
        setTabLayoutVisibility(false);
        createDialog();
        // init assigns prefStore and the views, so it must run before the prefStore write below
        // and before any callback touches trigger or progressBar.
        init();
        // When the intent has no such extra this is null, and onStart then swaps in the value
        // stored under "mediaId".
        String parentMediaId = getIntent().getStringExtra("mediaId");
        setParentMediaId(parentMediaId);
        prefStore.setStringData("mediaId",parentMediaId);
        // The helper is only built and given its listener here. It is started in onStart, after it
        // has been given the parent id.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.setMediaId(parentMediaId);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        // Recording target path: external storage root plus "/Arivu.mp3".
        fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        fileName += "/Arivu.mp3";

        fragmentStationList = new FragmentStation();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentStationList).commit();
        // Posting defers the ad until the container has been laid out, so getAdSize can use its
        // real width rather than 0.
        banner_container.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    private void init() {
        prefStore = PrefStore.with(this);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        banner_container = findViewById(R.id.banner_container);
        img_fm_icon_bottom = findViewById(R.id.img_fm_icon_bottom);
        trigger = findViewById(R.id.playTrigger);
        trigger.setVisibility(View.GONE);
        stationName = findViewById(R.id.name);
        subPlayer = findViewById(R.id.sub_player);

        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsPlaying comes from the last playback state, so the same button toggles
                // between pause and play.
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
                navigateToNextScreen();
            }
        });

    }

    /**
     * Opens ActivityFullscreen. The click arrives on the UI thread, so runOnUiThread runs the
     * block right away.
     */
    private void navigateToNextScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivityMediaBrowser.this, ActivityFullscreen.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onStart() {
        super.onStart();
        // A null parent id means the intent gave none. The last id saved in PrefStore is used
        // instead, and it is handed to the helper before it starts.
        if (getParentMediaId() == null) {
            setParentMediaId(prefStore.getStringData("mediaId", ""));
        }
        mMediaBrowserHelper.setMediaId(getParentMediaId());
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
        // Only voice play-from-search intents are kept. Their extras wait in mVoiceSearchParams
        // until onConnected.
        if (intent.getAction() != null &&
                intent.getAction().equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            mVoiceSearchParams = intent.getExtras();
        }
    }

    /**
     * Chooses between direct play and a queue rebuild. For example, if Constants records parent
     * "A" and the tap comes from "A", the current queue is reused; a tap from "B", or none
     * recorded, rebuilds the queue first.
     */
    public void onClick(String parentMediaId, String mediaId) {
        Log.e("MEDIA_ID ", mediaId);
        String existingParentMediaId = Constants.getPlayingParentMediaId();
        if (existingParentMediaId != null) {
            if (parentMediaId.equals(existingParentMediaId)) {
                setMediaId(mediaId);
                playMedia();
            } else {
                prepareQueue(mediaId);
            }
        } else {
            prepareQueue(mediaId);
        }
    }

    /**
     * onPreExecute (UI thread) shows the dialog and clears MusicLibrary's playing queues.
     * doInBackground fills both queues, and onPostExecute (UI thread) plays the captured mediaId
     * and then hides the dialog.
     */
    private void prepareQueue(String mediaId) {
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showDialog("Loading...");
                MusicLibrary.clearPlayingQueues();
            }

            @Override
            protected String doInBackground(String... strings) {
                // The service is told to clear its queue first, so after the loop it holds exactly
                // the current MusicLibrary items, in the same order as the local playing queue.
                mMediaBrowserHelper.getTransportControls().sendCustomAction("CLEAR_ALL", null);
                // Each item goes both to the session queue and to MusicLibrary's playing queue,
                // with its metadata and streaming URL, so the two lists stay index-aligned for
                // getClickedPosition.
                for (MediaBrowserCompat.MediaItem item : MusicLibrary.getMediaItems()) {
                    getMediaControllerCompat().addQueueItem(item.getDescription());
                    String mid = item.getDescription().getMediaId();
                    MusicLibrary.addPlayingQueueMediaItems(mid, MusicLibrary.getMetadata(mid), MusicLibrary.getStreamingUrl(mid));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                setMediaId(mediaId);
                playMedia();
                dismissDialog();
            }
        }.execute();
    }

    private void playMedia() {
        // Recording the parent here is what lets the next tap from the same category skip
        // prepareQueue.
        Constants.setPlayingParentMediaId(getParentMediaId());
        int clickedPosition = getClickedPosition(getMediaId());
        Bundle bundle = new Bundle();
        // The item's index in MusicLibrary.getMediaItems() travels with the play request under
        // "position".
        bundle.putInt("position", clickedPosition);
        mMediaBrowserHelper.getTransportControls().playFromMediaId(getMediaId(), bundle);
    }

    /**
     * Linear scan that ignores case. For ids [x, y, z], "Y" gives 1. No match, or a null mediaId,
     * gives 0, the first item.
     */
    private int getClickedPosition(String mediaId) {
        List<MediaBrowserCompat.MediaItem> items = MusicLibrary.getMediaItems();
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            String mid = items.get(i).getDescription().getMediaId();
            if (mid != null && mid.equalsIgnoreCase(mediaId)) {
                position = i;
                break;
            }
        }
        return position;
    }

    public MediaControllerCompat getMediaControllerCompat() {
        return mMediaBrowserHelper.getMediaController();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem search = menu.findItem(R.id.search);
            MenuItem layoutItem = menu.findItem(R.id.menu_switch_layout);

            switch (Constants.currentScreen) {
                case FAVOURITES:
                    search.setVisible(false);
                    break;
                case HOME:
                    search.setVisible(true);
                    break;
            }

            switchIcon(layoutItem);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The search action view is wired to filter the station list as text changes. A
            // failure is logged rather than stopping the menu.
            getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) searchItem.getActionView();
            search(searchView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_switch_layout) {
            // Toggles the span first, so switchIcon reads and saves the new value.
            switchLayout();
            switchIcon(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Submit returns false, leaving the SearchView's default handling. Each text change filters
     * the fragment's adapter, but only on HOME and only once the adapter exists.
     */
    private void search(SearchView searchView) {
        searchView.
                setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (Constants.currentScreen == Constants.CurrentScreen.HOME) {
                            if (fragmentStationList.getItemAdapter() != null) {
                                fragmentStationList.getItemAdapter().getFilter().filter(newText);
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * Any span other than one becomes one, and one becomes three; e.g. 3 → 1, 1 → 3. Every item is
     * then marked changed so all rebind in the new grid. Nothing happens off HOME.
     */
    public void switchLayout() {
        try {
            if (Constants.currentScreen == Constants.CurrentScreen.HOME) {
                if (fragmentStationList.getSpanCount() == Constants.SPAN_COUNT_ONE) {
                    fragmentStationList.setSpanCount(Constants.SPAN_COUNT_THREE);
                } else {
                    fragmentStationList.setSpanCount(Constants.SPAN_COUNT_ONE);
                }
                fragmentStationList.notifyItemRangeChanged(0, fragmentStationList.getItemCount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current span under SPAN_COUNT_STATIONS, so the choice is persisted whenever the
     * icon is refreshed. The three-column icon is shown only for three; any other span shows the
     * single-column icon.
     */
    public void switchIcon(MenuItem item) {
        try {
            if (Constants.currentScreen == Constants.CurrentScreen.HOME) {
                int spanCount = fragmentStationList.getSpanCount();
                prefStore.setIntegerData(Constants.SPAN_COUNT_STATIONS, spanCount);
                if (spanCount == Constants.SPAN_COUNT_THREE) {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                } else {
                    item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Binds MediaBrowserHelper to MusicService and reports connection and catalog loading back to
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
            isConnected = true;
            // A pending voice search is sent once through the activity's controller and then
            // dropped.
            if (mVoiceSearchParams != null) {
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivityMediaBrowser.this).getTransportControls()
                        .playFromSearch(query, mVoiceSearchParams);
                mVoiceSearchParams = null;
            }
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            Log.e("META_DATA", "MediaChildren");
            // The parentId argument is not used. The fragment is refreshed for the activity's own
            // parent id.
            isChildrenLoaded = true;
            fragmentStationList.notifyList(getParentMediaId());
        }
    }

    /**
     * Maps session state and metadata onto the mini-player views.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            if (playbackState == null) {
                return;
            }
            // STATE_CONNECTING, SKIPPING and the other states not listed change no views, but the
            // fragment refresh below still runs.
            switch (playbackState.getState()) {
                case PlaybackStateCompat.STATE_PAUSED:
                    progressBar.setVisibility(View.INVISIBLE);
                    trigger.setVisibility(View.VISIBLE);
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;
                case PlaybackStateCompat.STATE_PLAYING:
                    progressBar.setVisibility(View.INVISIBLE);
                    trigger.setVisibility(View.VISIBLE);
                    trigger.setImageResource(R.drawable.ic_pause);
                    mIsPlaying = true;
                    break;
                // Shows the spinner in place of the button and keeps mIsPlaying as it was, so a
                // tap after buffering acts on the prior state.
                case PlaybackStateCompat.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    trigger.setVisibility(View.INVISIBLE);
                    break;
                // A stopped session closes this screen. From Lollipop on, finishAndRemoveTask also
                // removes the task from recents.
                case PlaybackStateCompat.STATE_STOPPED:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                    break;
                // Same view reset as PAUSED, plus a long toast.
                case PlaybackStateCompat.STATE_ERROR:
                    progressBar.setVisibility(View.INVISIBLE);
                    trigger.setVisibility(View.VISIBLE);
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    Toast.makeText(ActivityMediaBrowser.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                    break;
                case PlaybackStateCompat.STATE_NONE:
                    progressBar.setVisibility(View.INVISIBLE);
                    trigger.setVisibility(View.VISIBLE);
                    trigger.setImageResource(R.drawable.ic_play);
                    mIsPlaying = false;
                    break;
            }
            // Runs for every non-null state, so list rows can reflect the new playback state.
            if (fragmentStationList != null) {
                fragmentStationList.notifyDataChanged();
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }
            String sName = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            // The logo is read as the stored string, so a station without one gives "" here.
            String url = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
            stationName.setText(sName);
            // An empty result skips Glide and leaves the icon the view already shows.
            String uri = Uri.parse(url).toString();
            if (!uri.isEmpty()) {
                GlideApp.with(ActivityMediaBrowser.this)
                        .load(uri)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_default)
                        .into(img_fm_icon_bottom);
            }
            // The mini-player becomes visible only after the first metadata arrives.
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


    private void createDialog() {
        dialog = new Dialog(this);
        // Title feature is dropped before setContentView, since window features must be requested
        // before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialogText = dialog.findViewById(R.id.progressText);
    }

    private void showDialog(String text) {
        // Guarded against a null dialog. dismissDialog is not guarded and relies on createDialog
        // having run in onCreate.
        if (dialog != null) {
            dialogText.setText(text);
            dialog.show();
        }
    }

    private void dismissDialog() {
        dialog.dismiss();
    }


    /**
     * Sets the flag before the thread starts, so the first check in the loop passes. An
     * IOException from the copy is logged and ends the thread.
     */
    private void startRecording(String streamURL) {
        mStartRecording = true;
        Runnable downloadAudio = new Runnable() {
            public void run() {
                try {
                    downloadAudioIncrement(streamURL);
                } catch (IOException e) {
                    Log.e(getClass().getName(), "Unable to initialize the MediaPlayer for" +
                            " fileUrl=" + streamURL, e);
                    return;
                }
            }
        };
        new Thread(downloadAudio).start();
    }

    // Copies the stream into fileName until it ends or recording is stopped.
    public void downloadAudioIncrement(String fileUrl) throws IOException {
        try {
            URL url = new URL(fileUrl);
            inputStream = url.openStream();
            Log.d("RECORD ", "url.openStream()");
            fileOutputStream = new FileOutputStream(fileName);
            Log.d("RECORD ", "FileOutputStream: " + fileName);
            // Reads in 16 KiB chunks. The log shows running thousands of bytes; e.g. after 40,960
            // bytes it prints 40.
            byte[] buffer = new byte[16 * 1024];
            int bytesRead = 0;
            int totalBytesRead = 0;
            Log.e("RECORD ", "Start Time: " + System.currentTimeMillis());

            // Stops when read returns -1 at end of stream or 0. The flag is checked after each
            // write, so at most one more chunk is saved after stopRecording.
            while ((bytesRead = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
                Log.d("RECORD ", "bytesRead=" + totalBytesRead / 1000);
                if (!validateNotInterrupted()) {
                    break;
                }
            }
            Log.e("RECORD ", "End Time: " + System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after printing so startRecording's handler also logs it with the URL.
            throw e;
        } finally {
            // Both streams are closed whether the copy finished, was stopped or failed. A failed
            // open leaves the later stream null and skipped.
            if (inputStream != null) inputStream.close();
            if (fileOutputStream != null) fileOutputStream.close();
        }
    }

    private boolean validateNotInterrupted() {
        // Returns mStartRecording as is.
        if (mStartRecording) {
            return true;
        } else {
            return false;
        }
    }

    private void stopRecording() {
        mStartRecording = false;
    }

    /**
     * Builds a new AdView on each call. removeAllViews keeps only one in the container, and the
     * size is set before loadAd because the ads library needs it before loading.
     */
    private void loadBanner() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.banner));
        banner_container.removeAllViews();
        banner_container.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Width in dp for an adaptive anchored banner: container width, or screen width if the
     * container is still 0, divided by density. E.g. 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = banner_container.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
