/*
 * Square grid cell that shows an album's cover image and its name with an item count, and passes
 * thumbnail clicks to a listener. preBindMedia must run before bindMedia, because drawing the
 * cover reads the index and placeholder from the stored ItemInfo. Clicks also read the view holder
 * from that ItemInfo.
 */
package com.nordefen.photoeditor.gridcollages.album.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;
import com.nordefen.photoeditor.gridcollages.matisse.internal.ui.widget.SquareFrameLayout;

import java.io.File;

public class AlbumItem extends SquareFrameLayout implements View.OnClickListener {

    private ImageView thumbnailView;
    private TextView nameView;

    private Album album;
    private ItemInfo info;

    private OnThumbnailClickListener listener;

    public AlbumItem(Context context) {
        super(context);
        init(context);
    }

    public AlbumItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Does nothing while no album is bound. The cover is loaded through the shared image engine as
     * a file Uri, and the label reads like Camera(12) for an album of twelve items.
     */
    private void updateViews() {
        if (album != null) {
            SelectionSpec.getInstance().imageEngine.loadGifThumbnail(getContext(), info.index, info.placeholder,
                    thumbnailView, Uri.fromFile(new File(album.getCoverPath())));
            nameView.setText(album.getDisplayName(getContext()) + "(" + album.getCount() +")");
        }
    }

    private void init(Context context) {
        // Attaching to this view makes the inflated children its own, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.grid_item_album_content, this, true);

        thumbnailView = (ImageView) findViewById(R.id.media_thumbnail);
        nameView = (TextView) findViewById(R.id.album_name);
        thumbnailView.setOnClickListener(this);
    }

    /**
     * @param album Album to show in this item.
     */
    public void bindMedia(Album album) {
        this.album = album;
        updateViews();
    }

    public Album getAlbum() {
        return album;
    }

    @Override
    public void onClick(View v) {
        // Needs info set by preBindMedia, since its holder is passed along with the album.
        if (listener != null && v == thumbnailView) {
            listener.onThumbnailClicked(thumbnailView, album, info.holder);
        }
    }

    /**
     * Stores the position, placeholder and holder data for the next bindMedia; it does not redraw.
     */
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
         * @param album     Album that thumbnail corresponds to.
         */
        void onThumbnailClicked(ImageView thumbnail, Album album, RecyclerView.ViewHolder holder);
    }

    /**
     * Per-position data handed over before binding: a grid index and placeholder for image
     * loading, a checked flag, and the view holder echoed back on clicks.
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
