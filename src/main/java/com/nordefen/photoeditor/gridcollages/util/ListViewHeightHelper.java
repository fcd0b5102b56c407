/*
 * Sets a ListView's height to fit at most a given number of rows, by measuring each row view from
 * the adapter and adding the dividers between them.
 */
package com.nordefen.photoeditor.gridcollages.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewHeightHelper {
    public void setListViewHeightBasedOnChildrenNumber(ListView listView, int number) {
        // 获取ListView对应的Adapter

        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the list is left unchanged.
        if (listAdapter != null) {
            int totalHeight = 0;
            // The smaller of number and the adapter size.
            int count = listAdapter.getCount() > number ? number : listAdapter.getCount();
            // Each row view is created fresh with a null convertView, and measure(0, 0) uses
            // UNSPECIFIED specs, so each row reports its own natural height.
            for (int i = 0; i < count; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Three 50 px rows with 2 px dividers give 150 + 2*2 = 154. A count of 0 gives height
            // 0. The list must already have layout params, or params is null.
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(count - 1, 0));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }
}
