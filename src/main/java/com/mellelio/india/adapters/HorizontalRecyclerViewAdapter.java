/*
 * Binds media items to horizontal cells that show each item's title and an icon loaded by Glide
 * with a placeholder. Taps go to the host activity's onClick with the parent media id and the
 * item's media id. The host is found by checking which of two activity types the context is. The
 * station list is used as passed, without a copy.
 */
package com.mellelio.india.adapters;

import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellelio.india.R;
import com.mellelio.india.ui.ActivityFavourite;
import com.mellelio.india.ui.ActivityLandingScreen;
import com.mellelio.india.ui.GlideApp;

import java.util.List;

public class HorizontalRecyclerViewAdapter extends RecyclerView.Adapter<HorizontalRecyclerViewAdapter.HorizontalViewHolder> {

    private Context mContext;
    private List<MediaBrowserCompat.MediaItem> mStations;
    private String parentMediaId;

    /**
     * Package-private, so only code in this package can create it.
     */
    HorizontalRecyclerViewAdapter(Context context, List<MediaBrowserCompat.MediaItem> stations, String mediaId) {
        mContext = context;
        mStations = stations;
        parentMediaId = mediaId;
    }

    @Override
    public HorizontalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_horizontal, parent, false);

        return new HorizontalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HorizontalViewHolder holder, int position) {

        final MediaBrowserCompat.MediaItem item = mStations.get(position);
        final MediaDescriptionCompat description = item.getDescription();

        // The item's title must be non-null, since toString is called on it directly.
        final String itemTitle = description.getTitle().toString();
        holder.txtTitle.setText(itemTitle);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A context of any other type makes the tap do nothing.
                if (mContext instanceof ActivityLandingScreen) {
                    ((ActivityLandingScreen) mContext).onClick(parentMediaId, description.getMediaId());
                } else if (mContext instanceof ActivityFavourite) {
                    ((ActivityFavourite) mContext).onClick(parentMediaId, description.getMediaId());
                }
            }
        });

        // A null icon URI leaves itemIcon null, which takes the placeholder branch below.
        String itemIcon = null;
        if (description.getIconUri() != null) {
            itemIcon = description.getIconUri().toString();
        }
        // With no icon URI the image view is reset to the placeholder, so a recycled holder
        // doesn't keep the previous thumbnail.
        if (itemIcon != null && !itemIcon.isEmpty()) {
            GlideApp.with(mContext)
                    .load(itemIcon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.ic_default)
                    .into(holder.ivThumb);
        } else {
            GlideApp.with(mContext).clear(holder.ivThumb);
            holder.ivThumb.setImageResource(R.drawable.ic_default);
        }

    }

    @Override
    public int getItemCount() {
        return mStations.size();
    }

    //holder that looks up the views from the layout file
    static class HorizontalViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        ImageView ivThumb;

        HorizontalViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            ivThumb = itemView.findViewById(R.id.ivThumb);
        }
    }
}
