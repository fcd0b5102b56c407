package com.nordefen.photoeditor.gridcollages.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

/**
 * A SeekBar that, while it is dragged, shows its progress in a bubble above the thumb. The bubble
 * can be turned off.
 */
public class BubbleSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnBubbleSeekBarChangeListener extends SeekBar.OnSeekBarChangeListener {
    }

    private OnBubbleSeekBarChangeListener listener;
    private boolean showBubbleIndicator = true;
    private boolean tracking;
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubblePaint.setColor(0xFF8A4DFF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        super.setOnSeekBarChangeListener(this);
    }

    public void setShowBubbleIndicator(boolean show) {
        showBubbleIndicator = show;
        invalidate();
    }

    public void setOnBubbleSeekBarChangeListener(OnBubbleSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        tracking = false;
        invalidate();
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBubbleIndicator && tracking && getThumb() != null && getMax() > 0) {
            float x = getPaddingLeft() + getThumb().getBounds().centerX() - getThumbOffset();
            float radius = textPaint.getTextSize();
            float y = getThumb().getBounds().top + getPaddingTop() - radius;
            canvas.drawCircle(x, Math.max(radius, y), radius, bubblePaint);
            canvas.drawText(String.valueOf(getProgress()), x,
                    Math.max(radius, y) + textPaint.getTextSize() / 3, textPaint);
        }
    }
}
