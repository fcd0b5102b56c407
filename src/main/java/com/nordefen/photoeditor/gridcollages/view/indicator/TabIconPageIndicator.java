/*
 * Shows a horizontally scrolling strip of tabs, one per page of a ViewPager, each with an optional
 * icon and title, and keeps the strip in step with the pager. setViewPager registers this view as
 * the pager's page listener and builds the tabs through notifyDataSetChanged, so it must be called
 * before notifyDataSetChanged, which reads the pager directly. A tab click moves the pager, and
 * the pager's onPageSelected comes back into setCurrentItem, which restyles every tab and posts a
 * scroll that centers the chosen one. Page events are then passed on to an optional outer
 * listener.
 */
package com.nordefen.photoeditor.gridcollages.view.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordefen.photoeditor.gridcollages.AppConfig;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.b.a.RoundedCornerTransform;

public class TabIconPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * Reads the page index stored on the tapped tab and compares it with the pager's page before
     * switching, so the reselect callback fires only when the tapped tab was already current. The
     * cast holds because every tab is built from the same inflated TabLinearLayout layout.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            TabLinearLayout linearLayout = (TabLinearLayout) view;
            int tabIndex = linearLayout.getmIndex();
            int preIndex = viewPager.getCurrentItem();
            viewPager.setCurrentItem(tabIndex);
            if (tabReselectedListener != null && preIndex == tabIndex) {
                tabReselectedListener.onTabReselected(tabIndex);
            }
        }
    };

    private final TabStrip tabContainer;
    /**
     * At most one centering scroll is outstanding; the reference is kept so detach can remove it
     * and attach can post it again.
     */
    private Runnable pendingScroll;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Last index passed to setCurrentItem, reapplied after a rebuild or a width change.
     */
    private int selectedIndex;

    private OnTabReselectedListener tabReselectedListener;
    private LayoutInflater layoutInflater;

    private int selectedTextColor;
    private int unselectedTextColor;
    private int iconWidth;
    private int iconHeight;
    private int textSize;

    private final String equallyMode = "equally";
    private final String suitSelfMode = "suit_self";
    /**
     * Replaced in the constructor by the styled attribute, which is null when unset, and null
     * selects the equal-width layout in the tab builders.
     */
    private String tabWidthMode = suitSelfMode;

    private int maxTabWidth;
    private Drawable selectedIconBackground;

    public TabIconPageIndicator(Context context) {
        this(context, null);
    }

    public TabIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        layoutInflater = LayoutInflater.from(context);
        // The strip is added with WRAP_CONTENT width so it can grow wider than this view and be
        // scrolled.
        tabContainer = new TabStrip(context, R.attr.vpiTabPageIndicatorStyle);
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Attributes are read by index from the styleable array; the fallbacks are raw pixels, 24
        // for the icon sides and 12 for the text size, which is later applied as pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, AppConfig.Styleables.CusViewPagerIndicatorWithIcon);
        iconWidth = a.getDimensionPixelSize(1, 24);
        iconHeight = a.getDimensionPixelSize(2, 24);
        textSize = (int) a.getDimension(0, 12);
        unselectedTextColor = a.getColor(4,
                context.getResources().getColor(android.R.color.darker_gray));
        selectedTextColor = a.getColor(3,
                context.getResources().getColor(android.R.color.darker_gray));
        tabWidthMode = a.getString(5);
        selectedIconBackground = a.getDrawable(6);
        a.recycle();
    }

    /**
     * Centers the tab once the posted runnable runs, so its position is read after layout. For
     * example, a tab with left 600 and width 100 in a 400 px wide view gives 600 - (400 - 100) / 2
     * = 450. An older pending scroll is removed first, so only the latest selection is scrolled
     * to.
     */
    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
        pendingScroll = new Runnable() {
            public void run() {
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                pendingScroll = null;
            }
        };
        post(pendingScroll);

    }

    private static final CharSequence emptyTitle = "";

    /**
     * Inflates one tab with no parent, so its layout params come from the addView call below, and
     * sizes the icon from the styled attributes. A resource id of 0 hides the icon and a null
     * title hides the text.
     */
    private void addIconResTab(final int position, CharSequence text, int iconResId, int textColor) {
        TabLinearLayout tabLayout = (TabLinearLayout) layoutInflater.inflate(R.layout.indicator_tab_with_icon, null);
        tabLayout.setmIndex(position);
        tabLayout.setFocusable(true);
        tabLayout.setOnClickListener(tabClickListener);
        ImageView imageView = (ImageView) tabLayout.findViewById(R.id.tab_icon);
        TextView textView = (TextView) tabLayout.findViewById(R.id.tab_text);
        getResources();
        ViewGroup.LayoutParams laParams = imageView.getLayoutParams();
        laParams.width = iconWidth;
        laParams.height = iconHeight;
        imageView.setLayoutParams(laParams);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        if (iconResId != 0) {
            imageView.setVisibility(VISIBLE);
            imageView.setImageResource(iconResId);
        } else {
            imageView.setVisibility(GONE);
        }

        textView.setVisibility(text == null ? GONE : VISIBLE);
        if (text != null) {
            textView.setText(text);
        }

        // In suit_self mode each tab wraps its content with 20 px side padding; any other mode
        // gives every tab width 0 and weight 1, so the tabs share the strip's width equally.
        if (suitSelfMode.equals(tabWidthMode)) {
            tabLayout.setPadding(20, 0, 20, 0);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabContainer.addView(tabLayout, llParams);
        } else {
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tabContainer.addView(tabLayout, llParams);
        }
    }

    /**
     * Builds a tab the same way as addIconResTab, except that the icon is loaded from the URI by
     * Glide: scaled to 128 by 128, shown with a placeholder while loading, and drawn with rounded
     * corners.
     */
    private void addIconUriTab(final int position, CharSequence text, Uri uri, int textColor) {
        TabLinearLayout tabLayout = (TabLinearLayout) layoutInflater.inflate(R.layout.indicator_tab_with_icon, null);
        tabLayout.setmIndex(position);
        tabLayout.setFocusable(true);
        tabLayout.setOnClickListener(tabClickListener);
        ImageView imageView = (ImageView) tabLayout.findViewById(R.id.tab_icon);
        TextView textView = (TextView) tabLayout.findViewById(R.id.tab_text);
        getResources();
        ViewGroup.LayoutParams laParams = imageView.getLayoutParams();
        laParams.width = iconWidth;
        laParams.height = iconHeight;
        imageView.setLayoutParams(laParams);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        if (uri != null) {
            imageView.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load(uri)
                    .override(128, 128)
                    .placeholder(R.drawable.img_sticker_place)
                    .transform(new RoundedCornerTransform(getContext(), 4))
                    .into(imageView);
        } else {
            imageView.setVisibility(GONE);
        }

        textView.setVisibility(text == null ? GONE : VISIBLE);
        if (text != null) {
            textView.setText(text);
        }
        if (suitSelfMode.equals(tabWidthMode)) {
            tabLayout.setPadding(20, 0, 20, 0);
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tabContainer.addView(tabLayout, llParams);
        } else {
            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            tabContainer.addView(tabLayout, llParams);
        }

    }

    /**
     * Discards every tab and builds one per adapter page. Icons are requested only when the
     * adapter implements IconProvider, and a URI whose string is non-empty takes precedence over
     * the resource id.
     */
    public void notifyDataSetChanged() {
        tabContainer.removeAllViews();
        PagerAdapter tabAdapter = viewPager.getAdapter();
        IconProvider iconProvider = null;
        if (tabAdapter instanceof IconProvider) {
            iconProvider = (IconProvider) tabAdapter;
        }
        final int count = tabAdapter.getCount();
        CharSequence title;
        for (int i = 0; i < count; i++) {
            title = tabAdapter.getPageTitle(i);
            Uri uri = null;
            int iconResId = 0;
            if (iconProvider != null) {
                iconResId = iconProvider.getIconResId(i);
                uri = iconProvider.getIconPath(i);
            }
            if (uri != null && !"".equals(uri.toString())) {
                addIconUriTab(i, title, uri, iconResId);
            } else {
                addIconResTab(i, title, iconResId, iconResId);
            }
        }
        // A selection at or past the new count is moved to the last tab before it is applied
        // again.
        if (selectedIndex >= count) {
            // For example, a selection of 5 with 3 pages becomes 2, and with 0 pages it becomes 0
            // even though no tab exists.
            selectedIndex = Math.max(count - 1, 0);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the posted scroll but kept its reference, so a scroll requested while
        // detached still runs once the view is attached again.
        if (pendingScroll != null) {
            post(pendingScroll);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (pendingScroll != null) {
            removeCallbacks(pendingScroll);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An exact width makes the scroll view fill its viewport, stretching a strip that is
        // narrower than the view.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // With two tabs the limit is half the available width; with more it is 40 percent, so 1000
        // px gives 400. With one tab or an unspecified width it is -1.
        if (childCount > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();
        // When the exact width changes, the selection is applied again so the scroll is recentered
        // for the new width.
        if (lockedExpanded && oldWidth != newWidth) {
            setCurrentItem(selectedIndex);
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position,
                               float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * The tabs are restyled before the outer listener is told, so that listener sees the strip
     * already updated.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * Does nothing until a pager is attached. It also moves the pager, then marks only the
     * matching child as selected with the selected text color and icon background, and scrolls to
     * it. An index with no tab leaves every tab unselected.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item);

        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
                ((TextView) ((TabLinearLayout) child).findViewById(R.id.tab_text)).setTextColor(selectedTextColor);
                ((ImageView) ((TabLinearLayout) child).findViewById(R.id.tab_icon)).setBackground(selectedIconBackground);
                continue;
            }
            //设置未选中的样式
            ((TextView) ((TabLinearLayout) child).findViewById(R.id.tab_text)).setTextColor(unselectedTextColor);
            ((ImageView) ((TabLinearLayout) child).findViewById(R.id.tab_icon)).setBackground(null);
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }


    /**
     * Passing the pager that is already attached does nothing. Any earlier pager loses its
     * listener, and a pager without an adapter is rejected with IllegalStateException. Registering
     * through setOnPageChangeListener replaces the pager's single listener, so other code should
     * listen through this indicator's setOnPageChangeListener to keep receiving page events.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Called with the tab's index when a tab is clicked while its page is already current.
     */
    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

}
