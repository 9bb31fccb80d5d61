/*
 * Binds each language item to a row whose title click forwards the root id and that language's
 * media id to whichever of two activities hosts the adapter. The row's nested horizontal list gets
 * a new HorizontalRecyclerViewAdapter over the stations stored for that language. clear and
 * setList change the caller's language list in place, while notifyChild swaps in a whole new
 * station map. Every change calls notifyDataSetChanged, so all rows bind again.
 */
package com.mellelio.india.adapters;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.india.R;
import com.mellelio.india.ui.ActivityFavourite;
import com.mellelio.india.ui.ActivityLandingScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One row per language: its title and, under it, a horizontal list of its stations.
 */
public class VerticalRecyclerViewAdapter extends RecyclerView.Adapter<VerticalRecyclerViewAdapter.VerticalViewHolder> {

    private Context mContext;
    /**
     * The constructor keeps the caller's own list rather than a copy, so clear and setList change
     * it for the caller too, and an unmodifiable list would throw on them.
     */
    private List<MediaBrowserCompat.MediaItem> mLanguages;
    private String rootMediaId;
    // Stations per language media id; a language missing here shows no stations yet.
    private HashMap<String, List<MediaBrowserCompat.MediaItem>> mChildren = new HashMap<>();

    public VerticalRecyclerViewAdapter(Context context, List<MediaBrowserCompat.MediaItem> languages, String rootMediaId) {
        mContext = context;
        mLanguages = languages;
        this.rootMediaId = rootMediaId;
    }

    public void clear() {
        mLanguages.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so calling it twice without clear between shows every language
     * twice.
     */
    public void setList(List<MediaBrowserCompat.MediaItem> list) {
        mLanguages.addAll(list);
        notifyDataSetChanged();
    }

    public void notifyChild(HashMap<String, List<MediaBrowserCompat.MediaItem>> children) {
        // Keeps the caller's map by reference; later edits to that map show only at the next bind.
        mChildren = children;
        notifyDataSetChanged();
    }

    @Override
    public VerticalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vertical, parent, false);
        return new VerticalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VerticalViewHolder holder, int position) {
        MediaBrowserCompat.MediaItem item = mLanguages.get(position);
        final String mediaId = item.getDescription().getMediaId();
        holder.tvLanguage.setText(item.getDescription().getTitle());
        holder.tvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other host context makes the title click do nothing.
                if (mContext instanceof ActivityLandingScreen) {
                    ((ActivityLandingScreen) mContext).onClick(rootMediaId, mediaId);
                } else if (mContext instanceof ActivityFavourite) {
                    ((ActivityFavourite) mContext).onClick(rootMediaId, mediaId);
                }
            }
        });
        // A language with no entry gets an empty list, so a recycled row gets a new adapter and
        // drops the stations it showed for its earlier language.
        List<MediaBrowserCompat.MediaItem> stations = mChildren.get(mediaId);
        if (stations == null) {
            stations = new ArrayList<>();
        }
        holder.rvHorizontal.setAdapter(new HorizontalRecyclerViewAdapter(mContext, stations, mediaId));
    }

    @Override
    public int getItemCount() {
        return mLanguages.size();
    }

    static class VerticalViewHolder extends RecyclerView.ViewHolder {
        TextView tvLanguage;
        RecyclerView rvHorizontal;

        VerticalViewHolder(View itemView) {
            super(itemView);
            tvLanguage = itemView.findViewById(R.id.tvLanguage);
            rvHorizontal = itemView.findViewById(R.id.rvHorizontal);
            // The layout manager is set once per holder, so each bind only swaps the adapter.
            rvHorizontal.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
