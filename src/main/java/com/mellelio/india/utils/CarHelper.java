package com.mellelio.india.utils;

import android.os.Bundle;

/**
 * Session extras read by Android Auto.
 */
public class CarHelper {

    /**
     * Android Auto looks these keys up by their exact strings.
     */
    private static final String SLOT_RESERVATION_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_LIST_BROWSING =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_LIST_BROWSING";
    private static final String SLOT_RESERVATION_SEARCH =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SEARCH";

    /**
     * Reserves (true) or frees (false) the car UI's slot for the queue, list browsing and search.
     */
    public static void setSlotReservationFlags(Bundle extras, boolean queue, boolean listBrowsing, boolean searching) {
        // Writes into the caller's bundle; a null bundle throws.
        extras.putBoolean(SLOT_RESERVATION_QUEUE, queue);
        extras.putBoolean(SLOT_RESERVATION_LIST_BROWSING, listBrowsing);
        extras.putBoolean(SLOT_RESERVATION_SEARCH, searching);
    }
}
