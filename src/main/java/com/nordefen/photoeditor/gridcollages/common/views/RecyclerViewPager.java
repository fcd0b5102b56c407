/*
 * Pages a RecyclerView through its fling and scroll-state callbacks. The start of a drag records
 * the page nearest the centre, and either a fling or the return to idle turns that page into a
 * target. Every target goes through scrollToPage, which clears the recorded start and clamps the
 * position to the item range.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that moves one page at a time. AdapterWrapper sizes each item to the pager along
 * its scroll axis. A drag that ends past triggerOffset of a page moves to the neighbouring page,
 * else the page springs back; a fling moves by its velocity times flingFactor, in pages, at least
 * one.
 */
public class RecyclerViewPager extends RecyclerView {
    private float triggerOffset = 0.25f;
    private float flingFactor = 0.15f;
    /**
     * Holds NO_POSITION whenever no drag is pending. Because scrollToPage resets it, the idle
     * state that ends its own smooth scroll does not snap a second time.
     */
    private int dragStartPosition = NO_POSITION;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTriggerOffset(float triggerOffset) {
        this.triggerOffset = triggerOffset;
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new AdapterWrapper(this, adapter));
    }

    private boolean isHorizontal() {
        return getLayoutManager().canScrollHorizontally();
    }

    private int getPageSize() {
        return isHorizontal() ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * The adapter position of the page nearest the pager's centre, or NO_POSITION when none is
     * laid out.
     */
    public int getCurrentPosition() {
        int center = isHorizontal() ? getWidth() / 2 : getHeight() / 2;
        int position = NO_POSITION;
        int nearest = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childCenter = isHorizontal() ? (child.getLeft() + child.getRight()) / 2
                    : (child.getTop() + child.getBottom()) / 2;
            if (Math.abs(childCenter - center) < nearest) {
                nearest = Math.abs(childCenter - center);
                position = getChildAdapterPosition(child);
            }
        }
        return position;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        int velocity = isHorizontal() ? velocityX : velocityY;
        // Returning false lets RecyclerView end the touch as idle, so a slow release is placed by
        // the drag-offset rule in onScrollStateChanged.
        if (Math.abs(velocity) < getMinFlingVelocity() || getPageSize() <= 0) {
            return false;
        }
        // Example with flingFactor 0.15 and a 1080 px page: 3000 px/s gives 450/1080, which rounds
        // to 0, so the velocity's sign moves one page; 8000 px/s gives 1200/1080, which rounds to
        // 1.
        int pages = Math.round(velocity * flingFactor / getPageSize());
        // Pages are counted from where the drag began, not from where the content has slid to.
        int start = dragStartPosition != NO_POSITION ? dragStartPosition : getCurrentPosition();
        scrollToPage(start + (pages != 0 ? pages : Integer.signum(velocity)));
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            dragStartPosition = getCurrentPosition();
        } else if (state == SCROLL_STATE_IDLE && dragStartPosition != NO_POSITION) {
            int target = dragStartPosition;
            View start = getLayoutManager().findViewByPosition(dragStartPosition);
            // A start page that has scrolled out of view has no child to measure, so the page
            // nearest the centre is taken instead.
            if (start == null) {
                target = getCurrentPosition();
            } else {
                int offset = isHorizontal() ? start.getLeft() - getPaddingLeft() : start.getTop() - getPaddingTop();
                // Example with a 1000 px page and triggerOffset 0.25: a start page whose left edge
                // sits at -300 is past -250 and moves to the next page; at -200 it springs back.
                if (offset < -triggerOffset * getPageSize()) {
                    target++;
                } else if (offset > triggerOffset * getPageSize()) {
                    target--;
                }
            }
            scrollToPage(target);
        }
    }

    private void scrollToPage(int position) {
        dragStartPosition = NO_POSITION;
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            smoothScrollToPosition(Math.max(0, Math.min(position, getAdapter().getItemCount() - 1)));
        }
    }
}
