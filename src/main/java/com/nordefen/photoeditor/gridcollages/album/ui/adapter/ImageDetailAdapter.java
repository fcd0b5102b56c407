/*
 * Binds a list of VaultFileEntry items to zoomable rows in a RecyclerView. Each bind loads the
 * entry's vaultFile.thumbnailPath through Glide, using EncodedFileLoader as the loader. A
 * tenth-size thumbnail and the default photo placeholder show first.
 */
package com.nordefen.photoeditor.gridcollages.album.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.album.vault.EncodedFileLoader;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFile;
import com.nordefen.photoeditor.gridcollages.album.vault.model.pojo.VaultFileEntry;
import com.nordefen.photoeditor.gridcollages.view.ZoomableImageView;

import java.util.List;

public class ImageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
      private List<VaultFileEntry> vaultFiles;

    /**
     * Replaces the list without notifying, so the caller must call a notify method afterwards.
     */
    public void setmList(List<VaultFileEntry> mList) {
        this.vaultFiles = mList;
    }

    public ImageDetailAdapter(Context context, List<VaultFileEntry> list) {
        this.context = context;
        this.vaultFiles = list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return vaultFiles==null ? 0 :vaultFiles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Each entry and its vaultFile must be non-null here.
        VaultFile vaultFileEntry = vaultFiles.get(position).vaultFile;

        // Disk caching is off, so the image goes through EncodedFileLoader on every bind.
        // fitCenter keeps the whole photo inside the view.
        Glide.with(context)
                .using(new EncodedFileLoader())
                .load(vaultFileEntry.thumbnailPath)
                .thumbnail(0.10f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .fitCenter()
                .placeholder(R.drawable.default_photo)
                .into(((VaultDetailViewHolder) viewHolder).imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.vault_detail_adapter_view, viewGroup, false);
        return new VaultDetailViewHolder(view);
    }

    public class VaultDetailViewHolder extends RecyclerView.ViewHolder {

        ZoomableImageView imageView;

        public VaultDetailViewHolder(View itemView) {
            super(itemView);
            imageView = (ZoomableImageView) itemView.findViewById(R.id.vault_detail_zoomview);
        }
    }

}
