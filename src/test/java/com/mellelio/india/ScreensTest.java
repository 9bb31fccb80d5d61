/*
 * Robolectric tests for the landing, stations and favourites screens, their mini player, the ad
 * banner and voice search. Each test gets a controller on the inherited service's session and
 * reads the playback state and metadata from it. The helpers search the view tree by shown text.
 * text() finds the first TextView with exactly that text, depth first. item() climbs from it to
 * the row that is a RecyclerView's direct child. texts() joins every non-empty text in tree order
 * with commas, so whole lists are compared as one string. play() taps a row and waits until the
 * session reports that title playing. Loading and playback run asynchronously, so most checks poll
 * with idleUntil.
 */
package com.mellelio.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.mellelio.india.adapters.AdapterSongs;
import com.mellelio.india.database.SQLiteHelper;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.ui.ActivityFavourite;
import com.mellelio.india.ui.ActivityFullscreen;
import com.mellelio.india.ui.ActivityLandingScreen;
import com.mellelio.india.ui.ActivityMediaBrowser;
import com.mellelio.india.utils.Constants;
import com.mellelio.india.utils.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The landing, stations and favourites screens with their mini player, ad banner and voice search. */
public class ScreensTest extends AppTest {

    /**
     * The text colour of the playing station's name; other rows use #6C6A6A.
     */
    private static final int ACCENT = Color.parseColor("#A30D82");
    private MediaControllerCompat session;

    @Before
    public void connectSession() {
        // Built before each test from the service's session token; state() and playing() read it.
        session = new MediaControllerCompat(RuntimeEnvironment.getApplication(), service.getSessionToken());
    }

    /** The landing screen: languages with their stations. */
    @Test
    public void landingListsLanguagesOpensOneAndPlaysAStation() {
        ActivityLandingScreen a = landing().get();
        RecyclerView rows = a.findViewById(R.id.rvVertical);
        // Each language header is followed by its station names, in catalogue order.
        assertEquals("Hindi,Hindi One,Hindi Two,Hindi Three,Tamil,Tamil One,Tamil Two,"
                + "Marathi,Marathi One,Marathi Two,Marathi Three,Marathi Four", texts(rows));
        text(rows, "Tamil").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityMediaBrowser.class.getName(), next.getComponent().getClassName());
        // Tapping a header opens the stations screen for that language through the "mediaId"
        // extra.
        assertEquals("__FM_BY_LANGUAGE__/Tamil", next.getStringExtra("mediaId"));
        // Playing one Marathi station queues every Marathi station in order, not just the tapped
        // one. The trailing comma comes from the loop below.
        play(rows, "Marathi Three");
        StringBuilder queue = new StringBuilder();
        for (MediaSessionCompat.QueueItem item : session.getQueue()) {
            queue.append(item.getDescription().getTitle()).append(',');
        }
        assertEquals("Marathi One,Marathi Two,Marathi Three,Marathi Four,", queue.toString());
    }

    /** The stations screen and AdapterSongs row states. */
    @Test
    public void stationsScreenPlaysTappedStationAndMarksItsRow() {
        ActivityMediaBrowser a = browser("Hindi");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Each row shows the station name then its language, so the texts come in pairs.
        assertEquals("Hindi One,Hindi,Hindi Two,Hindi,Hindi Three,Hindi", texts(list));
        play(list, "Hindi Two");
        // The equalizer only shows once playback is under way. After that the player's source must
        // be Hindi Two's stream.
        idleUntil(() -> equalizer(list, "Hindi Two").getVisibility() == View.VISIBLE);
        assertEquals(DataSource.toDataSource("http://127.0.0.1/stream/hindi2.mp3"), shadowOf(player()).getDataSource());
        assertTrue(equalizer(list, "Hindi Two").getDrawable() instanceof AnimationDrawable);
        assertEquals(ACCENT, name(list, "Hindi Two").getCurrentTextColor());
        for (String other : new String[]{"Hindi One", "Hindi Three"}) {
            assertEquals(View.GONE, equalizer(list, other).getVisibility());
            assertEquals(Color.parseColor("#6C6A6A"), name(list, other).getCurrentTextColor());
        }
        session.getTransportControls().pause();
        // After a pause the animation is swapped for the still ic_equalizer1 image, and the icon
        // stays visible.
        idleUntil(() -> !(equalizer(list, "Hindi Two").getDrawable() instanceof AnimationDrawable));
        assertEquals(R.drawable.ic_equalizer1_white_36dp,
                shadowOf(equalizer(list, "Hindi Two").getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, equalizer(list, "Hindi Two").getVisibility());
    }

    /** The stations screen: menu switch, kept in PrefStore. */
    @Test
    public void stationsScreenSwitchesListAndGridAndKeepsTheChoice() {
        ActivityMediaBrowser a = browser("Hindi");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        shadowOf(a).clickMenuItem(R.id.menu_switch_layout);
        // Grid cells drop the language text. Its absence shows the rows were rebound for the grid.
        idleUntil(() -> item(list, "Hindi One").findViewById(R.id.tv_language) == null);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, PrefStore.with(a).getIntegerData("span_count_stations", 1));

        // A new stations screen reads the saved span count and opens in the grid.
        ActivityMediaBrowser again = browser("Hindi");
        RecyclerView grid = again.findViewById(R.id.recyclerView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        shadowOf(again).clickMenuItem(R.id.menu_switch_layout);
        idleUntil(() -> item(grid, "Hindi One").findViewById(R.id.tv_language) != null);
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, PrefStore.with(a).getIntegerData("span_count_stations", 3));
    }

    /** The stations screen: search (AdapterSongs filter) and heart. */
    @Test
    public void stationsScreenSearchesByTitleAndTogglesFavourite() {
        ActivityMediaBrowser a = browser("Hindi");
        RecyclerView list = a.findViewById(R.id.recyclerView);
        SearchView search = (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.search).getActionView();
        // Mixed-case "tWO" still finds Hindi Two, and an empty query brings back all three rows.
        search.setQuery("tWO", false);
        idleUntil(() -> "Hindi Two,Hindi".equals(texts(list)));
        search.setQuery("", false);
        idleUntil(() -> "Hindi One,Hindi,Hindi Two,Hindi,Hindi Three,Hindi".equals(texts(list)));

        SQLiteHelper db = new SQLiteHelper(a);
        View heart = item(list, "Hindi Three").findViewById(R.id.img_favourite);
        heart.performClick();
        // Returns "1" while the favourite exists and null once it is removed.
        assertEquals("1", db.checkWhetherFavoriteAdded("Hindi Three", "Hindi"));
        heart.performClick();
        assertNull(db.checkWhetherFavoriteAdded("Hindi Three", "Hindi"));

        // The filter's own thread leaves the shown list alone until the results are published.
        AdapterSongs adapter = (AdapterSongs) list.getAdapter();
        // Called through reflection because performFiltering is protected in Filter. It computes
        // matches without publishing them, so the count stays 3.
        ReflectionHelpers.callInstanceMethod(adapter.getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "two"));
        assertEquals(3, adapter.getItemCount());
        // A station without metadata in a reused row shows its own title, and a tap plays nothing.
        MusicLibrary.clearHome();
        search.setQuery("Three", false);
        idleUntil(() -> "Hindi Three,Hindi".equals(texts(list)));
        item(list, "Hindi Three").performClick();
        idleFor(300);
        // Nothing has played in this test, so null metadata shows the tap started nothing.
        assertNull(session.getMetadata());
    }

    /** The stations screen: empty state. */
    @Test
    public void languageWithoutStationsShowsEmptyState() {
        ActivityMediaBrowser a = browser("Bengali");
        // Bengali has no stations, so the empty view replaces the list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_noItemsToPlaye).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.recyclerView).getVisibility());
    }

    /** The favourites screen. */
    @Test
    public void favouritesShowGroupedPlayAndDropRemovedOnes() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        for (String station : new String[]{"Hindi One", "Tamil One", "Hindi Three"}) {
            // The language is the station name's first word, for example "Tamil One" becomes
            // "Tamil".
            db.addFavoriteFm(station, "ic_default.png", "http://127.0.0.1/s.mp3", station.split(" ")[0], 1);
        }
        ActivityController<ActivityFavourite> c = Robolectric.buildActivity(ActivityFavourite.class).setup();
        RecyclerView rows = c.get().findViewById(R.id.rvVertical);
        // Favourites are grouped under language headers, Hindi before Tamil.
        idleUntil(() -> "Hindi,Hindi One,Hindi Three,Tamil,Tamil One".equals(texts(rows)));
        play(rows, "Hindi Three");
        db.deleteFavorite("Tamil One", "Tamil");
        // Restarting the screen makes it reload favourites, so the deleted Tamil group disappears.
        c.pause().stop().restart().start().resume();
        idleUntil(() -> "Hindi,Hindi One,Hindi Three".equals(texts(rows)));
        db.deleteFavorite("Hindi One", "Hindi");
        db.deleteFavorite("Hindi Three", "Hindi");
        c.pause().stop().restart().start().resume();
        // With every favourite deleted, no rows are left at all.
        idleUntil(() -> rows.getChildCount() == 0);
    }

    /** The mini player. */
    @Test
    public void miniPlayerFollowsPlaybackOpensFullScreenAndClosesOnStop() {
        ActivityLandingScreen a = landing().get();
        View mini = a.findViewById(R.id.mini_player);
        ImageView trigger = mini.findViewById(R.id.playTrigger);
        item(a.findViewById(R.id.rvVertical), "Hindi One").performClick();
        // Between the tap and playback, the mini player shows its progress bar in place of the
        // play trigger.
        idleUntil(() -> state() == PlaybackStateCompat.STATE_BUFFERING);
        assertEquals(View.VISIBLE, mini.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.INVISIBLE, trigger.getVisibility());
        // Each poll idles 50 ms first, so time passes between checks.
        idleUntil(() -> { idleFor(50); return playing("Hindi One"); });
        assertEquals("Hindi One", ((TextView) mini.findViewById(R.id.name)).getText().toString());
        ImageView logo = mini.findViewById(R.id.img_fm_icon_bottom);
        // Waits until the logo drawable is no longer made straight from ic_default's resource id.
        // Glide's tag then shows the request was for the ic_default resource URI.
        idleUntil(() -> shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.ic_default);
        assertTrue(String.valueOf(logo.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag))
                .contains("model=android.resource://com.mellelio.india/drawable/ic_default,"));
        assertEquals(View.VISIBLE, trigger.getVisibility());
        assertEquals(View.INVISIBLE, mini.findViewById(R.id.progressBar).getVisibility());
        assertEquals(R.drawable.ic_pause, shadowOf(trigger.getDrawable()).getCreatedFromResId());
        trigger.performClick();
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        assertEquals(R.drawable.ic_play, shadowOf(trigger.getDrawable()).getCreatedFromResId());
        // Tapping the mini player's body opens the full-screen player.
        mini.findViewById(R.id.sub_player).performClick();
        assertEquals(ActivityFullscreen.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // A STOP command closes the screen.
        service.onStartCommand(new Intent("STOP"), 0, 0);
        idleUntil(a::isFinishing);
    }

    /** The mini player: a buffering that ends in an error or a pause gives the play button back, on each screen. */
    @Test
    public void miniPlayerOffersPlayWhenBufferingEndsInErrorOrPause() {
        ActivityLandingScreen landing = landing().get();
        play(landing.findViewById(R.id.rvVertical), "Hindi One");
        Activity[] screens = {landing, browser("Hindi"), Robolectric.buildActivity(ActivityFavourite.class).setup().get()};
        // Runs twice: error = 1 ends buffering with a player error, and error = 0 ends it with a
        // pause. After either, every open screen's mini player must show play again.
        for (int error = 1; error >= 0; error--) {
            session.getTransportControls().skipToNext();
            idleUntil(() -> state() == PlaybackStateCompat.STATE_BUFFERING);
            if (error == 1) {
                shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            } else {
                session.getTransportControls().pause();
            }
            idleUntil(() -> state() != PlaybackStateCompat.STATE_BUFFERING);
            for (Activity a : screens) {
                assertEquals(View.VISIBLE, a.findViewById(R.id.playTrigger).getVisibility());
                assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
            }
        }
    }

    /** The mini player: a station without a logo. */
    @Test
    public void stationWithoutLogoShowsNameAndPlaceholderOnEachScreen() {
        ActivityLandingScreen landing = landing().get();
        play(landing.findViewById(R.id.rvVertical), "Tamil Two");
        Constants.currentScreen = Constants.CurrentScreen.HOME;
        Activity browser = browser("Tamil");
        Activity favourites = Robolectric.buildActivity(ActivityFavourite.class).setup().get();
        idleFor(100);
        for (Activity a : new Activity[]{landing, browser, favourites}) {
            assertEquals("Tamil Two", ((TextView) a.findViewById(R.id.name)).getText().toString());
            assertEquals(R.drawable.ic_default, shadowOf(((ImageView) a.findViewById(R.id.img_fm_icon_bottom))
                    .getDrawable()).getCreatedFromResId());
        }
    }

    /** The ad banner. */
    @Test
    public void adBannerFillsLandingAndStationsScreens() {
        // Each banner container holds exactly one AdView.
        for (Activity a : new Activity[]{landing().get(), browser("Hindi")}) {
            ViewGroup banner = a.findViewById(R.id.banner_container);
            assertEquals(1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
    }

    /** Voice search: the query runs once, whether the screen is shown, stopped or launched by it. */
    @Test
    public void voiceSearchPlaysFirstQueuedMatchOnceOnReconnect() {
        ActivityController<ActivityLandingScreen> c = landing();
        play(c.get().findViewById(R.id.rvVertical), "Hindi One");
        // On the running screen a new search intent plays the first queued match, Hindi Three.
        c.newIntent(search("Three"));
        idleUntil(() -> { idleFor(50); return playing("Hindi Three"); });
        c.pause().stop();
        // A search that arrives while the screen is stopped runs when the screen resumes.
        c.newIntent(search("Two"));
        c.restart().start().resume();
        idleUntil(() -> { idleFor(50); return playing("Hindi Two"); });
        session.getTransportControls().pause();
        idleUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        // Another restart must not rerun the last query, so playback stays paused.
        c.pause().stop().restart().start().resume();
        idleFor(500);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        // A screen launched by a search intent plays the match too.
        Robolectric.buildActivity(ActivityLandingScreen.class, search("One")).setup();
        idleUntil(() -> { idleFor(50); return playing("Hindi One"); });
    }

    private static Intent search(String query) {
        return new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    private ActivityController<ActivityLandingScreen> landing() {
        ActivityController<ActivityLandingScreen> c = Robolectric.buildActivity(ActivityLandingScreen.class).setup();
        // "Marathi Four" is the last catalogue row, so waiting for it means the whole list is
        // bound.
        idleUntil(() -> text(c.get().findViewById(R.id.rvVertical), "Marathi Four") != null);
        return c;
    }

    /** The stations screen as the landing screen opens it (which has set currentScreen HOME). */
    private ActivityMediaBrowser browser(String language) {
        Constants.currentScreen = Constants.CurrentScreen.HOME;
        ActivityMediaBrowser a = Robolectric.buildActivity(ActivityMediaBrowser.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityMediaBrowser.class).putExtra("mediaId", "__FM_BY_LANGUAGE__/" + language)).setup().get();
        // Waits for the stations to load, then for the list to show them.
        idleUntil(a::isChildrenLoaded);
        idleFor(100);
        return a;
    }

    private void play(View root, String station) {
        item(root, station).performClick();
        idleUntil(() -> { idleFor(50); return playing(station); });
    }

    private int state() {
        PlaybackStateCompat state = session.getPlaybackState();
        // -1 before the session has any state, so polls made before the first play don't throw.
        return state == null ? -1 : state.getState();
    }

    private boolean playing(String title) {
        MediaMetadataCompat metadata = session.getMetadata();
        // True only while the state is PLAYING and the metadata title matches the station.
        return state() == PlaybackStateCompat.STATE_PLAYING && metadata != null
                && title.equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }

    private static ImageView equalizer(View list, String station) {
        return item(list, station).findViewById(R.id.img_equalizer);
    }

    private static TextView name(View list, String station) {
        return item(list, station).findViewById(R.id.tv_fmName);
    }

    /** The list item (a RecyclerView child) that shows this text. */
    private static View item(View root, String text) {
        View v = text(root, text);
        // Precondition: the text is shown inside a RecyclerView. Otherwise v is null or the climb
        // runs out of parents.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView text(View v, String text) {
        // contentEquals compares the shown CharSequence directly, even when it is styled text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // The instanceof check in the loop condition makes leaf views fall straight through to
        // null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = text(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            // A comma only goes between two non-empty parts, so blank views add nothing. For
            // example the children "Hindi", "" and "Hindi One" give "Hindi,Hindi One".
            all.append(all.length() > 0 && !t.isEmpty() ? "," : "").append(t);
        }
        return all.toString();
    }
}
