/*
 * Outer pager with one page per group name. Each page has an inner ViewPager whose
 * TextEffectGroupPagerAdapter splits that group's asset names into sub-pages of 12, plus a row of
 * dots that marks the current sub-page. Dot sizes are converted from dp once in the constructor.
 * Groups named in lightBgKeys get light thumbnail backgrounds. The item listener is handed to each
 * inner adapter when its page is built, so it must be set before pages are instantiated.
 */
package com.nordefen.photoeditor.gridcollages.common.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordefen.photoeditor.gridcollages.R;
import com.fentedex.cfilter.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TextEffectPagerAdapter extends PagerAdapter {
    private Context context;
    private String[] groups;
    private LayoutInflater inflater;
    private HashMap<String, List<String>> itemsByGroup;
    /**
     * Group names whose thumbnails get the rounded white background.
     */
    private final String[] lightBgKeys = new String[] {
            "texteffect_stripe",
    };

    private TextEffectGroupPagerAdapter.OnTextEffectItemClickedListener listener;

    private int dotHeight;
    private int dotWidth;
    private int dotPaddingVertical;
    private int dotPaddingHorizontal;

    public TextEffectPagerAdapter(Context context, String[] groups, HashMap<String, List<String>> itemsByGroup) {
        super();
        this.context = context;
        this.groups = groups;
        this.itemsByGroup = itemsByGroup;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dotHeight = DeviceUtils.dpToPx(context, 30);
        dotWidth = DeviceUtils.dpToPx(context, 8);
        dotPaddingVertical = DeviceUtils.dpToPx(context, 13);
        dotPaddingHorizontal = DeviceUtils.dpToPx(context, 2);
    }

    /**
     * The group must have an entry in itemsByGroup, or items.size() throws. Example: 30 items give
     * sub-pages [0,12), [12,24) and [24,30); an empty list gives none.
     */
    private TextEffectGroupPagerAdapter createGroupPage(String group) {
        List<List<String>> pages = new ArrayList<>();
        List<String> items = itemsByGroup.get(group);
        int fromIndex, toIndex;

        // split the group's items into pages of 12
        for (fromIndex = 0; fromIndex < items.size();) {
            toIndex = fromIndex + 12;
            if (toIndex >= items.size()) {
                toIndex = items.size();
            }
            // subList returns views over the group's list, not copies.
            pages.add(items.subList(fromIndex, toIndex));
            fromIndex = toIndex;
        }
        TextEffectGroupPagerAdapter page = new TextEffectGroupPagerAdapter(context, pages);
        // The listener is captured here, so setting a new one later doesn't reach pages already
        // built.
        page.setOnTextEffectItemClickedListener(listener);

        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return groups.length;
    }

    /**
     * Removes the old dots and rebuilds count dots, enlarging the dot at current 1.4 times; a
     * current outside 0..count-1 enlarges none.
     */
    public void initIndicatorLayout(int count, int current, LinearLayout layout) {
        layout.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView iv = new ImageView(context);
            // An 8 dp by 30 dp box, less 2 dp of horizontal and 13 dp of vertical padding per
            // side, leaves a 4 by 4 dp dot.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotWidth, dotHeight);
            iv.setLayoutParams(lp);
            iv.setPadding(dotPaddingHorizontal, dotPaddingVertical, dotPaddingHorizontal, dotPaddingVertical);
            iv.setImageResource(R.drawable.rounded_white_bg);
            if (i == current) {
                iv.setScaleX(1.4f);
                iv.setScaleY(1.4f);
            } else {
                iv.setScaleX(1f);
                iv.setScaleY(1f);
            }

            layout.addView(iv);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final String groupName = groups[position];
        View vRoot = inflater.inflate(R.layout.texteffect_viewpager_item_layout, null);
        ViewPager vp = (ViewPager) vRoot.findViewById(R.id.tf_item_viewpager);
        final LinearLayout indicatorLayout = (LinearLayout) vRoot.findViewById(R.id.tf_indicator_layout);

        final TextEffectGroupPagerAdapter page = createGroupPage(groupName);
        // Set before vp.setAdapter, so the flag is in place before any grid page is created.
        page.setIsLightBg(Arrays.asList(lightBgKeys).contains(groupName));
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Cached on the first selection, since the inner adapter's page list doesn't change
            // afterwards.
            int pageCount;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (pageCount == 0) {
                    pageCount = page.getCount();
                }
                initIndicatorLayout(pageCount, position, indicatorLayout);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        vp.setAdapter(page);
        container.addView(vRoot);

        // Draws the initial dots with page 0 current, since no selection event fires for the first
        // page.
        initIndicatorLayout(page.getCount(), 0, indicatorLayout);
        return vRoot;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setOnTextEffectItemClickedListener(TextEffectGroupPagerAdapter.OnTextEffectItemClickedListener l) {
        listener = l;
    }


}
