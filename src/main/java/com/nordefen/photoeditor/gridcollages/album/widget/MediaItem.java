/*
 * Square grid cell for one media item that shows the thumbnail, a GIF badge, a video duration and
 * a checked look, and forwards clicks and long clicks on the thumbnail to a listener. The adapter
 * calls preBindMedia with position data, then bindMedia, which refreshes the badge, thumbnail,
 * checked state and duration from the bound Item. Thumbnails load through the image engine held by
 * the shared SelectionSpec singleton, which this class installs if none is set.
 */
package com.nordefen.photoeditor.gridcollages.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;
import com.nordefen.photoeditor.gridcollages.matisse.internal.ui.widget.SquareFrameLayout;

public class MediaItem extends SquareFrameLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Kept from init for the resource lookups that updateCheckedState makes when it changes
     * colors.
     */
    private Context context;
    private ImageView thumbnailView;
    private ImageView gifBadge;
    private TextView durationView;

    private RelativeLayout photoLayout;
    private RelativeLayout checkedLayout;

    private Item media;
    private ItemInfo info;

    private OnThumbnailClickListener listener;

    public MediaItem(Context context) {
        super(context);
        init(context);
    }

    public MediaItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void updateGifBadge() {
        // Requires a bound media item. GIF items show the badge, and other items hide it with GONE
        // so it takes no space.
        gifBadge.setVisibility(media.isGif() ? VISIBLE : GONE);

    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.grid_item_media_content, this, true);

        thumbnailView = (ImageView) findViewById(R.id.media_thumbnail);
        gifBadge = (ImageView) findViewById(R.id.gif);
        durationView = (TextView) findViewById(R.id.video_duration);
        photoLayout = (RelativeLayout) findViewById(R.id.photo_layout);
        checkedLayout = (RelativeLayout) findViewById(R.id.checked_ly);

        thumbnailView.setOnClickListener(this);
        thumbnailView.setOnLongClickListener(this);
    }

    private void loadThumbnail() {
        try {
            if (media.isGif()) {
                // Installs a Glide-backed engine on first use so loading works even if none was
                // configured. The engine stays in the singleton for later cells.
                if (SelectionSpec.getInstance().imageEngine == null) {
                    SelectionSpec.getInstance().imageEngine = new com.nordefen.photoeditor.gridcollages.matisse.engine.impl.GlideImageEngine();
                }
                SelectionSpec.getInstance().imageEngine.loadGifThumbnail(getContext(), info.index, info.placeholder,
                        thumbnailView, media.getContentUri());
            } else {
                if (SelectionSpec.getInstance().imageEngine == null) {
                    SelectionSpec.getInstance().imageEngine = new com.nordefen.photoeditor.gridcollages.matisse.engine.impl.GlideImageEngine();
                }
                SelectionSpec.getInstance().imageEngine.loadThumbnail(getContext(), info.index, info.placeholder,
                        thumbnailView, media.getContentUri());
            }
        } catch (Exception e) {
            // Any failure, including a missing ItemInfo before preBindMedia, is only printed, so
            // the remaining bind steps still run.
            e.printStackTrace();
        }
    }

    private void updateCheckedState() {
        // Reads the flag on the Item itself, not ItemInfo.checked. A checked item shrinks to 80
        // percent, shows the check overlay and gets a violet frame. Unchecking restores full size
        // and a transparent background.
        if (media.checked) {
            thumbnailView.setScaleY(0.8f);
            thumbnailView.setScaleX(0.8f);
            checkedLayout.setVisibility(VISIBLE);
            photoLayout.setBackgroundColor(context.getResources().getColor(R.color.violet));
        } else {
            thumbnailView.setScaleY(1.0f);
            thumbnailView.setScaleX(1.0f);
            checkedLayout.setVisibility(GONE);
            photoLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }
    }

    private void updateDuration() {
        if (media.isVideo()) {
            durationView.setVisibility(View.VISIBLE);
            // Duration is in milliseconds, and dividing by 1000 gives seconds for
            // formatElapsedTime, so 125000 becomes 125 and shows as 02:05.
            durationView.setText(DateUtils.formatElapsedTime(media.duration / 1000L));
        } else {
            durationView.setVisibility(GONE);
        }
    }

    /**
     * @param media Media entity to show in this item.
     */
    public void bindMedia(Item media) {
        // Each update step reads the media field set here, and loadThumbnail also needs the info
        // stored by preBindMedia.
        this.media = media;
        updateGifBadge();
        loadThumbnail();
        updateCheckedState();
        updateDuration();
    }

    public Item getMedia() {
        return media;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && v == thumbnailView) {
            // Needs info set by preBindMedia, since its holder is passed to the listener.
            listener.onThumbnailClicked(thumbnailView, media, info.holder);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null && v == thumbnailView) {
            listener.onThumbnailLongClicked(thumbnailView, media, info.holder);
        }
        // Returns true even with no listener, so a long press is always consumed and never also
        // fires onClick.
        return true;
    }

    public void preBindMedia(ItemInfo info) {
        this.info = info;
    }

    public void setOnMediaGridClickListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    public interface OnThumbnailClickListener {
        /**
         * Callback when thumbnail is clicked.
         *
         * @param thumbnail View of thumbnail clicked.
         * @param item      Media that thumbnail corresponds to.
         */
        void onThumbnailClicked(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder);

        /**
         * Callback when thumbnail is long-clicked.
         *
         * @param thumbnail View of thumbnail long-clicked.
         * @param item      Item that thumbnail corresponds to.
         */
        void onThumbnailLongClicked(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder);
    }

    /**
     * Per-position data set before binding. The index and placeholder feed the image engine, the
     * holder is passed to listener callbacks, and checked is stored alongside them.
     */
    public static class ItemInfo {
        int index;
        Drawable placeholder;
        boolean checked;
        RecyclerView.ViewHolder holder;

        public ItemInfo(int index, Drawable placeholder, boolean checked, RecyclerView.ViewHolder holder) {
            this.index = index;
            this.placeholder = placeholder;
            this.checked = checked;
            this.holder = holder;
        }
    }
}
