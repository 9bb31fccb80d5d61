/*
 * Tests SQLiteHelper's favourites table and how its rows reach MusicService's browse tree. The
 * first test adds, looks up, counts and deletes rows by name and language. The second adds rows,
 * browses them as a screen does, then updates and deletes them and checks that the library's
 * metadata follows. browse sets currentScreen to FAVOURITES, connects a MediaBrowserHelper
 * subscribed to the parent id and waits until the children arrive.
 */
package com.mellelio.india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaMetadataCompat;

import androidx.annotation.NonNull;

import com.mellelio.india.client.MediaBrowserHelper;
import com.mellelio.india.database.SQLiteHelper;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavouritesDbTest extends AppTest {

    private static final String FAV = MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE;
    private static final String URL = "http://127.0.0.1/stream/";

    /** The favourites as a screen gets them: MusicService.onLoadChildren through MediaBrowserHelper. */
    private List<String> browse(String parentId) {
        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
        List<String> ids = new ArrayList<>();
        boolean[] loaded = new boolean[1];
        MediaBrowserHelper helper = new MediaBrowserHelper(RuntimeEnvironment.getApplication(), MusicService.class) {
            @Override
            protected void onChildrenLoaded(@NonNull String parent, @NonNull List<MediaItem> children) {
                for (MediaItem item : children) {
                    // Under the favourites root the items are browsable language folders; under a
                    // language they are playable stations.
                    assertEquals(parentId.equals(FAV), item.isBrowsable());
                    ids.add(item.getMediaId());
                }
                loaded[0] = true;
            }
        };
        helper.setMediaId(parentId);
        // onStart connects and subscribes; onStop disconnects, so each browse starts with a fresh
        // connection.
        helper.onStart();
        idleUntil(() -> loaded[0]);
        helper.onStop();
        return ids;
    }

    private static String id(String language, String name) {
        // Favourite ids hash the station name alone, while catalogue ids hash the URL with the
        // language.
        return FAV + "/" + language + "|" + name.hashCode();
    }

    private static String icon(String mediaId) {
        return MusicLibrary.getMetadata(mediaId).getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
    }

    @Test
    public void rowsAreAddedCountedAndDeletedByNameAndLanguage() {
        SQLiteHelper db = service.getSqLiteHelper();
        assertNull(db.checkWhetherFavoriteAdded("One", "Hindi"));
        // The last argument is what checkWhetherFavoriteAdded later returns as a string: "1" here,
        // "0" for Two.
        db.addFavoriteFm("One", "ic_default.png", URL + "1", "Hindi", 1);
        // The same name in another language is a separate row.
        db.addFavoriteFm("One", "ic_default.png", URL + "1", "Tamil", 1);
        db.addFavoriteFm("Two", "ic_default.png", URL + "2", "Hindi", 0);
        assertEquals("1", db.checkWhetherFavoriteAdded("One", "Hindi"));
        assertEquals("0", db.checkWhetherFavoriteAdded("Two", "Hindi"));
        assertNull(db.checkWhetherFavoriteAdded("One", "Marathi"));
        // A null name finds nothing rather than failing.
        assertNull(db.checkWhetherFavoriteAdded(null, "Hindi"));
        assertEquals(2, db.getFavouriteCount("Hindi"));
        assertEquals(1, db.getFavouriteCount("Tamil"));
        assertEquals(0, db.getFavouriteCount("Marathi"));

        // Deletes only the Hindi row; Tamil's One and Hindi's Two stay.
        db.deleteFavorite("One", "Hindi");
        assertNull(db.checkWhetherFavoriteAdded("One", "Hindi"));
        assertEquals("1", db.checkWhetherFavoriteAdded("One", "Tamil"));
        assertEquals("0", db.checkWhetherFavoriteAdded("Two", "Hindi"));
        assertEquals(1, db.getFavouriteCount("Hindi"));

        for (String bad : new String[]{"Hin/di", "Hin|di"}) {
            // A language holding '/' or '|' is stored, but getAllFavoriteFms then throws while
            // building ids; the row is deleted so the next case starts clean.
            db.addFavoriteFm("Bad", "ic_default.png", URL + "3", bad, 1);
            assertThrows(IllegalArgumentException.class, db::getAllFavoriteFms);
            db.deleteFavorite("Bad", bad);
        }
    }

    @Test
    public void favouritesReachTheServiceGroupedByLanguageUntilTheLastIsDeleted() {
        SQLiteHelper db = service.getSqLiteHelper();
        db.addFavoriteFm("Hindi One", "ic_default.png", URL + "h1", "Hindi", 1);
        db.addFavoriteFm("Tamil One", "ic_default.png", URL + "t1", "Tamil", 1);
        db.addFavoriteFm("Hindi Two", "http://127.0.0.1/logo.png", URL + "h2", "Hindi", 1);
        assertEquals(Arrays.asList(FAV + "/Hindi", FAV + "/Tamil"), browse(FAV));
        List<String> hindi = Arrays.asList(id("Hindi", "Hindi One"), id("Hindi", "Hindi Two"));
        assertEquals(hindi, browse(FAV + "/Hindi"));
        // "ic_default.png" becomes the app's resource URI, while a full URL is kept as it is.
        assertEquals("android.resource://com.mellelio.india/drawable/ic_default", icon(hindi.get(0)));
        assertEquals("http://127.0.0.1/logo.png", icon(hindi.get(1)));
        assertEquals(URL + "h1", MusicLibrary.getStreamingUrl(hindi.get(0)));
        assertEquals("Hindi", MusicLibrary.getMetadata(hindi.get(0)).getString(MediaMetadataCompat.METADATA_KEY_GENRE));

        db.updateStreamingUrl("Hindi One", "Hindi", URL + "new", "https://127.0.0.1/new.png");
        // Called only so the library picks up the updated row; the return value is not needed.
        db.getAllFavoriteFms();
        assertEquals(URL + "new", MusicLibrary.getStreamingUrl(hindi.get(0)));
        assertEquals("https://127.0.0.1/new.png", icon(hindi.get(0)));
        assertEquals(URL + "t1", MusicLibrary.getStreamingUrl(id("Tamil", "Tamil One")));

        db.deleteFavorite("Hindi One", "Hindi");
        db.deleteFavorite("Hindi Two", "Hindi");
        // The Hindi folder disappears once its last station is deleted.
        assertEquals(Arrays.asList(FAV + "/Tamil"), browse(FAV));
        db.deleteFavorite("Tamil One", "Tamil");
        assertTrue(browse(FAV).isEmpty());
        // After the last favourite is deleted, its metadata is gone from the library too.
        assertNull(MusicLibrary.getMetadata(id("Tamil", "Tamil One")));
    }
}
