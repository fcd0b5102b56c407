/*
 * Wraps another RecyclerView adapter for a RecyclerViewPager and passes item counts, ids, view
 * types and holder creation straight through to it. The only change is in binding: after the
 * wrapped adapter binds a holder, the item view is stretched to the pager's inner width or height,
 * so each item fills one page. Observers are registered on both adapters, so change notifications
 * from the wrapped adapter reach the RecyclerView directly.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class AdapterWrapper<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    RecyclerView.Adapter<VH> wrappedAdapter;
    private final RecyclerViewPager pager;

    public AdapterWrapper(RecyclerViewPager pager, RecyclerView.Adapter<VH> wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        this.pager = pager;
        // The overridden setHasStableIds also sets the flag on wrappedAdapter, so wrappedAdapter
        // must be assigned before this call, as it is.
        setHasStableIds(this.wrappedAdapter.hasStableIds());
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        wrappedAdapter.onBindViewHolder(holder, position);
        View v = holder.itemView;
        ViewGroup.LayoutParams lp;
        // An item without layout params gets MATCH_PARENT on both axes before one axis is
        // overwritten below.
        if (v.getLayoutParams() == null) {
            lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp = v.getLayoutParams();
        }
        // Only the scrolling axis is resized. For example, a horizontal pager 1080 px wide with 24
        // px padding on each side makes each item 1032 px wide, and the item's height stays as it
        // was.
        if (pager.getLayoutManager().canScrollHorizontally()) {
            lp.width = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
        } else {
            lp.height = pager.getHeight() - pager.getPaddingTop() - pager.getPaddingBottom();
        }
        v.setLayoutParams(lp);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrappedAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
        wrappedAdapter.setHasStableIds(hasStableIds);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }
}
