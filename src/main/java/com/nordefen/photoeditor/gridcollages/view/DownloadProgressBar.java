/*
 * Draws the normal ProgressBar and then writes a single line of text centered on top of it. The
 * text starts as a string resource and can be replaced through updateProgressText. updateProgress
 * passes values through to setProgress only up to a limit of 100. Every constructor runs init, so
 * the paint exists before any draw.
 */
package com.nordefen.photoeditor.gridcollages.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.nordefen.photoeditor.gridcollages.R;

public class DownloadProgressBar extends ProgressBar {

    private String text;
    private int textSize;
    private int textColor;
    private Paint textPaint;

    /**
     * Only used as the cutoff in updateProgress. It is not passed to setMax.
     */
    private int maxProgress;

    private void init() {
        text = getContext().getString(R.string.market_download);
        maxProgress = 100;
        textColor = Color.WHITE;
        textSize = getResources().getDimensionPixelSize(R.dimen.download_progress_text_size);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void drawText(Canvas canvas) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int x = (canvas.getWidth() - bounds.width()) / 2;
        // Ascent is negative, so subtracting half of (descent + ascent) puts the baseline where
        // the glyphs center vertically. For a height of 40, ascent -11 and descent 3, the sum is
        // -8, and y = 20 + 4 = 24.
        int y = canvas.getHeight() / 2 - (int) (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the text lies over the progress drawable.
        drawText(canvas);
    }

    public void updateProgress(int progress) {
        // Values above the limit are dropped instead of clamped, so the bar keeps its last
        // progress. Values of the limit or below, including negatives, are passed on.
        if (progress <= maxProgress) {
            setProgress(progress);
        }
    }

    public void updateProgressText(String txt) {
        this.text = txt;
        // Requests a redraw so the new text shows up.
        invalidate();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadProgressBar(Context context) {
        super(context);
        init();
    }
}
