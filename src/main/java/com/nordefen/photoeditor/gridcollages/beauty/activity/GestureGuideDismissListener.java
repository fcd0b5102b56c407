/*
 * Click listener that hides the owning editor's gesture guide; its activity field must be set
 * before any click.
 */
package com.nordefen.photoeditor.gridcollages.beauty.activity;

import android.view.View;

class GestureGuideDismissListener implements View.OnClickListener {
    BeautyActivity activity;

    @Override
    public void onClick(View v) {
        activity.gestureGuideView.setVisibility(View.GONE);
    }
}
