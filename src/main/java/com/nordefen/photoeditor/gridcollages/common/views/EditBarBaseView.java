/*
 * Abstract LinearLayout base for edit bar views that exposes only the constructor used when
 * inflating from XML attributes.
 */
package com.nordefen.photoeditor.gridcollages.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class EditBarBaseView extends LinearLayout {
    protected EditBarBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
