/*
 * Shows a horizontally scrolling row of text labels, and gives the selected colour to whichever
 * label lies under the horizontal center of the screen. Padding on the container lets the first
 * and last labels reach that center. When a touch is released, a runnable samples the scroll
 * position every 50 ms until two samples match. It then smooth-scrolls the label under the center
 * into exact center and reports its index to the listener. Tapping a label does the same for that
 * label. Label bounds are cached on each layout and are matched to labels by index.
 */
package com.nordefen.photoeditor.gridcollages.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CompatHorizontalScrollView extends HorizontalScrollView {

    /**
     * This is the only child of the scroll view, and it holds one TextView per indicator text, in
     * the same order.
     */
    private LinearLayout container;
    /**
     * Rebuilt on every layout in container coordinates, with the same indices as indicatorTexts.
     */
    private List<ItemBounds> itemBounds = new ArrayList<>();
    private List<String> indicatorTexts = new ArrayList<>();
    private int textPadding;
    private int textColor;
    private int selectTextColor;
    private float textSize;
    private Handler handler;
    /**
     * The far-off start value makes the first poll after a release see a change, so polling
     * continues at least one more round.
     */
    private int lastScrollX = -9999999;
    private ScrollState scrollState = ScrollState.IDLE;
    /**
     * While true, a newly built first label gets the selected colour. Any scroll clears it.
     */
    private boolean selectFirstItem = true;
    OnItemSelectListener itemSelectListener;

    enum ScrollState {
        IDLE, TOUCH_SCROLL, FLING
    }

    public CompatHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public CompatHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompatHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Clears any inflated children so that the container added below is the only one.
        removeAllViews();
        handler = new Handler();
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The colours, size and padding are read when labels are built. Setters called later only
        // affect labels built afterwards, except that the colours are also applied on every
        // scroll.
        textColor = getResources().getColor(R.color.scene_text);
        selectTextColor = getResources().getColor(R.color.white);
        // TextView.setTextSize treats this plain value as sp.
        textSize = 12;
        textPadding = CommonUtils.dpToPx(getContext(), 12);
        // The text list is still empty during construction, so labels normally come from
        // setIndicatorData.
        addTextViews();
        addView(container);
    }

    private void addTextViews() {
        for (int i = 0; i < indicatorTexts.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setText(indicatorTexts.get(i));
            textView.setPadding(textPadding, 0, textPadding, 0);
            textView.setGravity(Gravity.CENTER);
            textView.getPaint().setFakeBoldText(true);
            textView.setTextColor(textColor);
            // Only when a fresh data set is shown does the first label start out highlighted.
            if (selectFirstItem && i == 0) {
                textView.setTextColor(selectTextColor);
            }
            textView.setTextSize(textSize);
            final int index = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemBounds bounds = itemBounds.get(index);
                    // Scrolls so the label center meets the screen center. For a label spanning
                    // 700 to 800 on a 1080-pixel screen, the target is 750 - 540 = 210. This
                    // assumes the view is as wide as the screen.
                    smoothScrollTo(bounds.horizontalCenter() - getScreenWidth(getContext()) / 2, getHeight());
                    if (itemSelectListener != null) {
                        itemSelectListener.onSelectItemClick(index);
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            container.addView(textView, layoutParams);
        }
    }

    private void scrollToCenteredItem() {
        Log.d("mbrown", "getScrollX--->" + getScrollX());
        int screenCenterX = getScrollX() + getScreenWidth(getContext()) / 2;
        for (int i = 0; i < itemBounds.size(); i++) {
            ItemBounds bounds = itemBounds.get(i);
            // Matches when left <= center < right, so a center on a shared edge picks the label on
            // the right. If nothing matches, no snap or callback happens.
            if (bounds.right - screenCenterX > 0 && bounds.left - screenCenterX <= 0) {
                // A snap counts as a user selection, so the initial first-item highlight no longer
                // applies.
                selectFirstItem = false;
                smoothScrollTo(bounds.horizontalCenter() - getScreenWidth(getContext()) / 2, getHeight());
                if (itemSelectListener != null) {
                    itemSelectListener.onSelectItemClick(i);
                }
                break;
            }
        }
    }

    private void updateItemBounds() {
        itemBounds.clear();
        for (int i = 0; i < indicatorTexts.size(); i++) {
            ItemBounds bounds = new ItemBounds();
            View childView = container.getChildAt(i);
            // A missing child keeps all-zero bounds, which keeps later entries at their matching
            // indices.
            if (childView != null) {
                bounds.left = childView.getLeft();
                bounds.top = childView.getTop();
                bounds.right = childView.getRight();
                bounds.bottom = childView.getBottom();
            }
            itemBounds.add(bounds);
        }
    }

    /**
     * Display width in pixels, used throughout in place of the view's own width.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateItemBounds();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure so that the child widths are known.
        if (indicatorTexts.size() > 0) {
            View first = container.getChildAt(0);
            View last = container.getChildAt(indicatorTexts.size() - 1);
            int firstWidth = first.getMeasuredWidth();
            int lastWidth = last.getMeasuredWidth();
            // Left padding is half the screen minus half the first label, so at scroll 0 that
            // label is centered. With a 1080-pixel screen and a 120-pixel label, the padding is
            // 480 and the label spans 480 to 600, centered on 540. The right padding does the same
            // for the last label at maximum scroll.
            container.setPadding(
                    getScreenWidth(getContext()) / 2 - firstWidth / 2, 0,
                    getScreenWidth(getContext()) / 2 - lastWidth / 2, 0);
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        selectFirstItem = false;
        Log.d("mbrown", "x--->" + x);
        int screenCenterX = x + getScreenWidth(getContext()) / 2;
        Log.d("mbrown", "screenCenterX--->" + screenCenterX);
        // Recolours every label on each scroll step, so only the label under the center has the
        // selected colour. Every child is cast to TextView.
        for (int i = 0; i < itemBounds.size(); i++) {
            ItemBounds bounds = itemBounds.get(i);
            TextView item = (TextView) container.getChildAt(i);
            if (bounds.right - screenCenterX > 0 && bounds.left - screenCenterX <= 0) {
                item.setTextColor(selectTextColor);
            } else {
                item.setTextColor(textColor);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // Starts polling for the end of the fling.
                handler.post(scrollCheckRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollState = ScrollState.TOUCH_SCROLL;
                // Cancels a pending poll while the finger is still dragging, so no snap happens
                // mid-drag. The missing break falls through to the empty default.
                handler.removeCallbacks(scrollCheckRunnable);
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    // Polls the scroll position until it stops changing, then snaps to the centered item
    private Runnable scrollCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // Two samples 50 ms apart with the same value count as stopped.
            if (getScrollX() == lastScrollX) {
                scrollState = ScrollState.IDLE;
                // Stops further posts of this runnable before snapping.
                handler.removeCallbacks(this);
                Log.d("mbrown", "停止");
                scrollToCenteredItem();
            } else {
                scrollState = ScrollState.FLING;
                lastScrollX = getScrollX();
                handler.postDelayed(this, 50);
            }
        }
    };

    public void setIndicatorData(List<String> indicators) {
        // Replaces the labels and restores the first-item highlight. Their bounds are filled in on
        // the next onLayout.
        selectFirstItem = true;
        indicatorTexts.clear();
        indicatorTexts.addAll(indicators);
        container.removeAllViews();
        addTextViews();
    }

    public void setItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    public interface OnItemSelectListener {
        void onSelectItemClick(int position);
    }

    public void setSelectTextColor(int selectTextColor) {
        this.selectTextColor = selectTextColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextPadding(int textPadding) {
        this.textPadding = textPadding;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * Edges of one label in container coordinates.
     */
    public class ItemBounds {
        public int left;
        public int top;
        public int right;
        public int bottom;

        public int horizontalCenter() {
            // Uses integer division, so left 10 and right 25 give width 15 and center 17.
            return left + width() / 2;
        }

        public int width() {
            return right - left;
        }
    }
}
