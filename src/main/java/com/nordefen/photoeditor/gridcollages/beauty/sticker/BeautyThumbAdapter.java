/*
 * Shows a row of ColorOption thumbnails, each a fixed-size ImageView built in code and loaded
 * through Glide with a CircleImageTransform, and outlines the item at selectIndex with a blue
 * circle border. Clicks go to an OnItemClickListener with the option and its position.
 * setBlendColors replaces the data and setSelectIndex moves the highlight, but neither calls a
 * notify method, so the row redraws only after the caller notifies the adapter.
 */
package com.nordefen.photoeditor.gridcollages.beauty.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.color.ColorOption;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.market.adapter.OnItemClickListener;
import com.nordefen.photoeditor.gridcollages.b.a.CircleImageTransform;

public class BeautyThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ColorOption items[];
    /**
     * Starts at 0, so the first thumbnail is outlined until setSelectIndex is called.
     */
    private int selectIndex = 0;
    private OnItemClickListener<ColorOption> itemClickListener;
    private Context context;
    private int paddingDp = 2;
    private int paddingPx = 0;
    private int itemSizePx;

    public BeautyThumbAdapter(ColorOption[] items, Context context) {
        this.items = items;
        this.context = context;
        paddingPx = CommonUtils.dpToPx(context, paddingDp);
        // Each square item is 2 + 36 = 38 dp wide and high; with 2 dp of padding on every side the
        // image area is 34 dp.
        itemSizePx=CommonUtils.dpToPx(context, paddingDp+36);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ImageView itemView = (ImageView) holder.itemView;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so a moved
                // item reports where it sits now; the range check drops -1 (no position) and any
                // index past an array swapped in by setBlendColors.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos >= 0 && pos < items.length) {
                    itemClickListener.onItemCLickListener(items[pos], pos);
                }
            }
        });

        Glide.with(context).load(items[position].getExampleFilePath()).transform(new CircleImageTransform(context)).into(itemView);
        if (position == selectIndex) {
            itemView.setBackgroundResource(R.drawable.blue_circle_border);
        } else {
            // Clearing the background removes a border that a recycled view may still carry from a
            // previously selected item.
            itemView.setBackground(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemSizePx, itemSizePx);
        imageView.setLayoutParams(layoutParams);
        return new RecyclerView.ViewHolder(imageView) {
        };
    }

    public void setBlendColors(ColorOption[] items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener<ColorOption> listener) {
        this.itemClickListener = listener;
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
