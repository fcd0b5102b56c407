/*
 * Binds one grid page of text-effect thumbnails, each item an asset path that Glide loads from the
 * app's assets, and reports taps by position to a listener. "null" and "separator" entries after
 * position 0 become empty cells that can't be tapped. With lightBg set, each thumbnail gets a
 * rounded white background.
 */
package com.nordefen.photoeditor.gridcollages.common.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;

import java.util.ArrayList;
import java.util.List;

public class TextEffectAdapter extends RecyclerView.Adapter<TextEffectAdapter.TextEffectViewHolder> {
    private List<String> items = new ArrayList<>();
    private Context context;

    private AssetManager assets;
    private OnTextEffectClickListener listener;
    private boolean lightBg;

    public TextEffectAdapter(Context c, List<String> items) {
        this.context = c;
        this.items = items;
        assets = c.getAssets();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(TextEffectViewHolder holder, final int position) {
        String item = items.get(position);

        try {
            // placeholder and separator entries stay empty and are not clickable
            if (position != 0 && "null".equals(item)) {
                holder.thumb.setImageBitmap(null);
                holder.thumb.setClickable(false);
            }
            else if (position != 0 && "separator".equals(item)) {
                holder.thumb.setImageBitmap(null);
                holder.thumb.setClickable(false);
            }
            else {
                Glide.with(context).load("file:///android_asset/" + item).into(holder.thumb);
                // lightBg is read at bind time, so setIsLightBg must come before the rows are
                // bound.
                holder.thumb.setBackground(lightBg ? context.getResources().getDrawable(R.drawable.rounded_white_20_bg) : null);
                holder.thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the listener at tap time, so one must be set before any tap;
                        // position is the value captured at bind.
                        listener.onClick(position);
                    }
                });
            }


        } catch (Exception e) {
            // Any failure while binding is only logged, and the cell keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    @Override
    public TextEffectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the XML root's layout parameters are not applied.
        View v = LayoutInflater.from(context).inflate(R.layout.texteffect_item_layout, null);
        return new TextEffectViewHolder(v);
    }

    public void setOnTextEffectListItemClickedListener(OnTextEffectClickListener l) {
        listener = l;
    }

    public void setIsLightBg(boolean isLightBg) {
        lightBg = isLightBg;
    }
    public class TextEffectViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb;

        public TextEffectViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.tf_item_iv);
        }
    }

    public interface OnTextEffectClickListener {
        public void onClick(int pos);
    }
}
