/*
 * Wraps a horizontal RecyclerView of color thumbnails, found in the inflated layout, and forwards
 * data, selection and click handling to its adapter. Callers set the colors, selected index and
 * listener through this class rather than touching the adapter directly.
 */
package com.nordefen.photoeditor.gridcollages.beauty.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.sticker.BeautyThumbAdapter;
import com.nordefen.photoeditor.gridcollages.beauty.color.ColorOption;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.market.adapter.OnItemClickListener;

public class BeautyListView extends BaseView {
    RecyclerView recyclerView;
    BeautyThumbAdapter adapter;

    public BeautyListView(final Context context, @LayoutRes int res) {
        super(context, res);
        // The adapter starts with an empty array, so the list shows no items until setBlendColors
        // supplies real options.
        adapter = new BeautyThumbAdapter(new ColorOption[0],context);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Horizontal, not reversed: items run left to right in array order.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        recyclerView.setAdapter(adapter);
        // Every item gets 8dp on each side, converted to pixels for the current density, so
        // neighbours end up 16dp apart and the first and last items sit 8dp from the edges.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left= CommonUtils.dpToPx(context,8);
                outRect.right=CommonUtils.dpToPx(context,8);
            }
        });
    }

    /**
     * Forwards to the adapter, which is the only way this wrapper offers to redraw all rows after
     * their data changes.
     */
    public void notifyDataSetChanged(){
        adapter.notifyDataSetChanged();
    }

    public void setBlendColors(ColorOption[] blendColors) {
        adapter.setBlendColors(blendColors);
    }

    public void setOnItemClickListener(OnItemClickListener<ColorOption> onItemClickListener) {
        adapter.setOnItemClickListener(onItemClickListener);
    }

    public void setSelectIndex(int selectIndex) {
        adapter.setSelectIndex(selectIndex);
    }
}
