/*
 * Feeds a RecyclerView grid of albums, where each row is an AlbumItem view. Each row first gets
 * its cell size, the theme placeholder and the shared selection settings, and then gets the album
 * itself. Taps on a thumbnail come back through onThumbnailClicked and go to the one registered
 * OnAlbumClickListener, together with the holder's current adapter position. setData only swaps
 * the list, so the caller must notify the adapter afterwards.
 */
package com.nordefen.photoeditor.gridcollages.album.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.widget.AlbumItem;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AlbumItem.OnThumbnailClickListener {

    private OnAlbumClickListener listener;
    private ArrayList<Album> albums = new ArrayList<>();
    private final Drawable placeholder;
    private SelectionSpec selectionSpec;
    private RecyclerView recyclerView;

    private int itemWidth;

    /**
     * Reads item_placeholder from the theme once and recycles the TypedArray right away, so every
     * row shares the same drawable. The RecyclerView is kept so the cell width can later be
     * computed from its layout manager.
     */
    public AlbumListAdapter(Context context, RecyclerView recyclerView) {
        selectionSpec = SelectionSpec.getInstance();
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                new int[]{R.attr.item_placeholder});
        placeholder = ta.getDrawable(0);
        ta.recycle();
        this.recyclerView = recyclerView;
    }

    /**
     * Computes the cell width once and caches it. It takes the screen width, subtracts the spacing
     * on both outer edges and between the cells, and splits the rest across the spans. Example: a
     * 1080 px screen with 4 px spacing and 3 spans gives (1080 - 4*4)/3 = 354 px after integer
     * division. The grid must use a GridLayoutManager or the cast throws. A result of 0 is not
     * treated as cached and is computed again on the next call.
     */
    private int getItemWidth(Context context) {
        if (itemWidth == 0) {
            GridLayoutManager layoutManager = (GridLayoutManager) this.recyclerView.getLayoutManager();
            int spanCount = layoutManager.getSpanCount();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
            itemWidth = (screenWidth - spacing * (spanCount + 1)) / spanCount;
        }
        return itemWidth;
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumViewHolder) {
            AlbumViewHolder album = (AlbumViewHolder) holder;
            Album item = albums.get(position);
            // Size and placeholder go in before bindMedia so the thumbnail loads at the right
            // size. The holder is passed along so the click callback can report its position.
            album.mediaItem.preBindMedia(new AlbumItem.ItemInfo(getItemWidth(album.mediaItem.getContext()), placeholder, selectionSpec.countable, holder));
            album.mediaItem.bindMedia(item);
            album.mediaItem.setOnMediaGridClickListener(this);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.grid_item_album, parent, false);
        return new AlbumViewHolder(itemView);
    }

    /**
     * Passes a null Item because an album row has no single media item. getAdapterPosition returns
     * NO_POSITION (-1) while a layout update is pending.
     */
    @Override
    public void onThumbnailClicked(ImageView thumbnail, Album album, RecyclerView.ViewHolder holder) {
        if (listener != null) {
            listener.onAlbumClick(album, null, holder.getAdapterPosition());
        }
    }


    public void registerOnMediaClickListener(OnAlbumClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list without copying it. The list must be an ArrayList or the cast fails;
     * null is accepted and counted as zero rows.
     */
    public void setData(List<Album> items) {
        this.albums = (ArrayList<Album>) items;
    }

    private static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private AlbumItem mediaItem;

        AlbumViewHolder(View itemView) {
            super(itemView);
            mediaItem = (AlbumItem) itemView;
        }
    }

    public interface OnAlbumClickListener {

        void onAlbumClick(Album album, Item item, int adapterPosition);
    }
}
