/*
 * Draws a colour swatch by filling the whole view grey, then painting the colour over it inset by
 * two pixels, so a two-pixel grey frame remains. setColor changes the colour and redraws.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.doodle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch of one colour inside a thin grey border.
 */
public class ColorPanelView extends View {
    private final Paint borderPaint = new Paint();
    private final Paint colorPaint = new Paint();

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.GRAY);
        colorPaint.setColor(Color.BLACK);
    }

    public void setColor(int color) {
        colorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        // The inset is in raw pixels, so the frame stays two pixels wide at every screen density.
        canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, colorPaint);
    }
}
