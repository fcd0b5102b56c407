/*
 * Binds a list of media items into thumbnail rows, loading each image asynchronously through the
 * shared selection spec's image engine and showing a spinner until the load ends. Each holder
 * remembers the load target it is waiting on, so results that arrive late from an earlier binding
 * are dropped. Tapping any thumbnail toggles a header and a footer, set from outside, between
 * shown and hidden with animations.
 */
package com.nordefen.photoeditor.gridcollages.camera.helper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Item;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.SelectionSpec;
import com.nordefen.photoeditor.gridcollages.matisse.internal.utils.SelectionChecker;
import com.nordefen.photoeditor.gridcollages.matisse.engine.impl.GlideImageEngine;
import com.nordefen.photoeditor.gridcollages.util.AnimationListeners;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;

import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {
    private View headerView;
    private View footerView;
    private Context context;
    private List<Item> items;



    /**
     * Does nothing unless both header and footer were set. Only when both are GONE does it play
     * the show animations; any other mix, such as one hidden and one shown, plays the hide
     * animations, so repeated taps alternate.
     */
    private void updateHeaderFooterVisibility() {
        if (headerView != null && footerView != null) {
            if (headerView.getVisibility() == View.GONE && footerView.getVisibility() == View.GONE) {
                AnimationListeners.showTitleSetAnimation(headerView);
                AnimationListeners.showBottomSetAnimation(footerView);
            } else {
                AnimationListeners.hiddenTitleSetAnimation(headerView);
                AnimationListeners.hiddenBottomSetAnimation(footerView);
            }
        }
    }

    public RecentAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
        LogUtil.d("devuser","mList-recent:  " + items.size());
    }

    @Override
    public int getItemCount() {
        // setmList may store null, and a null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecentViewHolder holder, int position) {
        Item item = items.get(position);
        // Recycled holders may still show the previous image, so the spinner is shown on every
        // bind. It is hidden when the new image is ready or fails to load.
        holder.loadingView.setVisibility(View.VISIBLE);

        // A fresh target per bind lets the callbacks compare themselves with the holder's current
        // target.
        SimpleTarget target = new SimpleTarget<GlideDrawable>() {

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                // The holder may have been rebound before this load finished; a stale target drops
                // its result so an old image never lands in a reused row.
                if (holder.pendingTarget != this) {
                    return;
                }
                holder.thumbnail.setImageDrawable(resource);
                holder.loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // A stale failure leaves the spinner alone, since it now belongs to the newer
                // load.
                if (holder.pendingTarget == this) {
                    holder.loadingView.setVisibility(View.GONE);
                }
            }
        };
        // Clears the earlier request before the holder takes a new one, so the previous load is
        // stopped and its target released.
        if (holder.pendingTarget != null) {
            Glide.clear(holder.pendingTarget);
        }
        holder.pendingTarget = target;
        // The context is cast to Activity here, so this adapter must be constructed with an
        // Activity context.
        Point size = SelectionChecker.getBitmapSize(item.getContentUri(), (Activity) context);
        // Lazily installs a Glide-based engine on the shared singleton, which other users of
        // SelectionSpec will then see too.
        if (SelectionSpec.getInstance().imageEngine == null) {
            SelectionSpec.getInstance().imageEngine = new GlideImageEngine();
        }
        SelectionSpec.getInstance().imageEngine.loadImage(context, size.x, size.y, target, item.getContentUri());
        // The listener is replaced on each bind; every row triggers the same header and footer
        // toggle, whatever its position.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateHeaderFooterVisibility();

            }
        });

    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the RecyclerView's layout
        // params, and the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.recent_adapter_view, parent,
                false);
        RecentViewHolder recentViewHolder = new RecentViewHolder(view);
        return recentViewHolder;
    }

    public void setmFooter(View mFooter) {
        this.footerView = mFooter;
    }

    public void setmHeadler(View mHeadler) {
        this.headerView = mHeadler;
    }

    /**
     * Only replaces the reference; the caller must notify the adapter for rows to update.
     */
    public void setmList(List<Item> mList) {
        this.items = mList;
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public RecentViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.recent_item_drawee);
            loadingView = itemView.findViewById(R.id.loading_layout);
        }

        ImageView thumbnail;
        View loadingView;
        /**
         * The load this holder is waiting for; checked by callbacks to ignore results from earlier
         * bindings.
         */
        SimpleTarget pendingTarget;

    }

}
