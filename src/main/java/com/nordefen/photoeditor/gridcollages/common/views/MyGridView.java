/*
 * GridView whose height grows to fit all its rows rather than being limited by its parent.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Let the grid take its full height so every item is shown
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // MAX_VALUE >> 2 fits within a MeasureSpec's 30 size bits, leaving the two mode bits
        // clear.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
