/*
 * A LinearLayout used as one indicator tab. It stores the tab's page position, which is set when
 * the tab is built and read back when the tab is clicked.
 */
package com.nordefen.photoeditor.gridcollages.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 主要是加一个标签index
 */
public class TabLinearLayout extends LinearLayout {

    /**
     * Defaults to 0 until setmIndex is called.
     */
    private int index;

    public TabLinearLayout(Context context) {
        super(context);
    }

    public TabLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getmIndex() {
        return index;
    }

    public void setmIndex(int index) {
        this.index = index;
    }
}
