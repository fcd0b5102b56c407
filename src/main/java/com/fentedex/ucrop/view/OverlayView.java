/*
 * Draws the crop frame of a linked GestureCropImageView and, in free style, lets its corners be
 * dragged. The frame rect is owned by the image view: onDraw reads it every frame, and a drag
 * builds a copy, changes it and hands it back through setCropRect, which redraws this view. On
 * release, the image view is asked to cover the new frame again. By default dragging is off,
 * because freestyle starts false and needLockRatio starts true.
 */
package com.fentedex.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the crop frame of its {@link GestureCropImageView}: the dimmed outside, the frame and its
 * grid. In free style, with the ratio unlocked, the frame's corners can be dragged.
 */
public class OverlayView extends View {
    /**
     * Source of the frame rect; nothing is drawn and no touch is taken until it is set.
     */
    private GestureCropImageView cropImageView;
    private final Paint dimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimmedPath = new Path();
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private int cropGridRowCount = 2;
    private int cropGridColumnCount = 2;
    private boolean freestyleCropEnabled;
    private boolean needLockRatio = true;
    private boolean ableToTouch = true;
    /**
     * Set by the first corner drag and never cleared here.
     */
    private boolean changed;
    /** 0 top left, 1 top right, 2 bottom right, 3 bottom left; -1 none. */
    private int touchedCorner = -1;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimmedPaint.setColor(0x8c000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0xffffffff);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80ffffff);
        // With even-odd filling, the crop shape added inside the full-view rect becomes a hole, so
        // only the outside is dimmed.
        dimmedPath.setFillType(Path.FillType.EVEN_ODD);
    }

    public void setGestureCropImageView(GestureCropImageView cropImageView) {
        this.cropImageView = cropImageView;
        // Links both ways, so the image view can redraw this overlay whenever its frame changes.
        cropImageView.overlayView = this;
        invalidate();
    }

    public void setDimmedColor(int color) {
        dimmedPaint.setColor(color);
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        this.circleDimmedLayer = circleDimmedLayer;
    }

    public void setShowCropFrame(boolean showCropFrame) {
        this.showCropFrame = showCropFrame;
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
    }

    public void setShowCropGrid(boolean showCropGrid) {
        this.showCropGrid = showCropGrid;
    }

    public void setCropGridRowCount(int count) {
        cropGridRowCount = count;
    }

    public void setCropGridColumnCount(int count) {
        cropGridColumnCount = count;
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
    }

    public void setFreestyleCropEnabled(boolean freestyleCropEnabled) {
        this.freestyleCropEnabled = freestyleCropEnabled;
    }

    /**
     * While locked, the frame keeps the chosen ratio and its corners cannot be dragged.
     */
    public void setNeedLockRatio(boolean needLockRatio) {
        this.needLockRatio = needLockRatio;
    }

    public void setIsAbleToTouch(boolean ableToTouch) {
        this.ableToTouch = ableToTouch;
    }

    /**
     * Whether the user has dragged the frame.
     */
    public boolean checkChanged() {
        return changed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the image view has laid out a frame.
        if (cropImageView == null || cropImageView.getCropRect().isEmpty()) {
            return;
        }
        RectF crop = cropImageView.getCropRect();
        dimmedPath.reset();
        dimmedPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circleDimmedLayer) {
            dimmedPath.addOval(crop, Path.Direction.CW);
        } else {
            dimmedPath.addRect(crop, Path.Direction.CW);
        }
        canvas.drawPath(dimmedPath, dimmedPaint);
        if (showCropGrid) {
            for (int i = 1; i <= cropGridRowCount; i++) {
                // Row count lines split the frame into count + 1 equal bands; 2 puts lines at 1/3
                // and 2/3 of the height.
                float y = crop.top + crop.height() * i / (cropGridRowCount + 1);
                canvas.drawLine(crop.left, y, crop.right, y, gridPaint);
            }
            for (int i = 1; i <= cropGridColumnCount; i++) {
                float x = crop.left + crop.width() * i / (cropGridColumnCount + 1);
                canvas.drawLine(x, crop.top, x, crop.bottom, gridPaint);
            }
        }
        if (showCropFrame) {
            // The frame is drawn last, over the dimming and the grid lines.
            canvas.drawRect(crop, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false, including on ACTION_DOWN, means the rest of the gesture is not
        // delivered here and the touch can go on to other views.
        if (!ableToTouch || !freestyleCropEnabled || needLockRatio || cropImageView == null) {
            return false;
        }
        // A copy, so the image view's rect changes only through setCropRect, which also updates
        // its maxScale and redraws this view.
        RectF crop = new RectF(cropImageView.getCropRect());
        float x = event.getX();
        float y = event.getY();
        // Touch distance that counts as hitting a corner, and twice it is the frame's minimum
        // side: at density 2 these are 48 px and 96 px.
        float reach = 24 * getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedCorner = -1;
                float[] corners = {crop.left, crop.top, crop.right, crop.top, crop.right, crop.bottom, crop.left, crop.bottom};
                // All four corners are checked and the last hit wins, which matters only when the
                // frame is so small that corners lie within reach of each other.
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) < reach) {
                        touchedCorner = i;
                    }
                }
                // The gesture is taken only when it starts on a corner.
                return touchedCorner >= 0;
            case MotionEvent.ACTION_MOVE:
                // Corners 0 and 3 are on the left edge and 1 and 2 on the right. Example: with the
                // right edge at 600 and density 2, dragging corner 0 to x = 550 gives left =
                // min(550, 600 - 96) = 504, and the edge never leaves the view.
                if (touchedCorner == 0 || touchedCorner == 3) {
                    crop.left = Math.max(0, Math.min(x, crop.right - reach * 2));
                } else {
                    crop.right = Math.min(getWidth(), Math.max(x, crop.left + reach * 2));
                }
                if (touchedCorner == 0 || touchedCorner == 1) {
                    crop.top = Math.max(0, Math.min(y, crop.bottom - reach * 2));
                } else {
                    crop.bottom = Math.min(getHeight(), Math.max(y, crop.top + reach * 2));
                }
                // Hands the new frame back to the image view, which owns it.
                cropImageView.setCropRect(crop);
                changed = true;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedCorner = -1;
                // The image may no longer cover the resized frame, so it is scaled and moved back
                // over it.
                cropImageView.setImageToWrapCropBounds();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed so the corner drag keeps the
                // gesture.
                return true;
        }
    }
}
