/*
 * Draws a filled circle and, if one is set, a bitmap, all scaled about the view center by a factor
 * that rises and falls. Each draw schedules the next one about 60 ms later, so the pulse keeps
 * running. onMeasure stores the sizes that onDraw uses for the pivot and the circle center.
 */
package com.nordefen.photoeditor.gridcollages.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

public class BreathImageView extends View {

    /**
     * Taken from the measure spec sizes, not from the measured dimensions.
     */
    int viewHeight;
    int viewWidth;
    /**
     * Steps 3 per frame while the phase is negative and 2 per frame otherwise, so the shrinking
     * half of each cycle takes longer than the growing half.
     */
    int frameCount = 0;
    Paint paint;
    Bitmap bitmap;

    public BreathImageView(Context context) {
        super(context);
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ++frameCount;
        // The phase runs from -50 to 49. For example, if frameCount becomes 10, the phase is -40,
        // radioFloat is -0.133 and scale is 0.867, and frameCount then jumps to 12.
        int drawableRatio = frameCount % 100 - 50;
        float radioFloat = drawableRatio / 300f;
        // Both branches keep scale at or below 1. It goes from about 0.833 at phase -50 up to 1 at
        // phase 0, then back down to about 0.837 at phase 49.
        float scale;
        // Pulse the scale around the view center
        if (drawableRatio < 0) {
            frameCount += 2;
            scale = 1 + radioFloat;
            canvas.scale(scale, scale, viewWidth / 2f, viewHeight / 2f);
        } else {
            ++frameCount;
            scale = 1 - radioFloat;
            canvas.scale(scale, scale, viewWidth / 2f, viewHeight / 2f);
        }
        // The radius is already multiplied by scale and then drawn on the scaled canvas, so the
        // on-screen radius is 50 times scale squared.
        canvas.drawCircle(viewWidth / 2f, viewHeight / 2f, 50 * scale, paint);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        Log.d("jsmith", "BeathIMageVIew:" + frameCount +
                ", " + drawableRatio + ", " + scale +
                "; " + getMeasuredWidth() + "_" + getMeasuredHeight());
        // Queues the next frame, and without it the animation would stop after a single draw.
        postInvalidateDelayed(60);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("jsmith", "BreathImage:" + left + " - " + top + " - " + right + " - " + bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("jsmith", "BreathImage:" +
                MeasureSpec.getSize(widthMeasureSpec) + " - " +
                MeasureSpec.getSize(heightMeasureSpec));
    }
}
