/*
 * Backs a ViewPager in which each page is a six-column staggered grid showing one list of
 * StickerBean items through a StickerListAdapter that receives the lightBackground flag. Taps
 * inside a page go to clickListener with the index within that list and the sticker itself.
 * StickerClickListener is also the callback type that the other sticker pager adapters accept for
 * their downloaded pages.
 */
package com.nordefen.photoeditor.gridcollages.beauty.sticker;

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
import com.fentedex.photoedit.sticker.StickerBean;

import java.util.List;

public class StickerGroupPagerAdapter extends PagerAdapter {

    private Context context;
    private List<List<StickerBean>> stickerGroups;
    private LayoutInflater inflater;
    private StickerClickListener clickListener;
    private boolean lightBackground;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null stickerGroups means no pages.
        return stickerGroups == null ? 0 : stickerGroups.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Held as final so the click callback below resolves indexes against this page's own list.
        final List<StickerBean> stickers = stickerGroups.get(position);
        View view = inflater.inflate(R.layout.item_recycler, null);

        StickerListAdapter adapter = new StickerListAdapter(context, stickers);
        adapter.setIsLightBg(lightBackground);
        adapter.setOnStickerListItemClickedListener(new StickerListAdapter.ItemClickListener() {
            @Override
            public void onClick(int position) {
                // clickListener is called without a null check, so it must be set before a sticker
                // is tapped.
                clickListener.onClick(position, stickers.get(position));
            }
        });
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.item_recyclerview);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(6, StaggeredGridLayoutManager.VERTICAL));
        final int dpToPx = DeviceUtils.dpToPx(context,2);
        // 2 dp of padding plus a 2 dp item offset on each side leave 4 dp between the grid edge
        // and the outer items and 4 dp between neighbours.
        recyclerView.setPadding(dpToPx,dpToPx,dpToPx,dpToPx);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(dpToPx, dpToPx, dpToPx, dpToPx);
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface StickerClickListener {
        void onClick(int position, StickerBean sticker);
    }
}
