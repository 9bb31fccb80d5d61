/*
 * Shows media items from MusicLibrary in a grid whose column count comes from the host activity's
 * saved preference. The view starts with a progress spinner. notifyList empties the list, refills
 * it from MusicLibrary.getMediaItems and replaces the spinner with either the grid or the
 * empty-state view. It creates the AdapterSongs only when none exists. onDetach drops the adapter,
 * so the next notifyList builds a new one.
 */
package com.mellelio.india.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.india.R;
import com.mellelio.india.adapters.AdapterSongs;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FragmentStation extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Backing list given to AdapterSongs. It is cleared and refilled in place rather than
     * replaced, so the reference passed to the adapter remains the list being refilled.
     */
    private List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<>();
    private AdapterSongs itemAdapter;
    private GridLayoutManager gridLayoutManager;
    private ProgressBar progressBar;
    private RelativeLayout rl_noItemsToPlaye;

    public FragmentStation() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stations, container, false);
        // Requires the host to be ActivityMediaBrowser, or this cast fails. Without a saved span
        // count, the grid uses SPAN_COUNT_ONE.
        int spanSize = ((ActivityMediaBrowser) getActivity()).getPrefStore().getIntegerData(Constants.SPAN_COUNT_STATIONS, Constants.SPAN_COUNT_ONE);
        progressBar = view.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = view.findViewById(R.id.rl_noItemsToPlaye);
        rl_noItemsToPlaye.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerView);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        gridLayoutManager = new GridLayoutManager(getActivity(), spanSize);
        recyclerView.setLayoutManager(gridLayoutManager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rl_noItemsToPlaye.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Rebuilds the list from the current media items. The adapter is created on first use and only
     * notified afterwards, so the parent media id matters only on the first call.
     */
    void notifyList(String parentMediaId) {
        clearList();

        List<MediaBrowserCompat.MediaItem> mediaItems = MusicLibrary.getMediaItems();
        // An empty result shows the no-items view instead of the grid; the spinner is hidden in
        // both cases.
        if (mediaItems.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            rl_noItemsToPlaye.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            rl_noItemsToPlaye.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);

        stationList.addAll(mediaItems);
        if (itemAdapter != null) {
            Log.e("ADAPTER", "notify STATION");
            itemAdapter.notifyDataSetChanged();
        } else {
            Log.e("ADAPTER", "setAdapter STATION");
            setAdapter(parentMediaId);
        }
    }

    /**
     * Acts only once an adapter exists. It signals removal of all current rows before clearing the
     * list, then shows the spinner until notifyList finishes refilling.
     */
    private void clearList() {
        if (itemAdapter != null) {
            itemAdapter.notifyItemRangeRemoved(0, stationList.size());
            notifyItemRangeChanged(0, stationList.size());
            stationList.clear();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void setAdapter(String parentMediaId) {
        itemAdapter = new AdapterSongs(parentMediaId, stationList, gridLayoutManager, (ActivityMediaBrowser) getActivity());
        recyclerView.setAdapter(itemAdapter);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Dropping the adapter makes the next notifyList call setAdapter again with its parent media
     * id.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        itemAdapter = null;
        stationList.clear();
    }

    void notifyItemRangeChanged(int positionStart, int itemCount) {
        if (itemAdapter != null)
            itemAdapter.notifyItemRangeChanged(positionStart, itemCount);
    }

    void notifyDataChanged() {
        if (itemAdapter != null)
            itemAdapter.notifyDataSetChanged();
    }


    /**
     * Assumes the adapter exists; calling this before the first notifyList or after onDetach
     * throws a NullPointerException.
     */
    int getItemCount() {
        return itemAdapter.getItemCount();
    }

    int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    /**
     * Changes the column count of the existing layout manager; it does not update the preference
     * read in onCreateView.
     */
    void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }

    AdapterSongs getItemAdapter() {
        return itemAdapter;
    }
}
