/*
 * Holds app-wide static values: fixed preference keys and span sizes, plus mutable flags,
 * counters, the current screen and the playing media id, which live only in memory and reset when
 * the process restarts.
 */
package com.mellelio.india.utils;

public class Constants {
    public static int adToShow = 10;
    public static int noOfClicks = 1;
    public static boolean isNextScreenClicked = false;
    public static boolean isFullScreenClicked = false;
    public static boolean isMediaItemClicked = false;

    /**
     * Package-private; PrefStore opens its preferences file under this name.
     */
    static final String PREFERENCES = "radio_prefernces";
    public static final String SPAN_COUNT_STATIONS = "span_count_stations";

    public static final int SPAN_COUNT_ONE         = 1;
    public static final int SPAN_COUNT_THREE         = 3;

    public static final String SLEEP_TIME = "sleepTime";

    private static String playingMediaId;

    public enum CurrentScreen {NONE, HOME, FAVOURITES}

    public static CurrentScreen currentScreen = CurrentScreen.NONE;

    public static String getPlayingParentMediaId() {

        return playingMediaId;

    }

    public static void setPlayingParentMediaId(
            String playingMediaId) {

        // Qualified with the class name because the parameter shadows the static field.
        Constants.playingMediaId = playingMediaId;
    }

}
