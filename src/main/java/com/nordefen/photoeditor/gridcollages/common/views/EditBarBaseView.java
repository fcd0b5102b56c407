package com.nordefen.photoeditor.gridcollages.common.views;

import android.widget.LinearLayout;

/**
 * Abstract LinearLayout base that edit bar views extend.
 */
public abstract class EditBarBaseView extends LinearLayout {
    protected EditBarBaseView() {
        super(null);
    }
}
