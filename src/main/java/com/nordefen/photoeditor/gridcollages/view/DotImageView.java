/*
 * Adds to a normal ImageView a red filled dot drawn only when showDot is set. Its center sits at
 * five sixths of the width and five sixteenths of the height, which onMeasure recomputes on each
 * measure. For a 96 by 96 view, the center is (80, 30).
 */
package com.nordefen.photoeditor.gridcollages.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.util.CommonUtils;

public class DotImageView extends ImageView {
    private Paint paint;
    private boolean showDot = false;
    private Point dotCenter = new Point();
    /**
     * The initial 12 is replaced in initPaint by 6 dp in pixels.
     */
    private int dotRadius = 12;

    public DotImageView(Context context) {
        super(context);
        initPaint(context, null);
    }

    public DotImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        // This value is halved when drawing, so the dot's on-screen radius is 3 dp.
        dotRadius = CommonUtils.dpToPx(context, 6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDot) {
            // Drawn after the image so that the dot sits on top of it.
            canvas.drawCircle(dotCenter.x, dotCenter.y, dotRadius / 2, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the just-measured size, so the dot follows any resize.
        dotCenter.set((int) (getMeasuredWidth() / 6f * 5), (int) (getMeasuredHeight() / 16f * 5));
    }

    /**
     * Only stores the flag, so the change shows on the view's next draw.
     */
    public void setShowDot(boolean showDot) {
        this.showDot = showDot;
    }
}
