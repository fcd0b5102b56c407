/*
 * Shows vault thumbnails in a RecyclerView grid with a fixed row height and a selection state.
 * Only itemType 18 produces rows; for any other type getItemCount returns 0 and binding does
 * nothing. Each bound row stores its adapter position as the view tag. The adapter is the click
 * and long-click listener of every row: it reads that tag back and forwards it to the listener set
 * through setOnitemclicklistener.
 */
package com.nordefen.photoeditor.gridcollages.album.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.vault.EncodedFileLoader;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFileEntry;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.util.List;

public class VaultImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener,
        View.OnLongClickListener {


    public interface OnVaultItemClickListener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private Context context;
    private List<VaultFileEntry> photos;
    /**
     * Row height in pixels, applied in onCreateViewHolder. Width always fills the parent.
     */
    private int itemHeight;
    /**
     * Only 18 is handled; any other value makes the adapter empty.
     */
    private int itemType;

    public VaultImageAdapter(Context context, List<VaultFileEntry> photos, int itemType, int height) {
        this.context = context;
        this.photos = photos;
        this.itemHeight = height;
        this.itemType = itemType;

    }

    @Override
    public int getItemCount() {
        switch (itemType) {
            case 18:
                return photos==null ? 0 : photos.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (itemType) {
            case 18:
                // A null entry or vaultFile returns before the tag update below. The row keeps its
                // old image and its tag from an earlier bind, or no tag at all.
                VaultFileEntry vaultFileEntry = photos.get(position);
                VaultFile vaultFile = vaultFileEntry==null ? null: vaultFileEntry.vaultFile;
                if(vaultFileEntry == null || vaultFile == null)
                    return;

                LogUtil.logDebug("jdoe","thumbnailPath:"+vaultFile.thumbnailPath);
                // Selected rows shrink the image to 80% and show the check mark. Unselected rows
                // are reset to full size with the mark hidden, which recycled holders need.
                if (vaultFileEntry.selected) {
                    ((GalleryPhotoViewHolder) viewHolder).imageView.setScaleX(0.8f);
                    ((GalleryPhotoViewHolder) viewHolder).imageView.setScaleY(0.8f);
                    ((GalleryPhotoViewHolder) viewHolder).checkMark.setVisibility(View.VISIBLE);
                } else {
                    ((GalleryPhotoViewHolder) viewHolder).imageView.setScaleX(1.0f);
                    ((GalleryPhotoViewHolder) viewHolder).imageView.setScaleY(1.0f);
                    ((GalleryPhotoViewHolder) viewHolder).checkMark.setVisibility(View.GONE);
                }

                // Center-crops to fill the fixed-height cell. With no disk cache, each bind loads
                // the thumbnail again through EncodedFileLoader.
                Glide.with(context)
                        .using(new EncodedFileLoader())
                        .load(vaultFile.thumbnailPath)
                        .thumbnail(0.10f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .crossFade()
                        .centerCrop()
                        .placeholder(R.drawable.default_photo)
                        .into(((GalleryPhotoViewHolder) viewHolder).imageView);
                break;

        }
        // onClick and onLongClick read this tag back as the row's position.
        viewHolder.itemView.setTag(position);
    }

    public OnVaultItemClickListener listener;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Needs the tag set in onBindViewHolder; a row without one fails when the null is
            // unboxed.
            int position = (Integer) v.getTag();
            listener.onItemClick(v, position);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.onItemLongClick(v, (Integer) v.getTag());
        }
        // Always consumes the long click, even with no listener, so no ordinary click follows it.
        return true;

    }

    /**
     * Replaces any earlier listener. Passing null turns clicks off, while long clicks are still
     * consumed.
     */
    public void setOnitemclicklistener(OnVaultItemClickListener listener) { //暴露接口
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_gallery_photo_item, viewGroup, false);
        // Forces full-width rows of itemHeight, whatever the layout file says.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        // One adapter instance listens for all rows; each row is told apart only by its tag.
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new GalleryPhotoViewHolder(view);
    }

    class GalleryPhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        View checkMark;

        public GalleryPhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.gallery_photo);
            checkMark = itemView.findViewById(R.id.checked_ly);
        }
    }

}
