/*
 * Persists favourite radio stations in a single SQLite table and rebuilds the in-memory favourites
 * catalogue from it. Rows are written by addFavoriteFm and changed by updateStreamingUrl and
 * deleteFavorite, where each row is identified by station name plus language. getAllFavoriteFms
 * reads every row, turns it into media metadata with a hierarchical media ID and hands it to
 * MusicLibrary. All methods share the handle in the db field, and each one reopens it when it is
 * null or closed because several methods close it when they finish.
 */
package com.mellelio.india.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.MediaMetadataCompat;

import com.mellelio.india.service.contentcatalogs.MusicLibrary;

public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "FMRadioIndianHD";
    private static final String TABLE_FM_FAVORITE = "favoriteFmRadioIndiaHd";
    private static final String FM_NAME = "fm_name";
    private static final int DATABASE_VERSION = 2;
    /**
     * Separators used in the media IDs built here: categories are joined by '/' and the leaf ID
     * follows '|'.
     */
    private static final char CATEGORY_SEPARATOR = '/';
    private static final char LEAF_SEPARATOR = '|';
    private Context mContext;
    /**
     * One handle shared by all methods, so each method checks isOpen first because addFavoriteFm,
     * deleteFavorite and getAllFavoriteFms close it after use.
     */
    private SQLiteDatabase db;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Column order matters because getAllFavoriteFms reads rows by position from SELECT *:
            // id is index 0, and fm_name through fm_language are indexes 1 to 4.
            db.execSQL("CREATE TABLE " + TABLE_FM_FAVORITE +
                    " ( id INTEGER PRIMARY KEY AUTOINCREMENT, fm_name TEXT, fm_logo TEXT, fm_streamingUrl TEXT, fm_language TEXT, fm_isAddedToFavorite TEXT )");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        onCreate(sqLiteDatabase);
    }

    public void addFavoriteFm(String name, String logo, String streamingUrl, String language, int isAddedToFavorite) {
        if (db == null || !db.isOpen())
            db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FM_NAME, name);
        values.put("fm_logo", logo);
        values.put("fm_streamingUrl", streamingUrl);
        values.put("fm_language", language);
        // The int goes into a TEXT column, so SQLite stores it as text and
        // checkWhetherFavoriteAdded returns it as a string, e.g. 1 comes back as "1".
        values.put("fm_isAddedToFavorite", isAddedToFavorite);
        db.insert(TABLE_FM_FAVORITE, null, values);
        db.close();
    }

    public void deleteAllFavorite() {
    }

    public void getAllFavoriteFms() {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        String selectAllFavoriteFm = "SELECT * FROM " + TABLE_FM_FAVORITE;
        Cursor cursor = db.rawQuery(selectAllFavoriteFm, null);
        // The favourite list is cleared before reading, so deleting the last favourite also
        // empties the in-memory list.
        MusicLibrary.clearFavourite();
        if (cursor.moveToFirst()) {
            do {
                String fm_name = cursor.getString(1);
                String fm_logo = cursor.getString(2);
                String fm_streamingUrl = cursor.getString(3);
                String fm_language = cursor.getString(4);

                // The leaf ID depends only on the station name, so the language prefix added by
                // createMediaID is what separates the same station saved under two languages.
                String mediaID = String.valueOf(fm_name.hashCode());
                String drawableThumbImage = "";
                if (fm_logo != null) {
                    // Logos without a URI scheme are bundled drawables named after the file
                    if (!fm_logo.contains("http:") && !fm_logo.contains("https:") && !fm_logo.contains("android.resource:"))
                        drawableThumbImage = getAlbumArtUri(fm_logo.split("\\.")[0]);
                    else
                        drawableThumbImage = fm_logo;
                }
                // Produces an ID of the form category/language|hash; a language containing '/' or
                // '|' makes createMediaID throw IllegalArgumentException, which ends the read.
                mediaID = createMediaID(mediaID, MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE, fm_language);
                MusicLibrary.addFavouriteMediaItems(mediaID, new MediaMetadataCompat.Builder()
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaID)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, fm_language)
                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, fm_language)
                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, fm_language)
                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, drawableThumbImage)
                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, drawableThumbImage)
                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, fm_name).build(), drawableThumbImage,
                        fm_streamingUrl);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

    private static String getAlbumArtUri(String logo) {
        return "android.resource://com.mellelio.india/drawable/" + logo;
    }

    /**
     * Removes only the rows matching both name and language, so a station also saved under another
     * language keeps that row.
     */
    public void deleteFavorite(String fm_name, String languageSelected) {
        if (db == null || !db.isOpen())
            db = this.getWritableDatabase();
        db.delete(TABLE_FM_FAVORITE, FM_NAME + " = ? AND fm_language =?", new String[]{fm_name, languageSelected});
        db.close();
    }

    /**
     * Rewrites the stream URL and logo of the rows matching name and language; nothing is inserted
     * when no row matches.
     */
    public void updateStreamingUrl(String fm_name, String language, String streamingUrl, String fm_logo) {
        if (db == null || !db.isOpen())
            db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fm_streamingUrl", streamingUrl);
        values.put("fm_logo", fm_logo);
        String fav_selection = FM_NAME + " = ? AND fm_language =?";
        String[] selectionArgs = {fm_name, language};
        db.update(TABLE_FM_FAVORITE, values, fav_selection, selectionArgs);
    }

    /**
     * Returns the stored flag text of the first matching row, or null when either argument is null
     * or no row matches.
     */
    public String checkWhetherFavoriteAdded(String fm_name, String fm_language) {
        String isAddedToFavorite = null;
        if (fm_name != null && fm_language != null) {
            if (db == null || !db.isOpen()) {
                db = this.getWritableDatabase();
            }
            Cursor cursor = db.query(TABLE_FM_FAVORITE,
                    new String[]{"fm_isAddedToFavorite"}, FM_NAME + " =?" + " AND fm_language =? ", new String[]{fm_name, fm_language}, null, null, null);
            if (cursor.moveToFirst()) {
                isAddedToFavorite = cursor.getString(0);
            }
            cursor.close();
        }
        return isAddedToFavorite;
    }

    /**
     * Counts the rows saved for one language; the selected column does not affect the count, and
     * an unknown language gives 0.
     */
    public int getFavouriteCount(String language) {
        if (db == null || !db.isOpen()) {
            db = this.getWritableDatabase();
        }
        Cursor cursor = db.query(TABLE_FM_FAVORITE, new String[]{"fm_isAddedToFavorite"}, "fm_language =? ", new String[]{language}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Joins the categories with '/' and then appends '|' plus the leaf ID when it is not null; for
     * example categories "A", "B" and ID "42" give "A/B|42". A null category passes validation and
     * is appended as "null".
     */
    private static String createMediaID(String mediaID, String... categories) {
        StringBuilder sb = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (!isValidCategory(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: " + categories[i]);
                }
                sb.append(categories[i]);
                if (i < categories.length - 1) {
                    sb.append(CATEGORY_SEPARATOR);
                }
            }
        }
        if (mediaID != null) {
            sb.append(LEAF_SEPARATOR).append(mediaID);
        }
        return sb.toString();
    }

    /**
     * A category is accepted when it is null or contains neither separator, so each separator in a
     * built ID marks only a boundary.
     */
    private static boolean isValidCategory(String category) {
        return category == null
                || (category.indexOf(CATEGORY_SEPARATOR) < 0 && category.indexOf(LEAF_SEPARATOR) < 0);
    }
}
