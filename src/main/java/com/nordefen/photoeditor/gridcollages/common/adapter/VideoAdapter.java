/*
 * Fills a RecyclerView with video entries, each row showing a Glide thumbnail loaded from a file
 * URI built from the item's path, plus its date and time. Row height comes from the width passed
 * to the constructor. Tapping a row reports the view and its current adapter position to the
 * listener given at construction.
 */
package com.nordefen.photoeditor.gridcollages.common.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.main.bean.VideoItem;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private Context context;
    public List<VideoItem> items;
    private int width;
    private int itemSize;
    private OnVideoSelectedListener listener;

    public VideoAdapter(Context context, List<VideoItem> items, int width, OnVideoSelectedListener l) {
        this.context = context;
        this.items = items;
        this.width = width;
        itemSize = (width - CommonUtils.dpToPx(context, 4)) / 3;
        listener = l;
    }

    private void applyItemHeight(View v) {
        // Example: a width of 1080 px gives rows 1080 / 3 - 8 = 352 px tall.
        int height = width / 3 - 8;
        v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

	@Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {

        VideoItem item = items.get(position);
        // The URI uses the "file" scheme with the item's path, so Glide reads the video straight
        // from local storage.
        Uri uri = new Uri.Builder().scheme("file").path(item.path).build();
        // video_default shows while loading and again if loading fails; the image is
        // centre-cropped.
        Glide.with(context).load(uri).placeholder(R.drawable.video_default).error(R.drawable.video_default).centerCrop().into(holder.thumb);
        holder.dateText.setText(item.date);
        holder.timeText.setText(item.time);
    }

    @Override
    public VideoAdapter.VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_video, null);
        // The height is set once per created view, so every row has the same height.
        applyItemHeight(view);
        return new VideoViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{


        ImageView thumb;
        TextView dateText;
        TextView timeText;

        public VideoViewHolder(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.video_img);
            dateText = (TextView) v.findViewById(R.id.video_date);
            timeText = (TextView) v.findViewById(R.id.video_time);
            // The holder is its own click listener, registered once per created view.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the current position at the time of the tap.
            listener.onVideoSelected(v, getAdapterPosition());
        }
    }

    public interface OnVideoSelectedListener {
        public void onVideoSelected(View v, int pos);
    }
}
