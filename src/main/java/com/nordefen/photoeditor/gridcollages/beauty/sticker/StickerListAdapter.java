/*
 * Binds StickerBean entries to ImageViews in a sticker grid, loading each image from assets or
 * from a local file by its source type and reporting taps by position to an ItemClickListener. The
 * paths "null" and "separator" mark empty, non-clickable slots except at position 0. The owner
 * sets the listener and the light-background flag before the list is shown.
 */
package com.nordefen.photoeditor.gridcollages.beauty.sticker;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.b.a.ImageLoader;
import com.fentedex.photoedit.sticker.StickerBean;

import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerViewHolder> {

    private List<StickerBean> stickers = new ArrayList<>();
    private ItemClickListener clickListener;
    private Context context;
    private boolean lightBackground;
    private AssetManager assetManager;

    /**
     * The list is kept by reference; getItemCount treats null as empty.
     */
    public StickerListAdapter(Context context, List<StickerBean> list) {
        this.context = context;
        this.stickers = list;
        assetManager = context.getAssets();
    }

    @Override
    public int getItemCount() {
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        StickerBean stickerBean = stickers.get(position);
        String path = stickerBean.getPath();
        try {
            // Blank slots clear the image and disable clicks; a recycled view keeps its old
            // listener but cannot fire it while not clickable. Position 0 is never blanked, so a
            // marker path there falls through to loading.
            if (position != 0 && "null".equals(path)) {
                holder.imageView.setImageBitmap(null);
                holder.imageView.setClickable(false);
            } else if (position != 0 && "separator".equals(path)) {
                holder.imageView.setImageBitmap(null);
                holder.imageView.setClickable(false);
            } else {
                // source type 16 is an asset, 17 a local file
                if (stickerBean.getSrcType() == 16) {
                    ImageLoader.loadAssetsImage(this.context, path, holder.imageView);
                    // The white rounded background appears only for asset stickers on a light page
                    // and is cleared otherwise.
                    holder.imageView.setBackground(lightBackground ? this.context.getResources().getDrawable(R.drawable.rounded_white_20_bg) : null);
                } else if (stickerBean.getSrcType() == 17) {
                    ImageLoader.loadLocalFileImage(this.context, path, holder.imageView);
                }
                // Setting a listener makes the view clickable again, undoing a blank slot's
                // setClickable(false) when the holder is reused; source types other than 16 and 17
                // load no image yet still get this listener.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time; clickListener has no null
                        // check and must be set first.
                        clickListener.onClick(position);
                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding one entry is printed and leaves that cell as it was instead
            // of stopping the list.
            e.printStackTrace();
        }

    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_item_layout, null);
        StickerViewHolder holder = new StickerViewHolder(view);
        return holder;
    }

    public void setIsLightBg(boolean lightBg) {
        this.lightBackground = lightBg;
    }

    public void setOnStickerListItemClickedListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public interface ItemClickListener {
        void onClick(int position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.sticker_item_iv);
        }
    }
}
