/*
 * Draws one bitmap, centred and scaled to the view's width, as the backdrop layer. refresh stores
 * the bitmap, rebuilds the matrix and invalidates, and onDraw then paints the bitmap.
 */
package com.nordefen.photoeditor.gridcollages.market.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

public class PIPBackView extends View {
    Bitmap bitmap;
    Matrix matrix = new Matrix();

    public PIPBackView(Context context) {
        super(context);
    }

    public PIPBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PIPBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears to transparent first, so a null or recycled bitmap leaves the view empty.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public void refresh(Bitmap bitmap, Bitmap bitmapPip, int width, int height) {
        this.bitmap = bitmap;

        matrix.reset();
        // Centres a width×height image, then scales it about the view centre so its width fills
        // the view. For a 1080×1920 view and a 540×720 image the translation is (270, 600) and the
        // scale is 2, so the image covers x 0..1080 and y 240..1680. Before layout, getWidth() is
        // 0 and the scale is 0.
        matrix.preTranslate((getWidth() - width) / 2, (getMeasuredHeight() - height) / 2);
        float scale = (float) (getWidth()) / (float) (width);
        matrix.postScale(scale, scale, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        invalidate();
    }
}
