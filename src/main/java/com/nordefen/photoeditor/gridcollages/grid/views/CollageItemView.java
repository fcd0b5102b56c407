/*
 * Contract for one collage cell, as JigsawSvgRootView uses it: the root view sets the cell's
 * image, corner radius and click or long-click highlight, reads its drawable, matrix and size, and
 * asks it to refresh or reset.
 */
package com.nordefen.photoeditor.gridcollages.grid.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public interface CollageItemView {
    void refreshView();
    void refreshPath();
    void resetView();
    void setClickEffect(boolean show);
    void setLongClickEffect(boolean show);
    void setViewDrawable(Drawable drawable);
    Drawable getViewDrawable();
    boolean isShowLongClickEffect();
    Matrix getCurrentMatrix(Matrix matrix);
    void setViewBitmap(Bitmap bitmap);
    void setCornerRadius(int radius);
    int getViewWidth();
    int getViewHeight();
}
