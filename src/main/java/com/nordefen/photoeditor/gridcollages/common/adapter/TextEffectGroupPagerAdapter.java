/*
 * Pages through groups of text-effect asset names, one page per inner list. Each page is a
 * six-column staggered grid backed by a new TextEffectAdapter. A tap in a grid is turned into the
 * tapped position and asset name and passed to this adapter's listener, which is read at tap time.
 * The light-background flag is copied when each page is created.
 */
package com.nordefen.photoeditor.gridcollages.common.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordefen.photoeditor.gridcollages.R;
import com.fentedex.cfilter.utils.DeviceUtils;

import java.util.List;

public class TextEffectGroupPagerAdapter extends PagerAdapter {

    private Context context;
    private List<List<String>> groups;
    private LayoutInflater inflater;
    private OnTextEffectItemClickedListener listener;
    private boolean lightBg;
    public TextEffectGroupPagerAdapter(Context context, List<List<String>> groups) {
        this.context = context;
        this.groups = groups;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the root view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final List<String> items = groups.get(position);
        View vRoot = inflater.inflate(R.layout.tf_item_recycler, null);

        TextEffectAdapter adapter = new TextEffectAdapter(context, items);
        adapter.setIsLightBg(lightBg);
        adapter.setOnTextEffectListItemClickedListener(new TextEffectAdapter.OnTextEffectClickListener() {
            @Override
            public void onClick(int pos) {
                // pos indexes this page's own list, so the name matches the tapped cell; a
                // listener must be set by then.
                listener.onClick(pos, items.get(pos));
            }
        });
        RecyclerView rv = (RecyclerView) vRoot.findViewById(R.id.tf_item_recyclerview);
        rv.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL));
        // 2 dp of padding around the grid and 2 dp on every side of each cell, so neighbouring
        // cells end up 4 dp apart.
        final int padding = DeviceUtils.dpToPx(context, 2);
        rv.setPadding(padding, padding, padding, padding);
        rv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(padding, padding, padding, padding);
            }
        });
        rv.setAdapter(adapter);
        container.addView(vRoot);
        // The root view serves as the page key, matched by identity in isViewFromObject.
        return vRoot;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void setOnTextEffectItemClickedListener(OnTextEffectItemClickedListener l) {
        listener = l;
    }

    public void setIsLightBg(boolean isLight) {
        lightBg = isLight;
    }
    public interface OnTextEffectItemClickedListener {
        public void onClick(int pos, String assetName);
    }
}
