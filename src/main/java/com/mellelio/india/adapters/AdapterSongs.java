/*
 * Shows media items as list rows or grid cells, chosen by the layout manager's span count, and
 * fills each row from the MusicLibrary metadata for its media id: icon, title, artist and a
 * favourite toggle stored through SQLiteHelper. Each row's playback indicator comes from the
 * activity's media controller: getMediaItemState combines isMediaItemPlaying and
 * getStateFromController to choose an animated, static or hidden equalizer. Row taps go to the
 * activity's onClick with the parent media id and the item id. getFilter narrows the shown list by
 * title, replacing mFilteredItems while mItems keeps the full list. The fields that depend on the
 * activity are only set when the constructor gets a non-null activity.
 */
package com.mellelio.india.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mellelio.india.R;
import com.mellelio.india.database.SQLiteHelper;
import com.mellelio.india.service.contentcatalogs.MusicLibrary;
import com.mellelio.india.ui.ActivityMediaBrowser;
import com.mellelio.india.ui.GlideApp;
import com.mellelio.india.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link MediaBrowserCompat.MediaItem}.
 */
public class AdapterSongs extends RecyclerView.Adapter<AdapterSongs.ItemViewHolder> implements Filterable {

    /**
     * mItems keeps the full list; mFilteredItems is what the adapter displays and may be the same
     * list or a filtered copy.
     */
    private List<MediaBrowserCompat.MediaItem> mItems;
    private List<MediaBrowserCompat.MediaItem> mFilteredItems;
    /**
     * Its span count decides the view type of every position at once.
     */
    private GridLayoutManager mLayoutManager;
    private ActivityMediaBrowser activity;
    private SQLiteHelper db;
    /**
     * These view types are returned by getItemViewType and passed to the holder constructor, which
     * uses them to decide which child views to look up.
     */
    private static final int VIEW_TYPE_GRID = 1;
    private static final int VIEW_TYPE_LIST = 2;

    /**
     * Row states computed by getMediaItemState. They are separate from the PlaybackStateCompat
     * constants, which getStateFromController maps onto these values.
     */
    private static final int STATE_INVALID = -1;
    private static final int STATE_NONE = 0;
    private static final int STATE_PLAYABLE = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;
    /**
     * Read once in the constructor; isMediaItemPlaying treats a null controller, or one with no
     * metadata, as nothing playing.
     */
    private MediaControllerCompat controller;

    private String parentMediaId;
    private ColorStateList sColorStatePlaying;
    private Typeface tf_medium, tf_normal, tf_bold;

    /**
     * The list is kept by reference, not copied, and at first serves as both the full and the
     * shown list. With a null activity the database, accent colour, typefaces and controller all
     * stay null.
     */
    public AdapterSongs(String mediaId, List<MediaBrowserCompat.MediaItem> items, GridLayoutManager layoutManager, ActivityMediaBrowser activity) {
        mItems = items;
        mFilteredItems = items;
        mLayoutManager = layoutManager;
        this.activity = activity;
        parentMediaId = mediaId;

        if (this.activity != null) {
            db = new SQLiteHelper(this.activity);
            sColorStatePlaying = ColorStateList.valueOf(this.activity.getResources().getColor(R.color.colorAccent));
            tf_medium = Typeface.createFromAsset(this.activity.getAssets(), "MetaPro-Medi.otf");
            tf_normal = Typeface.createFromAsset(this.activity.getAssets(), "MetaPro-Norm.otf");
            tf_bold = Typeface.createFromAsset(this.activity.getAssets(), "MetaPro-Bold.otf");
            controller = this.activity.getMediaControllerCompat();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A span count equal to Constants.SPAN_COUNT_ONE gives list rows; any other count gives
        // grid cells, for all positions alike.
        final int spanCount = mLayoutManager.getSpanCount();
        if (spanCount == Constants.SPAN_COUNT_ONE) {
            return VIEW_TYPE_LIST;
        } else {
            return VIEW_TYPE_GRID;
        }
    }

    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Hides the equalizer so a reused holder doesn't show the indicator of the item it held
        // before.
        holder.img_equalizer.setVisibility(View.GONE);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_LIST) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        }
        return new ItemViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // Positions index the shown list, not mItems, so binding follows the current filter.
        final MediaBrowserCompat.MediaItem item = mFilteredItems.get(position);
        String mediaId = item.getDescription().getMediaId();

        MediaMetadataCompat metadata = null;
        if (mediaId != null) {
            metadata = MusicLibrary.getMetadata(mediaId);
        }

        // Items with no metadata skip the icon, favourite and click setup; the else branch below
        // resets what a recycled holder would otherwise keep from the previous item.
        if (metadata != null) {

            String fm_name = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String language = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            final String albumArt = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            final String streamingUrl = MusicLibrary.getStreamingUrl(mediaId);

            // With no art URI, any pending Glide load is cleared and the placeholder is set, so a
            // reused holder doesn't keep another item's art.
            if (albumArt != null && !albumArt.isEmpty()) {
                GlideApp.with(activity)
                        .load(albumArt)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.ic_default)
                        .into(holder.img_fm_icon);
            } else {
                GlideApp.with(activity).clear(holder.img_fm_icon);
                holder.img_fm_icon.setImageResource(R.drawable.ic_default);
            }

            holder.tv_fmName.setText(fm_name);
            // Only list holders look up tv_language; in grid holders it stays null, hence the
            // guard.
            if (getItemViewType(position) == VIEW_TYPE_LIST) {
                holder.tv_language.setText(language);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String itemId = item.getMediaId();
                    activity.onClick(parentMediaId, itemId);
                }
            });

            // Reset to unselected first, so the icon stays unselected when the lookup returns some
            // other value or throws.
            holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
            try {
                // The stored flag is a string: null or "0" means not a favourite. "1" means
                // favourite, and the saved streaming URL and art are then refreshed from the
                // current metadata. A non-numeric value throws NumberFormatException, which is
                // caught below with the icon left unselected.
                String favorite = db.checkWhetherFavoriteAdded(fm_name, language);
                if (favorite == null || Integer.parseInt(favorite) == 0) {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                } else if (Integer.parseInt(favorite) == 1) {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    db.updateStreamingUrl(fm_name, language, streamingUrl, albumArt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each tap re-reads the database rather than the icon state. If the item is not a
            // favourite, it is added with flag 1 and the bounce plays; otherwise it is deleted.
            holder.img_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String favorite = db.checkWhetherFavoriteAdded(fm_name, language);
                    if (favorite == null || Integer.parseInt(favorite) == 0) {
                        db.addFavoriteFm(fm_name, albumArt, streamingUrl, language, 1);
                        Animation myAnim = AnimationUtils.loadAnimation(activity, R.anim.bounce);
                        // Amplitude 0.2 and frequency 20 give a fast, quickly damped wobble that
                        // peaks near 1.21 (see MyBounceInterpolator).
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                        myAnim.setInterpolator(interpolator);
                        holder.img_favourite.startAnimation(myAnim);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    } else {
                        db.deleteFavorite(fm_name, language);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                    }
                }
            });
        } else {
            // Items without metadata show the description title and the placeholder. Clearing both
            // listeners stops a reused holder from acting on the item it showed before.
            GlideApp.with(activity).clear(holder.img_fm_icon);
            holder.img_fm_icon.setImageResource(R.drawable.ic_default);
            holder.tv_fmName.setText(item.getDescription().getTitle());
            holder.itemView.setOnClickListener(null);
            holder.img_favourite.setOnClickListener(null);
        }

        // For example, a playable item that is the controller's current item gives STATE_PLAYING
        // if the controller reports playing, and STATE_PAUSED if it reports paused or buffering.
        int playbackState = getMediaItemState(item.isPlayable(), mediaId);
        if (playbackState == STATE_PLAYING) {
            // Grid cells tint the animation with a fixed colour. List rows use the accent colour
            // and also recolour both texts, which is possible there because list holders have
            // tv_language.
            if (getItemViewType(position) == VIEW_TYPE_GRID) {
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor("#A30D82"));
                // The cast requires the resource to inflate to an AnimationDrawable; start() runs
                // its frames.
                AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(drawable, colorStateList);
                drawable.start();
                holder.img_equalizer.setImageDrawable(drawable);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
            } else {
                AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(drawable, sColorStatePlaying);
                drawable.start();
                holder.img_equalizer.setImageDrawable(drawable);
                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);
                holder.tv_fmName.setTextColor(Color.parseColor("#A30D82"));
                holder.tv_language.setTextColor(Color.parseColor("#A30D82"));
            }
        } else if (playbackState == STATE_PAUSED) {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_equalizer1_white_36dp);
            DrawableCompat.setTintList(drawable, sColorStatePlaying);
            holder.img_equalizer.setImageDrawable(drawable);
            holder.img_equalizer.setVisibility(View.VISIBLE);
            holder.rl_equalizer.setVisibility(View.VISIBLE);
        } else if (playbackState == STATE_PLAYABLE) {
            // Resets the indicator and the text colour that a playing row may have left on a
            // holder that is rebound without being recycled.
            holder.img_equalizer.setVisibility(View.GONE);
            holder.tv_fmName.setTextColor(Color.parseColor("#6C6A6A"));
            if (getItemViewType(position) == VIEW_TYPE_LIST) {
                holder.tv_language.setTextColor(Color.parseColor("#6C6A6A"));
            }
        }
    }

    /**
     * Non-playable items are STATE_NONE. Playable items are STATE_PLAYABLE unless they are the
     * controller's current item, in which case the controller's state decides.
     */
    public int getMediaItemState(boolean isPlayable, String mediaId) {
        int state = STATE_NONE;
        if (isPlayable) {
            state = STATE_PLAYABLE;
            if (isMediaItemPlaying(mediaId)) {
                state = getStateFromController();
            }
        }
        return state;
    }

    public boolean isMediaItemPlaying(String itemMediaId) {
        // Only check for the current media item if the controller has been created.
        if (controller != null && controller.getMetadata() != null) {
            String currentPlayingId = controller.getMetadata().getDescription().getMediaId();
            // Compared case-insensitively; a null item id never matches.
            return currentPlayingId != null && currentPlayingId.equalsIgnoreCase(itemMediaId);
        } else {
            return false;
        }
    }

    /**
     * Maps a missing state or STATE_ERROR to STATE_NONE and STATE_PLAYING to STATE_PLAYING; every
     * other state, such as paused, buffering or stopped, becomes STATE_PAUSED. Only called after
     * isMediaItemPlaying returned true, which ensures controller is non-null.
     */
    public int getStateFromController() {
        int state = STATE_NONE;

        PlaybackStateCompat pbState = controller.getPlaybackState();
        if (pbState == null || pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            state = STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            state = STATE_PLAYING;
        } else {
            state = STATE_PAUSED;
        }
        return state;
    }

    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                // An empty query restores the full list itself rather than a copy. The result is
                // only handed to publishResults, which sets the shown list on the UI thread.
                List<MediaBrowserCompat.MediaItem> filtered;
                if (charString.isEmpty()) {

                    filtered = mItems;
                } else {

                    ArrayList<MediaBrowserCompat.MediaItem> filteredList = new ArrayList<>();

                    // Each query scans the full list, not the shown one, so it filters from
                    // scratch. For example, "ONE" keeps a title "Radio One", because both sides
                    // are lowercased.
                    for (MediaBrowserCompat.MediaItem row : mItems) {

                        // case-insensitive match on the title
                        if (row.getDescription().getTitle().toString().toLowerCase().contains(charString.toLowerCase())) {

                            filteredList.add(row);
                        }

                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list as a whole and redraws every row, since a new filter can
                // change any position.
                mFilteredItems = (ArrayList<MediaBrowserCompat.MediaItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * An inner class, so it can read the adapter's typefaces. The view type decides whether
     * tv_language is looked up, so it stays null in grid holders.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_fm_icon;
        ImageView img_equalizer;
        ImageView img_favourite;
        TextView tv_fmName, tv_language;
        RelativeLayout rl_equalizer;

        public ItemViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_LIST) {
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);
                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                tv_language = itemView.findViewById(R.id.tv_language);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);

                tv_language.setTypeface(tf_normal);
            } else {
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);
                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);
            }
            // A TextView with marquee ellipsizing only scrolls while selected.
            tv_fmName.setSelected(true);
        }
    }

    /**
     * Gives a damped oscillation around 1 for the favourite bounce; the defaults are always
     * replaced by the constructor arguments.
     */
    private class MyBounceInterpolator implements Interpolator {
        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {
            mAmplitude = amplitude;
            mFrequency = frequency;
        }

        /**
         * Computes 1 - e^(-t/amplitude)·cos(frequency·t). With 0.2 and 20: t=0 gives 0;
         * t=π/10≈0.314 gives 1 + e^(-1.57) ≈ 1.21 (overshoot); t=1 gives ≈ 0.997.
         */
        public float getInterpolation(float time) {
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) *
                    Math.cos(mFrequency * time) + 1);
        }
    }
}
