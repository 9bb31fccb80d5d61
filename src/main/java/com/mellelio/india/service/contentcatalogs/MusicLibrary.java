/*
 * Keeps a static, in-memory catalog of radio stations for a media browser service, filled from a
 * station list downloaded as JSON or read back from preferences. The three-argument getMediaItems
 * starts a load only while the by-language map is empty: it asks the server for a version number,
 * compares it with the stored one, and either downloads a fresh list through fetchJsons or reuses
 * the saved one. iterateDataSnapshot turns each station into metadata keyed by a media ID such as
 * "__FM_BY_LANGUAGE__/Hindi|-12345", then buildFmListsByLanguage groups the stations by language
 * and reports readiness through Callbacks. getChildren serves the browse tree (root, then language
 * folders, then playable stations) and refills stationList or favouriteList, which the no-argument
 * getMediaItems returns for the current screen. Favourite and playing-queue entries are pushed in
 * by other callers through the add and clear methods, and every map is shared static state.
 */
package com.mellelio.india.service.contentcatalogs;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.widget.Toast;

import com.mellelio.india.ApplicationClass;
import com.mellelio.india.interfaces.RequestInterface;
import com.mellelio.india.pojo.Shoutcast;
import com.mellelio.india.pojo.VersionObject;
import com.mellelio.india.service.MusicService;
import com.mellelio.india.utils.Constants;
import com.mellelio.india.utils.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Utility class to get a list of FM stations based on a server-side JSON
 * configuration.
 */
public class MusicLibrary {

    /**
     * Marks where the category path of a media ID ends and the station hash begins; getHierarchy
     * cuts at its first occurrence.
     */
    private static final char LEAF_SEPARATOR = '|';

    /**
     * Joins the parts of the category path, for example the root ID and the language.
     */
    private static final char CATEGORY_SEPARATOR = '/';

    /**
     * Root ID of the full station tree; getChildren lists languages for it, and every home station
     * ID begins with it.
     */
    public static final String MEDIA_ID_FM_BY_LANGUAGE = "__FM_BY_LANGUAGE__";

    /**
     * Root ID of the favourites tree. Only one underscore precedes "FM" here, so this string does
     * not contain MEDIA_ID_FM_BY_LANGUAGE, and the contains checks below tell the two trees apart.
     */
    public static final String MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE = "__FAVOURITE_FM_BY_LANGUAGE__";

    // Categorized caches for music track data:
    private static LinkedHashMap<String, List<MediaMetadataCompat>> mFmListByLanguage = new LinkedHashMap<>();
    /**
     * Favourite stations grouped by language, replaced as a whole by
     * buildFavouriteFmListsByLanguage.
     */
    private static LinkedHashMap<String, List<MediaMetadataCompat>> mFavouriteFmListByLanguage = new LinkedHashMap<>();

    // Home Array Lists
    private static final LinkedHashMap<String, MediaMetadataCompat> homeMediaMetaData = new LinkedHashMap<>();
    /**
     * Resource or web URI of each home station's icon, keyed by full media ID.
     */
    private static final LinkedHashMap<String, String> homeAlbumRes = new LinkedHashMap<>();
    /**
     * Stream address of each home station, keyed by full media ID and read by getStreamingUrl.
     */
    private static final LinkedHashMap<String, String> homeStreamingUrl = new LinkedHashMap<>();
    /**
     * Playable items of the home language folder last opened through getChildren. clearHome leaves
     * this list as it is.
     */
    private static List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<>();

    // Favourite Array Lists
    private static final LinkedHashMap<String, MediaMetadataCompat> favouriteMediaMetaData = new LinkedHashMap<>();
    /**
     * Favourite icon URIs by media ID, filled only through addFavouriteMediaItems.
     */
    private static final LinkedHashMap<String, String> favouriteAlbumRes = new LinkedHashMap<>();
    private static final LinkedHashMap<String, String> favouriteStreamingUrl = new LinkedHashMap<>();
    /**
     * Playable items of the favourite language folder last opened through getChildren;
     * clearFavourite empties it.
     */
    private static List<MediaBrowserCompat.MediaItem> favouriteList = new ArrayList<>();

    // Queue Array Lists
    private static final LinkedHashMap<String, MediaMetadataCompat> playingQueueMediaMetaData = new LinkedHashMap<>();
    /**
     * Stream addresses of the stations queued for playback, filled only through
     * addPlayingQueueMediaItems.
     */
    private static final LinkedHashMap<String, String> playingQueueStreamingUrl = new LinkedHashMap<>();

    /**
     * Looks only in the playing queue, not in the home or favourite maps, and returns null for an
     * unknown ID.
     */
    public static MediaMetadataCompat getMetadataWhenPlaying(String musicId) {
        return playingQueueMediaMetaData.get(musicId);
    }
    /**
     * Returns null when the ID was never queued.
     */
    public static String getStreamingUrlFromQueue(String musicId) {
        if(playingQueueStreamingUrl.containsKey(musicId)){
            return playingQueueStreamingUrl.get(musicId);
        }
        return null;
    }

    /**
     * Counts the queued stations.
     */
    public static int getStreamingUrlSize(){
        return playingQueueStreamingUrl.size();
    }

    /**
     * Builds the same drawable-resource URI form that iterateDataSnapshot builds inline, e.g.
     * "radio_city" becomes ".../drawable/radio_city".
     */
    private static String getAlbumArtUri(String albumArtResName) {
        return "android.resource://com.mellelio.india/drawable/" + albumArtResName;
    }


    /**
     * Returns the live list, not a copy, for the screen held in Constants.currentScreen; any other
     * screen value gives null.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = null;
        switch (Constants.currentScreen){
            case HOME:
                result = stationList;
                break;
            case FAVOURITES:
                result = favouriteList;
                break;
        }
        return result;
    }

    /**
     * Returns the stations of one language folder, or null when the ID has no known prefix or no
     * such language.
     */
    public static List<MediaMetadataCompat> getMediaItems(String mediaId) {
        List<MediaMetadataCompat> result = null;
        if (mediaId.contains(MEDIA_ID_FM_BY_LANGUAGE)) {
            // The prefix and slash act as the split pattern, so "__FM_BY_LANGUAGE__/Hindi" gives
            // ["", "Hindi"], and the whole remainder after the slash is used as the language key.
            String[] genre = mediaId.split(MEDIA_ID_FM_BY_LANGUAGE + "/");
            if (genre.length > 1) {
                result = mFmListByLanguage.get(genre[1]);
            }
        }else if (mediaId.contains(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            String[] genre = mediaId.split(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + "/");
            if (genre.length > 1) {
                result = mFavouriteFmListByLanguage.get(genre[1]);
            }
        }
        return result;
    }

    /**
     * Returns the stored metadata for a full station media ID from the home or favourite map, or
     * null.
     */
    public static MediaMetadataCompat getMetadata(String mediaId) {
        MediaMetadataCompat result = null;
        if (mediaId.contains(MEDIA_ID_FM_BY_LANGUAGE)) {
            result = homeMediaMetaData.get(mediaId);
        }else if (mediaId.contains(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            result = favouriteMediaMetaData.get(mediaId);
        }
        return result;
    }

    /**
     * Picks the home or favourite stream map by the ID's prefix. It returns null for an unknown ID
     * or prefix.
     */
    public static String getStreamingUrl(String mediaId) {
        String result = null;
        if (mediaId.contains(MEDIA_ID_FM_BY_LANGUAGE)) {
            if(homeStreamingUrl.containsKey(mediaId)){
                result = homeStreamingUrl.get(mediaId);
            }
        }else if (mediaId.contains(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            if(favouriteStreamingUrl.containsKey(mediaId)){
                result = favouriteStreamingUrl.get(mediaId);
            }
        }
        return result;
    }

    /**
     * Loads the catalog when it is empty and calls back true at once when it is already built.
     * Every failure path calls back false.
     */
    public static void getMediaItems(String mediaId, MusicService musicService, @NonNull Callbacks callback) {
        // An empty by-language map means nothing has been loaded yet, or a rebuild is under way,
        // since clearHome empties it first.
        if (mFmListByLanguage.size() == 0) {
            // Retrofit on Android delivers these callbacks on the main thread, which the Toast
            // calls rely on.
            Retrofit retrofitFms = new Retrofit.Builder()
                    .baseUrl("https://firebasestorage.googleapis.com")
                    .client(((ApplicationClass)musicService.getApplicationContext()).provideOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RequestInterface requestInterfaceFms = retrofitFms.create(RequestInterface.class);
            Call<VersionObject> callVersion = requestInterfaceFms.getVersion();
            callVersion.enqueue(new Callback<VersionObject>() {
                @Override
                public void onResponse(@NonNull Call<VersionObject> call, Response<VersionObject> response) {
                    if (response.isSuccessful()) {
                        try {
                            VersionObject versionObject = response.body();
                            if(versionObject != null){
                                // A stored version of 0, the default and the value written after a
                                // failed download, never matches a real server version, so the
                                // list is downloaded again.
                                int version = versionObject.getVersion();
                                if(musicService.getPrefStore().getIntegerData(PrefStore.JSON_VERSION,0) != version){
                                    // The new version is stored before the list download is known
                                    // to succeed; fetchJsons clears it again if the download fails,
                                    // so the next call downloads the list once more.
                                    musicService.getPrefStore().setIntegerData(PrefStore.JSON_VERSION,version);
                                    fetchJsons(musicService, mediaId, callback);
                                }else{
                                    // Same version: the list saved by the last successful download
                                    // is reused without another request.
                                    List<Shoutcast> dataSnapshot = musicService.getPrefStore().readObject();
                                    if(dataSnapshot != null){
                                        iterateDataSnapshot(dataSnapshot,callback, musicService, mediaId);
                                    }else{
                                        fetchJsons(musicService, mediaId, callback);
                                    }
                                }
                            }else{
                                // A response without a body falls back to downloading the list.
                                fetchJsons(musicService, mediaId, callback);
                            }
                        } catch (Exception e) {
                           // Exceptions thrown while building the catalog from the saved list,
                           // such as an invalid language name, end here as a false result.
                           e.printStackTrace();
                           callback.onMusicCatalogReady(false);
                        }
                    } else {
                        // The version request got an HTTP error status; no list is loaded.
                        callback.onMusicCatalogReady(false);
                        Toast.makeText(musicService, "Version Failed", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<VersionObject> call, Throwable t) {
                    callback.onMusicCatalogReady(false);
                }
            });
        } else {
            callback.onMusicCatalogReady(true);
        }
    }

    /**
     * Downloads the full station list, saves it to preferences, and builds the catalog from it.
     * Every failure path writes version 0 so the next load downloads again.
     */
    private static void fetchJsons(MusicService musicService, String mediaId, @NonNull Callbacks callback){
        PrefStore prefStore = PrefStore.with(musicService.getApplicationContext());
        Retrofit retrofitFms = new Retrofit.Builder()
                .baseUrl("https://firebasestorage.googleapis.com")
                .client(((ApplicationClass)musicService.getApplicationContext()).provideOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterfaceFms = retrofitFms.create(RequestInterface.class);
        Call<List<Shoutcast>> callFm = requestInterfaceFms.getFmList();
        callFm.enqueue(new Callback<List<Shoutcast>>() {
            @Override
            public void onResponse(@NonNull Call<List<Shoutcast>> call, Response<List<Shoutcast>> response) {
                if (response.isSuccessful()) {
                    List<Shoutcast> dataSnapshot = response.body();
                    // The list is saved before it is parsed, so a later load with the same version
                    // reads this copy back.
                    prefStore.saveObject(dataSnapshot);
                    try {
                        // NumberFormatException from parseInt is an IllegalArgumentException as
                        // well, so a bad favourite flag is also caught here.
                        iterateDataSnapshot(dataSnapshot, callback, musicService, mediaId);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        prefStore.setIntegerData(PrefStore.JSON_VERSION, 0);
                        callback.onMusicCatalogReady(false);
                    }
                } else {
                    prefStore.setIntegerData(PrefStore.JSON_VERSION, 0);
                    callback.onMusicCatalogReady(false);
                    Toast.makeText(musicService, "Fm List Failed", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Shoutcast>> call, Throwable t) {
                prefStore.setIntegerData(PrefStore.JSON_VERSION, 0);
                callback.onMusicCatalogReady(false);
            }
        });
    }

    /**
     * Rebuilds all home data from a station list. A null list restarts the load through the public
     * entry point, which checks the version again because the map is still empty.
     */
    private static void iterateDataSnapshot(List<Shoutcast>  dataSnapshot, @NonNull Callbacks callback,  MusicService musicService, String mediaId){
        if(dataSnapshot != null) {
            // Clearing first means stations missing from the new list do not survive in the home
            // maps.
            clearHome();
            for (int i = 0; i < dataSnapshot.size(); i++) {
                String name, icon, streamingUrl, genre;
                name = dataSnapshot.get(i).getFm_name();
                icon = dataSnapshot.get(i).getIcon_name();
                streamingUrl = dataSnapshot.get(i).getStreaming_url();
                genre = dataSnapshot.get(i).getLanguage();

                // Stations with the same stream address and language get the same ID, so the later
                // one replaces the earlier one's values while keeping the earlier position in the
                // map.
                String hashId = streamingUrl + genre;
                // For language "Hindi" this gives "__FM_BY_LANGUAGE__/Hindi|" plus the hash, e.g.
                // "...|-12345". A language containing '/' or '|' makes createMediaID throw.
                String mediaID = createMediaID(String.valueOf(hashId.hashCode()), MEDIA_ID_FM_BY_LANGUAGE, genre);
                // This runs before the icon is rewritten, so a station already saved as a
                // favourite gets its stored address and icon updated with the raw values from the
                // list.
                String isFavourite = musicService.getSqLiteHelper().checkWhetherFavoriteAdded(name, genre);
                if (isFavourite != null) {
                    if (Integer.parseInt(isFavourite) == 1) {
                        musicService.getSqLiteHelper().updateStreamingUrl(name, genre, streamingUrl, icon);
                    }
                }

                if (icon != null) {
                    // A value without a scheme is taken as a drawable name. Everything from the
                    // first dot on is dropped, so "radio_city.png" becomes
                    // ".../drawable/radio_city".
                    if (!icon.contains("http:") && !icon.contains("https:")) {
                        String[] parts = icon.split("\\.");
                        icon = "android.resource://com.mellelio.india/drawable/" + parts[0];
                    }
                } else {
                    // A missing icon is stored as an empty URI rather than null.
                    icon = "";
                }

                // The language fills the album, artist and genre fields; buildFmListsByLanguage
                // later groups the stations by the genre field.
                addHomeMediaItems(mediaID, new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaID)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, genre)
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, genre)
                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, icon)
                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, icon)
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, name)
                                .build(), icon, streamingUrl
                );
            }
            // Runs only after every station is stored, because the grouping reads the whole
            // metadata map.
            buildFmListsByLanguage(callback);
        }else{
            getMediaItems(mediaId, musicService, callback);
        }
    }

    /**
     * Groups home metadata by genre, keeping first-seen order: stations A(Hindi), B(Tamil),
     * C(Hindi) give Hindi=[A, C], Tamil=[B].
     */
    private static synchronized void buildFmListsByLanguage(@Nullable Callbacks callback) {
        LinkedHashMap<String, List<MediaMetadataCompat>> newFmListByLanguage = new LinkedHashMap<>();
        for (MediaMetadataCompat m : homeMediaMetaData.values()) {
            String genre = m.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            List<MediaMetadataCompat> list = newFmListByLanguage.get(genre);
            if (list == null) {
                list = new ArrayList<>();
                newFmListByLanguage.put(genre, list);
            }
            list.add(m);
        }
        // The new map is built locally and assigned in one step, so readers see either the empty
        // map or the full grouping.
        mFmListByLanguage = newFmListByLanguage;
        if (callback != null) callback.onMusicCatalogReady(true);
    }

    /**
     * Same grouping for favourites. Callers must add the favourite items first, because only
     * favouriteMediaMetaData is read.
     */
    public static synchronized void buildFavouriteFmListsByLanguage(Callbacks callback) {
        LinkedHashMap<String, List<MediaMetadataCompat>> newFmListByLanguage = new LinkedHashMap<>();
        for (MediaMetadataCompat m : favouriteMediaMetaData.values()) {
            String genre = m.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            List<MediaMetadataCompat> list = newFmListByLanguage.get(genre);
            if (list == null) {
                list = new ArrayList<>();
                newFmListByLanguage.put(genre, list);
            }
            list.add(m);
        }
        mFavouriteFmListByLanguage = newFmListByLanguage;
        if (callback != null) callback.onMusicCatalogReady(true);
    }

    /**
     * Answers a browse request. Either of the two root IDs gives browsable language folders, and a
     * folder ID gives playable stations.
     */
    public static List<MediaBrowserCompat.MediaItem> getChildren(String mediaId) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // The exact-match checks come before the prefix checks, since every folder ID also starts
        // with a root ID.
        if (MEDIA_ID_FM_BY_LANGUAGE.equals(mediaId)) {
            for (String genre : getLanguages()) {
                mediaItems.add(createBrowsableMediaItemForGenre(MEDIA_ID_FM_BY_LANGUAGE, genre));
            }
        } else if (MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE.equals(mediaId)) {
            for (String genre : getFavouriteLanguages()) {
                mediaItems.add(createBrowsableMediaItemForGenre(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE, genre));
            }
        } else if (mediaId.startsWith(MEDIA_ID_FM_BY_LANGUAGE)) {
            Log.e("isInitialized ", "getChildren STATION_LIST");
            // Cleared and refilled on each folder visit, so the no-argument getMediaItems returns
            // only the folder opened last.
            stationList.clear();
            // Element 1 of the hierarchy is the language part of an ID such as
            // "__FM_BY_LANGUAGE__/Hindi".
            String genre = getHierarchy(mediaId)[1];
            for (MediaMetadataCompat metadata : getFmsByLanguage(genre)) {
                MediaBrowserCompat.MediaItem item = createMediaItem(metadata);
                mediaItems.add(item);
                stationList.add(item);
            }
        } else if (mediaId.startsWith(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            Log.e("isInitialized ", "getChildren FAVOURITE_LIST");
            favouriteList.clear();
            String genre = getHierarchy(mediaId)[1];
            for (MediaMetadataCompat metadata : getFavouriteFmsByLanguage(genre)) {
                MediaBrowserCompat.MediaItem item = createMediaItem(metadata);
                mediaItems.add(item);
                favouriteList.add(item);
            }
        } else {
            Log.i("TAG", "Skipping unmatched mediaId: " + mediaId);
        }
        return mediaItems;
    }

    private static String[] getHierarchy(String mediaId) {
        // "__FM_BY_LANGUAGE__/Hindi|-12345" is cut to "__FM_BY_LANGUAGE__/Hindi" and then split
        // into the root and "Hindi".
        int idx = mediaId.indexOf(LEAF_SEPARATOR);
        if (idx >= 0) mediaId = mediaId.substring(0, idx);
        return mediaId.split(String.valueOf(CATEGORY_SEPARATOR));
    }

    /**
     * Languages in the order the grouping first met them.
     */
    private static Iterable<String> getLanguages() {
        return mFmListByLanguage.keySet();
    }

    /**
     * An unknown language gives an empty list, so getChildren's loop runs zero times instead of
     * failing.
     */
    private static List<MediaMetadataCompat> getFmsByLanguage(String language) {
        return !mFmListByLanguage.containsKey(language) ? Collections.emptyList() : mFmListByLanguage.get(language);
    }

    private static Iterable<String> getFavouriteLanguages() {
        return mFavouriteFmListByLanguage.keySet();
    }

    private static List<MediaMetadataCompat> getFavouriteFmsByLanguage(String language) {
        return !mFavouriteFmListByLanguage.containsKey(language) ? Collections.emptyList() : mFavouriteFmListByLanguage.get(language);
    }

    /**
     * Builds a folder item with the ID "<root>/<language>", which getChildren and
     * getMediaItems(String) parse back. Any other root leaves the ID null.
     */
    private static MediaBrowserCompat.MediaItem createBrowsableMediaItemForGenre(String mediaId, String genre) {
        String hierarchyAwareMediaID = null;
        if (mediaId.equals(MEDIA_ID_FM_BY_LANGUAGE)) {
            hierarchyAwareMediaID = MEDIA_ID_FM_BY_LANGUAGE + "/" + genre;
        } else if (mediaId.equals(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            hierarchyAwareMediaID = MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + "/" + genre;
        }

        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(hierarchyAwareMediaID)
                .setTitle(genre)
                .setSubtitle(genre)
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * The item takes its ID, title and icon from the metadata's description, so it carries the
     * full station media ID.
     */
    private static MediaBrowserCompat.MediaItem createMediaItem(MediaMetadataCompat metadata) {
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Joins the categories with '/' and appends '|' plus the station ID, e.g. ("-12345", root,
     * "Hindi") gives "__FM_BY_LANGUAGE__/Hindi|-12345".
     */
    private static String createMediaID(@Nullable String musicID, String... categories) {
        StringBuilder sb = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                // Rejecting separators keeps getHierarchy's split unambiguous; a null category
                // passes and is appended as the text "null".
                if (!isValidCategory(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: " + categories[i]);
                }
                sb.append(categories[i]);
                if (i < categories.length - 1) {
                    sb.append(CATEGORY_SEPARATOR);
                }
            }
        }
        // Without a station ID the result is a plain folder path with no '|'.
        if (musicID != null) {
            sb.append(LEAF_SEPARATOR).append(musicID);
        }
        return sb.toString();
    }
    /**
     * A category is valid when it is null or holds neither separator.
     */
    private static boolean isValidCategory(String category) {
        return category == null ||
                (category.indexOf(CATEGORY_SEPARATOR) < 0 &&
                        category.indexOf(LEAF_SEPARATOR) < 0);
    }

    /**
     * Empties the home maps, including the by-language map, which makes the next three-argument
     * getMediaItems call load again. stationList is kept.
     */
    public static void clearHome() {
        mFmListByLanguage.clear();
        homeMediaMetaData.clear();
        homeAlbumRes.clear();
        homeStreamingUrl.clear();
    }

    /**
     * All three home maps are filled under the same key, so lookups by one media ID stay
     * consistent across them.
     */
    private static void addHomeMediaItems(String mediaId, MediaMetadataCompat metadataCompat, String albumRes, String streamingUrl) {
        homeMediaMetaData.put(mediaId, metadataCompat);
        homeAlbumRes.put(mediaId, albumRes);
        homeStreamingUrl.put(mediaId, streamingUrl);
    }

    // For Favourites
    public static void clearFavourite() {
        // Unlike clearHome, this also empties the favourite item list served for the favourites
        // screen.
        mFavouriteFmListByLanguage.clear();
        favouriteMediaMetaData.clear();
        favouriteAlbumRes.clear();
        favouriteStreamingUrl.clear();
        favouriteList.clear();
    }

    /**
     * Adds one favourite under one key in all three favourite maps. The by-language grouping
     * changes only when buildFavouriteFmListsByLanguage runs again.
     */
    public static void addFavouriteMediaItems(String mediaId, MediaMetadataCompat metadataCompat, String albumRes, String streamingUrl) {
        favouriteMediaMetaData.put(mediaId, metadataCompat);
        favouriteAlbumRes.put(mediaId, albumRes);
        favouriteStreamingUrl.put(mediaId, streamingUrl);
    }

    /**
     * Empties the queue, after which the queue lookups return null for every ID.
     */
    public static void clearPlayingQueues() {
        playingQueueMediaMetaData.clear();
        playingQueueStreamingUrl.clear();
    }

    /**
     * Queue entries are stored apart from the home and favourite maps, so clearing either catalog
     * does not touch them.
     */
    public static void addPlayingQueueMediaItems(String mediaId, MediaMetadataCompat metadataCompat, String streamingUrl) {
        playingQueueMediaMetaData.put(mediaId, metadataCompat);
        playingQueueStreamingUrl.put(mediaId, streamingUrl);
    }

    /**
     * Receives the outcome of a catalog load or a favourites rebuild.
     */
    public interface Callbacks {

        /**
         * True after the grouping is built or when the catalog was already loaded; false after any
         * request, status or parsing failure.
         */
        void onMusicCatalogReady(boolean success);
    }

}
