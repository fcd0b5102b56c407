/*
 * Shows one thumbnail per entry of a name-to-config map, tying each adapter position to the entry
 * at that index in the map's iteration order. Each cover image is loaded from the key's config
 * directory. A marker is shown on the row at selectPosition, and clicks report the key and
 * position to an OnItemClickListener.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.PIPConfigBean;
import com.nordefen.photoeditor.gridcollages.market.svg.PipConfigLoader;

import java.util.Map;
import java.util.Set;

public class MagicStyleAdapter extends RecyclerView.Adapter<MagicStyleAdapter.MagicStyleViewHolder> {
    /**
     * setSelectPosition does not notify the adapter, so the marker moves only when rows are
     * rebound.
     */
    int selectPosition = 0;
    /**
     * Shared with the caller; binds lock on this map, so code changing it from another thread
     * should lock on the same map.
     */
    Map<String, PIPConfigBean> styleMap;
    Context context;
    OnItemClickListener<String> onItemClickListener;

    public MagicStyleAdapter(Context context, Map<String, PIPConfigBean> datas) {
        this.context = context;
        styleMap = datas;
    }

    @Override
    public MagicStyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MagicStyleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_magic_style, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final MagicStyleViewHolder holder, final int position) {
        PIPConfigBean pipConfigBean = null;
        // Stays empty, and pipConfigBean stays null, if position is past the end; then no image
        // loads and a click reports the empty key.
        String key = "";
        // Walks the entries, counting with tmp until it reaches position; for example, position 2
        // takes the third entry. A key keeps its position only while the map's iteration order
        // stays the same.
        synchronized (styleMap) {
            Set<Map.Entry<String, PIPConfigBean>> entrySet = styleMap.entrySet();
            int tmp = 0;
            for (Map.Entry<String, PIPConfigBean> entry : entrySet) {
                if (position == selectPosition) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedIcon.setVisibility(View.GONE);
                }
                if (tmp == position) {
                    key = entry.getKey();
                    pipConfigBean = entry.getValue();
                    break;
                }
                tmp++;
            }
        }
        if (pipConfigBean != null) {
            // File URI made of the key's config directory followed by the cover file name.
            Uri uri = Uri.parse("file://" + PipConfigLoader.getConfigDirPath(context, key) + pipConfigBean.getCover());
            Glide.with(context).load(uri).placeholder(R.drawable.image_load).into(holder.styleImage);
        }
        // Captured with position, so a click reports the values from this bind.
        final String clickKey = key;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemCLickListener(clickKey, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return styleMap == null ? 0 : styleMap.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a holder is only reused for the same position.
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener<String> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    protected class MagicStyleViewHolder extends RecyclerView.ViewHolder {
        ImageView styleImage;
        TextView styleName;
        View selectedIcon;

        MagicStyleViewHolder(View itemView, final int index) {
            super(itemView);
            styleImage = itemView.findViewById(R.id.style_img);
            styleName = itemView.findViewById(R.id.style_name);
            selectedIcon = itemView.findViewById(R.id.iv_selected);
        }
    }
}
