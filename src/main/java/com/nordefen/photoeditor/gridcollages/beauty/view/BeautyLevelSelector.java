/*
 * Keeps at most one of three level views in the selected state by clearing all three before
 * marking the chosen view.
 */
package com.nordefen.photoeditor.gridcollages.beauty.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;

public class BeautyLevelSelector extends BaseView {
    View mindView;
    View naturalView;
    View perfectView;

    public BeautyLevelSelector(Context context, @LayoutRes int res) {
        super(context, res);
        mindView = findViewById(R.id.beauty_level_mind);
        naturalView = findViewById(R.id.beauty_level_natural);
        perfectView = findViewById(R.id.beauty_level_perfect);
    }

    public void setViewSelected(View selectView) {
        // Clearing first keeps the three views exclusive; if selectView is not one of them, none
        // of the three stays selected.
        unselectedAll();
        selectView.setSelected(true);
    }

    public void unselectedAll() {
        mindView.setSelected(false);
        naturalView.setSelected(false);
        perfectView.setSelected(false);
    }
}
