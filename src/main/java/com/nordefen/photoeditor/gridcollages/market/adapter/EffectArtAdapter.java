/*
 * Shows a RecyclerView list of mixed rows, where each IntValueBean's value field picks the row
 * kind: 3 header, 2 effect item, 4 empty title. Only effect rows are bound: each shows a titled
 * preview image and a button, and carries its position and bean as view tags. Clicks on a row or
 * its button read those tags back in onClick and go to the listener set through setListener, with
 * a flag that tells a button press from a row press. MagicItemBase beans that are not
 * MagicStyleInfo also open EffectArtDetailActivity.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.b.a.ImageLoader;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectArtDetailActivity;
import com.nordefen.photoeditor.gridcollages.market.adapter.bean.IntValueBean;
import com.nordefen.photoeditor.gridcollages.magic.ui.bean.MagicItemBase;
import com.nordefen.photoeditor.gridcollages.magic.ui.bean.MagicStyleInfo;

import java.util.ArrayList;
import java.util.List;

public class EffectArtAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<IntValueBean> items = new ArrayList<IntValueBean>();
    private Context context;
    private LayoutInflater inflater;
    private int itemWidth;

    public EffectArtAdapter(Context context, List<IntValueBean> list) {
        this.context = context;
        // The caller's list is copied into the adapter's own list, so later changes to the
        // caller's list are not seen here.
        items.addAll(list);

        inflater = LayoutInflater.from(context);

        // Half of the screen width left after three 16dp gaps; if 16dp converts to 48px, a 1080px
        // screen gives (1080 - 144) / 2 = 468.
        itemWidth = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 16) * 3) / 2;
    }

    /**
     * Holds the ad containers and top sticker of the header row; onBindViewHolder never fills
     * them.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        View adView;
        LinearLayout fbAdContainer;
        FrameLayout admobContainer;
        ImageView topSticker;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            adView = itemView.findViewById(R.id.ly_ad);
            fbAdContainer = (LinearLayout) itemView.findViewById(R.id.ly_fbad_container);
            admobContainer = (FrameLayout) itemView.findViewById(R.id.ly_admob_container);
            topSticker = (ImageView) itemView.findViewById(R.id.top_sticker);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView image;
        private Button button;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_item);
            image = (ImageView) itemView.findViewById(R.id.iv_item);
            button = (Button) itemView.findViewById(R.id.btn_item);
        }
    }

    public class EmptyTitleViewHolder extends RecyclerView.ViewHolder {
        public EmptyTitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public RecyclerView.ViewHolder createEmptyTitleView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_effect_empty_title, parent, false);

        return new EmptyTitleViewHolder(view);
    }

    public RecyclerView.ViewHolder createHeaderView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_effect_header, parent, false);

        return new HeaderViewHolder(view);
    }

    public RecyclerView.ViewHolder createItemView(ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_effect_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own value is the view type, so each item must carry 2, 3 or 4; any other
        // value makes onCreateViewHolder return null.
        return items.get(position).value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        // only effect items (type 2) need binding
        if (type == 2) {
            // Type-2 items are cast to MagicStyleInfo, so any bean with value 2 must be one.
            MagicStyleInfo art = (MagicStyleInfo) items.get(position);

            String artName = context.getResources().getString(R.string.style_txt) + art.showName;
            ((ItemViewHolder) holder).title.setText(artName);

            // A bundled drawable named compare_ plus the style name is preferred;
            // getDrawableIdWithName returning 0 means none exists, and the image is loaded from
            // uriStr instead.
            int resId = CommonUtils.getDrawableIdWithName(context, "compare_" + art.name);
            if (resId != 0) {
                ImageLoader.loadLocalImage(context, resId, ((ItemViewHolder) holder).image);
            } else {
                ImageLoader.loadImage(context, art.uriStr, ((ItemViewHolder) holder).image);
            }

            // isFakeLocal picks the apply label; otherwise the button offers the style as free.
            if (art.isFakeLocal) {
                ((ItemViewHolder) holder).button.setText(R.string.apply_txt);
            } else {
                ((ItemViewHolder) holder).button.setText(R.string.free_txt);
            }

            ((ItemViewHolder) holder).itemView.setTag(R.id.tag_art_position, position);
            ((ItemViewHolder) holder).itemView.setTag(R.id.tag_art_data, art);
            ((ItemViewHolder) holder).itemView.setOnClickListener(this);

            ((ItemViewHolder) holder).button.setTag(R.id.tag_art_position, position);
            ((ItemViewHolder) holder).button.setTag(R.id.tag_art_data, art);
            ((ItemViewHolder) holder).button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The row and its button were tagged with the same position and bean at bind time, so
        // either view yields them here; views without a bean tag match neither branch and the
        // click does nothing.
        IntValueBean bean = (IntValueBean) v.getTag(R.id.tag_art_data);

        if (bean instanceof MagicStyleInfo) {
            int position = (int) v.getTag(R.id.tag_art_position);

            Intent intent = new Intent(context, EffectArtDetailActivity.class);
            intent.putExtra("data", bean);
            if (listener != null) {
                // The third argument is true only when the clicked view is the button, which lets
                // the listener tell an apply press from a row press.
                listener.onItemClick(position, bean, v.getId() == R.id.btn_item);
            }
        } else if (bean instanceof MagicItemBase) {
            int position = (int) v.getTag(R.id.tag_art_position);

            Intent intent = new Intent(context, EffectArtDetailActivity.class);
            intent.putExtra("data", bean);
            if (listener != null) {
                listener.onItemClick(position, bean, v.getId() == R.id.btn_item);
            }

            // The detail activity starts after the listener runs, with the bean under the data
            // extra.
            context.startActivity(intent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 3: header, 2: effect item, 4: empty title
        if (viewType == 3) {
            return createHeaderView(parent);
        } else if (viewType == 2) {
            return createItemView(parent);
        } else if (viewType == 4) {
            return createEmptyTitleView(parent);
        } else {
            return null;
        }
    }

    public interface ItemClickListener {
        public void onItemClick(int position, IntValueBean item, boolean isApply);
    }

    /**
     * Null until setListener is called; while null, clicks reach no listener, but the
     * MagicItemBase branch still opens the detail screen.
     */
    private EffectArtAdapter.ItemClickListener listener;

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
