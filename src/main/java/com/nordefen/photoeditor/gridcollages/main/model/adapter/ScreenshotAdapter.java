/*
 * Shows screenshots in a RecyclerView from a map whose keys are position strings and whose values
 * are file paths. Until setmList supplies a map, a bundled asset image stands in as the only item.
 */
package com.nordefen.photoeditor.gridcollages.main.model.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.R;

import java.util.Map;

public class ScreenshotAdapter extends RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder> {
    Context context;
    Map photos =null;
    public ScreenshotAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // a single placeholder image is shown when no photos are set
        if(photos==null){
            return 1;
        }

        return photos.size();
    }

    @Override
    public void onBindViewHolder(ScreenshotViewHolder holder, int position) {

        if(photos==null){
            Glide.with(context)
                    .load("file:///android_asset/screenshow/definescreenshow.png")
                    .into(holder.image);
        }else {
            // Each position is looked up by its decimal string, so the map must use keys "0" to
            // size-1. For example, position 2 reads key "2" and loads "file:" plus that path; a
            // missing key yields the text "file:null".
            Glide.with(context)
                    .load("file:" + photos.get(String.valueOf(position)))
                    .into(holder.image);
        }
    }

    @Override
    public ScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_show_photo, parent, false);
        ScreenshotViewHolder holder = new ScreenshotViewHolder(view);
        return holder;
    }

    /**
     * Only replaces the map reference, so notifyDataSetChanged is needed for the list to redraw;
     * passing null brings back the single default image.
     */
    public void setmList(Map photos){
        this.photos=photos;
    }
    public  static class ScreenshotViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        public ScreenshotViewHolder(View itemView) {
            super(itemView);
            image= (ImageView) itemView.findViewById(R.id.screen_photo);
        }
    }

}
