/*
 * Draws a horizontal size slider: a track with a narrow rounded tip on the left that widens to the
 * full view height on the right, a white fill from the tip up to the thumb, and a round thumb
 * whose radius grows with its position. onMeasure derives all the geometry from the measured size
 * and builds the track path. onDraw and the touch handlers read that geometry, so they only give
 * sensible results after a measure pass. Touches move the thumb and report the matching brush
 * radius to the registered listener.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class EraserSeekBar extends View {
    /**
     * Half the measured height; also the thumb position used when a touch lands left of startX.
     */
    public float radius;
    Path trackPath;
    RectF trackBounds;
    RectF arcBounds;
    /**
     * -1 means the position is not set yet; the first onDraw replaces it with 40% of endX.
     */
    public float thumbPosition = -1;
    Path thumbPath;
    Paint paint;
    public float touchSlop;
    public float startX;
    public float endX;
    public float trackHeight;
    private int trackColor, shadowColor;
    /**
     * Receives the integer radius from getCurRadius whenever a touch moves the thumb.
     */
    public interface SeekPositionListener {
        void onSeek(int position);
    }
    public SeekPositionListener seekListener;
    public EraserSeekBar(Context context) {
        super(context);
        init(context);
    }

    public EraserSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EraserSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Maps the thumb position linearly onto 0..trackHeight/2 and truncates to int. Example: a
     * 400x60 view gives endX = 400 - 30 - 30 = 340; a thumb at 170 gives (int)(170 / 340 * 60) =
     * 30, halved to 15.
     */
    public int getCurRadius(){
        return (int)(thumbPosition / endX * trackHeight) / 2;
    }
    public float getMax(){
        return trackHeight;
    }
    public float getThumbP(){
        return thumbPosition;
    }
    protected void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setDither(true);
        paint.setAntiAlias(true);
        trackPath = new Path();
        thumbPath = new Path();
        arcBounds = new RectF();
        trackBounds = new RectF();
        trackColor = Color.parseColor("#616263");
        shadowColor = Color.parseColor("#32000000");
    }

    /**
     * Rasterises the track path into a Region clipped to its bounds and tests the truncated point,
     * so a press only counts when it lands on the drawn wedge.
     */
    protected boolean isActivePosition(float x, float y) {
        Region region = new Region();
        region.setPath(trackPath, new Region((int) trackBounds.left, (int) trackBounds.top, (int) trackBounds.right, (int) trackBounds.bottom));
        boolean result = region.contains((int) x, (int) y);
        return result;
    }

    /**
     * Clamps x: left of startX puts the thumb at radius, right of endX puts it at endX, and
     * anything between is used as is. It then redraws and reports the new radius.
     */
    protected void jumpToDownPosition(float x) {
        if (x < startX) {
            thumbPosition = radius;
        } else if (x > endX) {
            thumbPosition = endX;
        } else {
            thumbPosition = x;
        }
        invalidate();
        if (seekListener != null) {
            seekListener.onSeek(getCurRadius());
        }
    }

    protected void moveToNextPosition(float x) {
        jumpToDownPosition(x);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs after onMeasure, so endX is known here when the default position is chosen.
        if(thumbPosition == -1){
            thumbPosition = (float) (endX * .4);
        }

        // Same mapping as getCurRadius but without rounding, so the drawn thumb grows from near
        // zero at the left to half the height at endX.
        float thumbRadius = thumbPosition / endX * trackHeight / 2;
        paint.setColor(trackColor);
        canvas.drawPath(trackPath, paint);
        paint.setColor(Color.WHITE);
        thumbPath.reset();
        // The white fill starts at the tip, turns around the small tip arc that onMeasure left in
        // arcBounds, and runs to the thumb's lower and upper edges, covering the track up to the
        // thumb.
        thumbPath.moveTo(startX, getMeasuredHeight() / 2-5);
        thumbPath.arcTo(arcBounds, -90, -180);
        thumbPath.lineTo(thumbPosition, getMeasuredHeight() / 2 + thumbRadius);
        thumbPath.lineTo(thumbPosition, getMeasuredHeight() / 2 - thumbRadius);
        canvas.drawPath(thumbPath, paint);
        paint.setColor(shadowColor);
        // The shadow circle always has the full track radius plus 2, whatever the thumb size, so
        // it shows as a ring around a small thumb.
        canvas.drawCircle(thumbPosition, getMeasuredHeight() / 2, trackHeight / 2 + 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbPosition, getMeasuredHeight() / 2, thumbRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // All geometry comes from the measured size, so changing the view size rebuilds the track.
        trackHeight = getMeasuredHeight();
        radius = trackHeight / 2;
        startX = radius+ 5 ;
        // endX leaves room for the right-hand semicircle of diameter trackHeight plus a margin
        // equal to radius.
        endX = getMeasuredWidth() - trackHeight / 2 - radius;
        trackPath.reset();
        trackPath.moveTo(startX, getMeasuredHeight() / 2 + 5);
        trackPath.lineTo(endX, getMeasuredHeight());
        arcBounds.set(getMeasuredWidth() - trackHeight - radius, 0, getMeasuredWidth() - radius, trackHeight);
        trackPath.arcTo(arcBounds, 90, -180);
        trackPath.lineTo(endX, 0);
        trackPath.lineTo(startX, getMeasuredHeight() / 2 - 5);
        // arcBounds is reused for the 10-pixel tip arc; onDraw relies on it still holding this
        // last value.
        arcBounds.set(startX - 5, getMeasuredHeight() / 2 - 5, startX + 5, getMeasuredHeight() / 2 + 5);
        trackPath.arcTo(arcBounds, -90, -180);
        trackPath.close();
        // trackBounds clips the hit-test region in isActivePosition.
        trackPath.computeBounds(trackBounds, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        // Only ACTION_DOWN is hit-tested, so a drag keeps moving the thumb even outside the track;
        // returning true keeps the gesture's later events coming here.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isActivePosition(ev.getX(), ev.getY())) {
                    jumpToDownPosition(ev.getX());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveToNextPosition(x);
                break;
        }
        return true;
    }

    public void setOnSeekPositionListener(SeekPositionListener listener) {
        seekListener = listener;
    }

    /**
     * Inverse of getCurRadius: radius 15 with endX 340 and height 60 gives 15 * 2 * 340 / 60 =
     * 170. It depends on endX and trackHeight from onMeasure, so call it only after the view has
     * been measured.
     */
    public void setRadius(float value){
        thumbPosition =value *2*endX / trackHeight   ;
        invalidate();
    }
}
