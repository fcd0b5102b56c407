/*
 * Lists filter categories as square cover cards in a RecyclerView, each with a title and a button
 * whose look shows whether the frame is ready to apply. Every row uses one layout. The bound item
 * and its position are captured when the row is bound and handed to the listener set through
 * setOnItemCLickListener when the row is tapped.
 */
package com.nordefen.photoeditor.gridcollages.market.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.market.svg.PipConfigLoader;
import com.fentedex.cfilter.utils.FilePaths;

import java.util.ArrayList;
import java.util.List;

public class EffectCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<FilterCategoryDetail> items = new ArrayList<>();
    Context context;
    private OnItemClickListener<FilterCategoryDetail> listener;
    private int itemSize;

    public EffectCoverAdapter(Context context, List<FilterCategoryDetail> list) {
        // A null list leaves the empty default; otherwise the caller's list is kept as is rather
        // than copied, so its later changes show after a notify call.
        if(list != null){
            items = list;
        }
        this.context = context;
        // Two columns: the screen width less three 16dp gaps, halved, used as both sides of the
        // cover.
        itemSize = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 16) * 3) / 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int position0 = position;
        FilterCategoryDetail item = items.get(position);

        CoverViewHolder holder0 = (CoverViewHolder) holder;

        // The cover is forced square at itemSize, and Glide is asked to decode at the same size
        // while caching the source on disk.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
        holder0.image.setLayoutParams(params);

        // With a null coverImg any pending load is cancelled and the image is cleared.
        if(item.coverImg != null){
            Glide.with(context)
                    .load(item.coverImg)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .override(itemSize, itemSize)
                    .into(holder0.image);
        }else{
            Glide.clear(holder0.image);
            holder0.image.setImageDrawable(null);
        }

        // The raw typeCode is shown as the title.
        holder0.title.setText(item.typeCode);


        // Filled blue apply styling is used when the frame is a local one or has been downloaded
        // and passed the integrity check; otherwise the button gets hollow blue styling with the
        // free label.
        if(PipConfigLoader.isLocalFrameName(item.typeCode) || FilePaths.isPIPHasDownloadAndVerifyIntegrity(context, item.typeCode)){
            holder0.button.setBackground(context.getResources().getDrawable(R.drawable.btn_blue_fill_4dp));
            holder0.button.setText(R.string.apply_txt);
            holder0.button.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            holder0.button.setBackground(context.getResources().getDrawable(R.drawable.btn_blue_hollow_4dp));
            holder0.button.setText(R.string.free_txt);
            holder0.button.setTextColor(context.getResources().getColor(R.color.main_blue));
        }

        // Final copies let the click handler reach the item and the position as they were at this
        // bind.
        final FilterCategoryDetail item0 = item;

        holder0.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemCLickListener(item0, position0);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is ignored, since every row is the same cover card.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_effect_item_only_cover, parent, false);
        return new CoverViewHolder(v);
    }

    private class CoverViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView image;
        private TextView button;

        public CoverViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_item);
            image = (ImageView) itemView.findViewById(R.id.iv_item);
            button = (TextView) itemView.findViewById(R.id.btn_item);
        }
    }

    public void setOnItemCLickListener(OnItemClickListener<FilterCategoryDetail> listener) {
        this.listener = listener;
    }
}
