/*
 * Lets the user paint soft, brightening strokes over a bitmap and pinch to zoom or drag with two
 * fingers to pan it. Touch points are turned into bitmap coordinates with the current offset and
 * scale. Strokes are kept as paths in bitmap space and replayed onto a transparent layer of the
 * bitmap's size whenever a stroke grows. onDraw blends that layer onto the background with ADD.
 * handleTouch sets touchMode, and onDraw uses it to choose which routine rebuilds the matrix and
 * updates offset and scale. setBackgroundBitmap must be called before any stroke is drawn, because
 * it creates the layer and its canvas.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.toothwhitening;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.common.views.edit.doodle.BrushTypes;

import java.util.ArrayList;
import java.util.List;

public class ToothWhiteningView extends View {

    /**
     * Minimum movement on either axis, in bitmap pixels, before a stroke gets a new segment;
     * smaller jitter is ignored.
     */
    private static final int MIN_PIXELS = 3;

    /**
     * Values for touchMode. setBackgroundBitmap sets FIT and handleTouch sets the others; onDraw
     * reads it to decide how the matrix is rebuilt.
     */
    private static final int FIT = 1;
    private static final int ZOOM = 2;
    private static final int ZOOM_OUT = 3;
    private static final int DRAG_RESET = 4;
    private static final int DRAWING = 5;
    private static final int DRAW_RESET = 6;

    private int touchMode;

    private float midX, midY;
    /**
     * -1 means the current two-finger gesture has no previous midpoint yet.
     */
    private float lastMidX = -1, lastMidY = -1;

    /**
     * minScale is the fit-to-view scale; pinching keeps scale between minScale and four times
     * minScale.
     */
    private float minScale;
    private float scale;
    private float deltaX, deltaY;
    /**
     * View coordinates of the bitmap's top-left corner; with scale they map touches into bitmap
     * space.
     */
    private float offsetX, offsetY;
    private Matrix matrix = new Matrix();

    private int bitmapWidth, bitmapHeight;
    private int viewWidth, viewHeight;
    /**
     * On-screen bitmap size at the last computed scale, used for the pan limits and for centering.
     */
    private float scaledWidth, scaledHeight;
    /**
     * Distance ratio of the last accepted pinch step, read by drawZoomed to move the offset.
     */
    private float zoomRatio;
    private double lastDistance;
    private Context context;
    private Bitmap srcBitmap;
    private Bitmap backgroundBitmap = null;
    /**
     * Layer the size of the background that holds only the strokes; drawnCanvas draws into it.
     */
    private Bitmap drawnBitmap = null;
    private Canvas drawnCanvas = null;
    private BrushTypes.BrushType penType = BrushTypes.BrushType.PEN_WATER;
    private List<Stroke> strokes;
    private Stroke currentStroke;
    private int brushSize;
    private int brushPx;
    Paint penPaint;
    Paint blendPaint;
    Paint eraserPaint;
    private float downX, downY;
    /**
     * Stays true from the second finger down until the last finger lifts, so lifting one finger
     * does not resume drawing.
     */
    private boolean pinching;
    private float touchX, touchY;
    private Rect tmpRect;
    private boolean drawing;

    private GestureDetector gestureDetector = null;
    private float lastX;
    private float lastY;
    private boolean showSource = false;

    public ToothWhiteningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        brushPx = dpToPx(0);

        tmpRect = new Rect();
        strokes = new ArrayList<>();
        initPaint();
    }

    private int dpToPx(int dp) {
        Resources r = getContext().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics()));
    }

    /**
     * Coordinates are in bitmap space. The stroke is not added to the list yet, so a tap that
     * never moves leaves nothing behind.
     */
    private void startStroke(float x, float y) {
        drawing = true;
        lastX = x;
        lastY = y;

        currentStroke = new Stroke(penType, brushSize);
        currentStroke.path.moveTo(x, y);
    }


    /**
     * 铺满屏幕
     */
    private void drawFitted(Canvas canvas) {
        if (backgroundBitmap != null) {
            matrix.reset();
            int w = bitmapWidth;
            int h = bitmapHeight;

            // Both sides fit: the scale is the smaller of the two view/bitmap ratios and the image
            // is centered. Example: 400x200 in 1000x1000 gives vertical 5 and horizontal 2.5, so
            // 2.5 is used, widthOff 0 and heightOff (1000 - 500) / 2 = 250.
            if (w <= viewWidth && h <= viewHeight) {
                // 图片小
                float matrixScale;
                float verticalScale = (1.0f * viewHeight) / (1.0f * h);
                float horizontalScale = (1.0f * viewWidth) / (1.0f * w);
                if (horizontalScale > verticalScale) {
                    // 图片宽高比大
                    matrixScale = verticalScale;
                } else {
                    // 图片长高比大
                    matrixScale = horizontalScale;
                }

                matrix.postScale(scale, scale);
                float heightOff = (viewHeight - h * matrixScale) / 2;
                float widthOff = (viewWidth - w * matrixScale) / 2;
                matrix.postTranslate(widthOff, heightOff);
                minScale = matrixScale;
                scale = matrixScale;
                offsetX = widthOff;
                offsetY = heightOff;
                scaledWidth = w * minScale;
                scaledHeight = h * minScale;
            } else {
                // 图片大
                if ((w * 1.0f) / viewWidth > (h * 1.0f) / viewHeight) {
                    // 图片宽高比大
                    float matrixScale = (viewWidth * 1.0f) / (w * 1.0f);
                    matrix.postScale(matrixScale, matrixScale); // 图片等比例缩放
                    float heightoff = (viewHeight - h * matrixScale) / 2;
                    matrix.postTranslate(0, heightoff); // 微调位置
                    offsetX = 0;
                    offsetY = heightoff;
                    minScale = matrixScale;
                    scale = matrixScale;
                } else {
                    // 图片长高比大
                    float matrixScale = 1.0f * viewHeight / (1.0f * h);
                    matrix.postScale(matrixScale, matrixScale); // 图片等比例缩放
                    float widthoff = (viewWidth - w * matrixScale) / 2;
                    matrix.postTranslate(widthoff, 0); // 微调位置
                    offsetX = widthoff;
                    offsetY = 0;
                    minScale = matrixScale;
                    scale = matrixScale;
                }
                scaledWidth = w * minScale;
                scaledHeight = h * minScale;
            }
        }

    }

    private void handleTouch(MotionEvent event) {
        double distance;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();

                    // View to bitmap space. Example: offsetY 250 and scale 0.5 turn a touch at y
                    // 450 into (450 - 250) / 0.5 = 400.
                    float x = (downX - offsetX) / scale;
                    float y = (downY - offsetY) / scale;
                    startStroke(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // Baseline finger distance; later moves compare against it to choose between
                    // zooming in and out.
                    lastDistance = spacing(event);
                    pinching = true;

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !pinching) {
                    touchMode = DRAWING;
                    touchX = event.getX();
                    touchY = event.getY();
                    float x = (touchX - offsetX) / scale;
                    float y = (touchY - offsetY) / scale;

                    extendStroke(x, y);
                    invalidate();

                } else {
                    if (event.getPointerCount() == 2) {
                        float midx = (event.getX(0) + event.getX(1)) / 2;
                        float midy = (event.getY(0) + event.getY(1)) / 2;
                        // On the first move of a pair the midpoint is saved first, so the first
                        // delta is zero and the image does not jump.
                        if (lastMidX == -1 && lastMidY == -1) {
                            saveMidpoint(event);
                        }
                        deltaX = midx - lastMidX;
                        deltaY = midy - lastMidY;
                        // A pan step is dropped on an axis if it would pull the left or top edge
                        // into the view or leave a gap at the right or bottom. Example: offsetX
                        // -100 and deltaX 150 give 50 > 0, so deltaX becomes 0.
                        if (offsetX + deltaX > 0) {
                            deltaX = 0;
                        } else if (viewWidth - (offsetX + deltaX) > scaledWidth) {
                            deltaX = 0;
                        }

                        if (offsetY + deltaY > 0) {
                            deltaY = 0;
                        } else if (viewHeight - (offsetY + deltaY) > scaledHeight) {
                            deltaY = 0;
                        }
                        Boolean isZoom = false;
                        computeMidpoint(event);
                        distance = spacing(event);
                        if (distance > lastDistance) {// 两手指向外扩，方法此图片
                            touchMode = ZOOM;
                        } else {
                            touchMode = ZOOM_OUT;
                        }

                        // Zoom only while there is room in the pinch direction, then clamp.
                        // Example: minScale 0.5, scale 1.8 and ratio 1.2 give 2.16, cut back to
                        // 2.0.
                        if ((touchMode == ZOOM && scale < minScale * 4) || (touchMode == ZOOM_OUT && scale > minScale)) {
                            zoomRatio = (float) (distance / lastDistance);
                            scale *= zoomRatio;
                            if (scale > minScale * 4) {
                                scale = minScale * 4;
                            } else if (scale < minScale) {
                                scale = minScale;
                            }
                            isZoom = true;
                        } else {
                            touchMode = DRAG_RESET;// 缩放中回归失败
                        }
                        invalidate();
                        if (isZoom) {
                            // The baseline moves only after a zoom step is applied; otherwise the
                            // next ratio is still measured from the last applied distance.
                            lastDistance = distance;// 避免连续放大、缩小手势时，会有jump so only zoom
                        }
                        // Saved after every two-finger move, so each delta covers only one event.
                        saveMidpoint(event);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() == 2) {
                    // Clearing the midpoint makes the next two-finger gesture start fresh instead
                    // of jumping from the old midpoint.
                    touchMode = DRAW_RESET;
                    lastMidX = -1;
                    lastMidY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
                pinching = false;
                touchMode = DRAW_RESET;
                lastMidX = -1;
                lastMidY = -1;
                break;
        }
    }

    private double spacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    private void extendStroke(float x, float y) {
        // Compared in bitmap space, so at higher zoom a finger must move further on screen to pass
        // MIN_PIXELS.
        float lastTouchX = lastX;
        float lastTouchY = lastY;
        float dx = Math.abs(x - lastTouchX);
        float dy = Math.abs(y - lastTouchY);

        if (dx >= MIN_PIXELS || dy >= MIN_PIXELS) {
            // The previous point becomes the control point and the midpoint becomes the end, which
            // chains the segments into a smooth curve.
            float cx = (x + lastTouchX) / 2;
            float cy = (y + lastTouchY) / 2;
            currentStroke.path.quadTo(lastTouchX, lastTouchY, cx, cy);

            // A stroke is added on its first accepted segment and only once; later segments extend
            // the same Path object.
            if (!strokes.contains(currentStroke))
                strokes.add(currentStroke);

            lastX = x;
            lastY = y;

            // The whole layer is rebuilt from every stroke, so each segment costs time in
            // proportion to the total number of strokes.
            drawPaths();
        }
    }

    private void drawZoomed(Canvas canvas) {
        float finalHeight, finalWidth;
        matrix.reset();
        matrix.postScale(scale, scale);
        finalWidth = (backgroundBitmap.getWidth()) * scale;
        finalHeight = (backgroundBitmap.getHeight()) * scale;
        float matrixY;
        float matrixx;
        // The old scaledWidth decides: an image narrower than the view is centered. Otherwise the
        // offset is scaled about the pinch midpoint and clamped to the edges.
        if (scaledWidth < viewWidth) {
            matrixx = (viewWidth - finalWidth) / 2;
        } else {
            // Keeps the point under the midpoint fixed. Example: offset -100, mid 300 and ratio
            // 1.2 give -120 + (-60) = -180, and that point sits 400 * 1.2 = 480 pixels in, at 300
            // - 480 = -180.
            matrixx = (offsetX * zoomRatio + midX * (1 - zoomRatio));
            if (matrixx > 0) {
                matrixx = 0;
            } else if ((viewWidth - matrixx) > finalWidth) {
                matrixx = viewWidth - finalWidth;
            }
        }
        if (scaledHeight < viewHeight) {
            matrixY = (viewHeight - finalHeight) / 2;
        } else {
            matrixY = (offsetY * zoomRatio + midY * (1 - zoomRatio));
            if (matrixY > 0) {
                matrixY = 0;
            } else if ((viewHeight - matrixY) > finalHeight) {
                matrixY = viewHeight - finalHeight;
            }
        }
        matrix.postTranslate(matrixx, matrixY);
        offsetX = matrixx;
        offsetY = matrixY;
        // Stored so the next touch conversion and pan limits use the new size.
        scaledWidth = finalWidth;
        scaledHeight = finalHeight;
        canvas.drawBitmap(backgroundBitmap, matrix, null);
        canvas.drawBitmap(drawnBitmap, matrix, blendPaint);

    }

    /**
     * 平移
     */
    private void drawPanned(Canvas canvas) {
        matrix.reset();
        // Applies the clamped deltas from handleTouch; in ZOOM modes this runs before drawZoomed,
        // which then starts from the panned offset.
        float matrixx = offsetX + deltaX;// 在当前基础上移动
        float matrixy = offsetY + deltaY;

        matrix.postScale(scale, scale);
        matrix.postTranslate(matrixx, matrixy);

        offsetX = matrixx;
        offsetY = matrixy;
        canvas.drawBitmap(backgroundBitmap, matrix, null);
        canvas.drawBitmap(drawnBitmap, matrix, blendPaint);
        canvas.save();
    }

    private void computeMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;
    }

    private void drawCurrent(Canvas canvas) {
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);

        canvas.drawBitmap(backgroundBitmap, matrix, null);
        canvas.drawBitmap(drawnBitmap, matrix, blendPaint);
        canvas.save();
    }

    private void saveMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        lastMidX = (x1 + x2) / 2;
        lastMidY = (y1 + y2) / 2;
    }

    protected void drawPaths() {
        // Clears the layer to transparent before replaying, so removed or changed strokes do not
        // linger.
        drawnCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        for (Stroke stroke : strokes) {
            switch (stroke.penType) {
                case PEN_WATER:
                    penPaint.setStrokeWidth(stroke.width);
                    // Each stroke uses its own width, and the blur radius equals that width, which
                    // gives soft edges.
                    penPaint.setMaskFilter(new BlurMaskFilter(stroke.width, BlurMaskFilter.Blur.NORMAL));
                    drawnCanvas.drawPath(stroke.path, penPaint);
                    break;
                case PEN_ERASER:
                    eraserPaint.setStrokeWidth(stroke.width);
                    // The CLEAR mode set in initPaint cuts earlier strokes out of the layer along
                    // this path.
                    eraserPaint.setMaskFilter(new BlurMaskFilter(stroke.width, BlurMaskFilter.Blur.NORMAL));
                    drawnCanvas.drawPath(stroke.path, eraserPaint);
                    break;
            }
        }
    }

    /**
     * Bakes the result at the bitmap's own resolution, whatever the zoom, using the same ADD blend
     * as the screen.
     */
    public Bitmap getDrawBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        canvas.drawBitmap(drawnBitmap, 0, 0, blendPaint);
        canvas.save();
        return bitmap;
    }

    protected void initPaint() {
        penPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        penPaint.setStyle(Paint.Style.STROKE);
        penPaint.setAntiAlias(true);
        penPaint.setDither(true);
        penPaint.setFilterBitmap(true);
        penPaint.setStrokeJoin(Paint.Join.ROUND);
        penPaint.setStrokeCap(Paint.Cap.ROUND);
        penPaint.setPathEffect(new CornerPathEffect(10));
        // Translucent white; with the ADD blend, overlapping passes brighten the pixels further.
        penPaint.setColor(0x19FFFFFF);

        eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setFilterBitmap(true);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setPathEffect(new CornerPathEffect(10));
        eraserPaint.setColor(0x00000000);
        // CLEAR empties the pixels it covers, so eraser strokes remove paint from the layer.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blendPaint.setAntiAlias(true);
        blendPaint.setDither(true);
        // ADD sums the layer's colors onto the background, which lightens the painted areas.
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shows the source bitmap with whatever matrix the last draw left.
        if (showSource) {
            canvas.drawBitmap(srcBitmap, matrix, null);
            return;
        }
        if (backgroundBitmap == null)
            return;
        switch (touchMode) {
            // Drawing reuses the last matrix unchanged, so the view stays still while painting.
            case DRAWING:
                canvas.drawBitmap(backgroundBitmap, matrix, null);
                canvas.drawBitmap(drawnBitmap, matrix, blendPaint);
                break;
            case DRAW_RESET:
                drawCurrent(canvas);
                break;
            case FIT:
                // drawFitted sets scale and offsets, then drawCurrent builds the matrix from them
                // and draws.
                drawFitted(canvas);
                drawCurrent(canvas);
                break;
            case ZOOM:
            case ZOOM_OUT:
                drawPanned(canvas);
                drawZoomed(canvas);
                break;
            case DRAG_RESET:
                drawPanned(canvas);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only records the size; drawFitted and the pan limits depend on these values.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true keeps the later events of the gesture coming; postInvalidate asks for a
        // redraw after every event.
        handleTouch(event);
        postInvalidate();
        return true;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        // FIT makes the next onDraw fit the image to the view. The new layer starts fully
        // transparent at the bitmap's size.
        touchMode = FIT;
        this.backgroundBitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        showSource = false;

        drawnBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        drawnCanvas = new Canvas(drawnBitmap);
        invalidate();
    }

    /**
     * Stored and copied into each new Stroke, so it changes only strokes started afterwards.
     */
    public void setBrushSize(int brushSize) {
        this.brushSize = brushSize;
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    /**
     * One stroke: a path in bitmap coordinates, plus the pen type and width it was started with.
     */
    class Stroke {
        Path path = new Path();
        BrushTypes.BrushType penType;
        int width;

        Stroke(BrushTypes.BrushType penType, int width) {
            this.penType = penType;
            this.width = width;
        }
    }
}
