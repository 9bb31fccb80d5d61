/*
 * Callback that receives the media items loaded for a given parent media ID.
 */
package com.mellelio.india.interfaces;

import android.support.v4.media.MediaBrowserCompat;

import java.util.List;

public interface MediaChildren {

    void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children);
}
