/*
 * Acts as a two-state tool toggle between a paint view and an eraser view, leaving exactly one of
 * them selected after either setter runs.
 */
package com.nordefen.photoeditor.gridcollages.beauty.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;

public class WhitenPanel extends BaseView {
    View paintView;
    View eraserView;

    public WhitenPanel(Context context, @LayoutRes int res) {
        super(context, res);
        paintView = findViewById(R.id.whiten_paint_view);
        eraserView = findViewById(R.id.whiten_eraser_view);
    }

    /**
     * Both flags are written on every call, so the result does not depend on the previous state.
     */
    public void setEraserSelected(){
        eraserView.setSelected(true);
        paintView.setSelected(false);
    }

    public void setPaintSelected(){
        eraserView.setSelected(false);
        paintView.setSelected(true);
    }
}
