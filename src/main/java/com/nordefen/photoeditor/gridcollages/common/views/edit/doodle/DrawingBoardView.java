/*
 * Shows a background bitmap with a same-sized transparent doodle bitmap layered on top, both drawn
 * through one shared matrix built from scale and offsetX/offsetY. One finger draws smoothed
 * strokes into the doodle layer, using bitmap coordinates taken from the screen point. Two fingers
 * zoom between the fitted scale and four times that scale, and pan within the bitmap's bounds. The
 * mode field records which gesture happened, and onDraw uses it to choose how to rebuild the
 * matrix. setBackgroundBitmap must come before any drawing, and setBrushPath before the first
 * stroke. save composites both layers on a worker thread and reports a Uri to a callback.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.util.PictureSaver;
import com.fentedex.cfilter.utils.FilePaths;

import java.io.File;
import java.util.concurrent.Executors;

public class DrawingBoardView extends View {

    /**
     * The last type given to setBrushPath; it selects which paint is built.
     */
    private com.nordefen.photoeditor.gridcollages.common.views.edit.doodle.BrushTypes.BrushType brushType;

    private int brushColor;

    /**
     * Width in screen pixels. drawStrokeTo divides it by scale, so a line looks equally thick at
     * any zoom.
     */
    private int brushSize;

    private Context context;

    /**
     * Previous stroke point in bitmap coordinates; the next quad segment uses it as its control
     * point.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    /**
     * On-screen size of the bitmap at the current scale, used to keep panning inside its edges.
     */
    private float scaledHeight;
    private float scaledWidth;
    private Rect viewRect;

    private float moveX;
    private int unitValue;
    /**
     * Pinch-midpoint shift since the last move event, clamped in handleTouch and folded into the
     * offsets by translateAndDraw.
     */
    private float deltaX;
    private float deltaY;
    private float moveY;
    /**
     * Current bitmap-to-screen factor; gestures keep it between baseScale and baseScale * 4.
     */
    private float scale;
    // 1 fit bitmap, 2 zoom in, 3 zoom out, 4 pan, 5 stroke, 6 redraw at current transform
    private int mode;
    /**
     * Factor of the latest zoom step (currSpan / lastSpan); constrainAndDraw uses it to zoom
     * around midX/midY.
     */
    private float scaleRatio;
    /**
     * Fit scale set by fitBackground; it is the zoom-out floor and the base of the 4x cap.
     */
    private float baseScale;
    private float midX;
    private float midY;
    /**
     * A value of -1 means no earlier midpoint, so the first two-finger move starts with zero pan.
     */
    private float pinchMidX = -1;
    private float pinchMidY = -1;

    /**
     * Distance between the two pointers at the last zoom step that was applied.
     */
    private double lastSpan;
    /**
     * Set when a second finger lands and cleared only on ACTION_UP, so lifting one finger of a
     * pinch does not start painting.
     */
    private boolean multiTouch;

    private Paint brushPaint;

    private Path strokePath;

    private Path path;

    private Matrix matrix = new Matrix();

    /**
     * The doodle bitmap has the background's exact size, so strokes stored in bitmap coordinates
     * line up at any zoom and need no scaling when saved.
     */
    private Bitmap backgroundBitmap = null, doodleBitmap = null;

    private Canvas doodleCanvas = null;

    private GestureDetector gestureDetector = null;

    /**
     * Screen position of the bitmap's top-left corner.
     */
    private float offsetY;

    private float offsetX;

    private int bitmapHeight;

    private int bitmapWidth;

    /**
     * Cached in onLayout; the fit and the pan limits read these.
     */
    private int viewHeight;

    private int viewWidth;

    /**
     * Set by startStroke and cleared by clear; setBackgroundBitmap does not reset it.
     */
    private boolean changed = false;

    private int eraserType = -1;

    public interface SaveCallback {
        void onBitmapDoodle(Uri uri);
    }

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        unitValue = dpToPx(0);
        viewRect = new Rect();
    }

    /**
     * Wipes only the doodle layer to transparent through CLEAR mode and leaves the background
     * untouched; doodleCanvas exists only after setBackgroundBitmap.
     */
    public void clear() {
        changed = false;
        Paint clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        doodleCanvas.drawPaint(clearPaint);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        invalidate();
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics()));
    }

    /**
     * Starts a new path at a bitmap-coordinate point and marks the board changed even if the
     * finger never moves.
     */
    private void startStroke(float x, float y) {
        changed = true;
        lastX = x;
        lastY = y;
        strokePath = new Path();
        strokePath.moveTo(x, y);
    }

    /**
     * Background first, then doodle, both with the same matrix so strokes stay aligned with the
     * image.
     */
    protected void drawResult(Canvas canvas) {

        canvas.drawBitmap(backgroundBitmap, matrix, null);
        canvas.drawBitmap(doodleBitmap, matrix, null);
    }

    /**
     * Scales and centers the bitmap in the view. If it already fits, the smaller view/bitmap ratio
     * wins: 540x540 in 1080x1920 gives ratio 2 and a 420 px top offset. Otherwise the axis with
     * the smaller view/bitmap ratio sets the scale: 3000x2000 gives 0.36 and a 600 px top offset.
     */
    private void fitBackground(Canvas canvas) {
        if (backgroundBitmap != null) {
            matrix.reset();
            int bitmapWidth = this.bitmapWidth;
            int bitmapHeight = this.bitmapHeight;
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
                float scaleRatio;
                float translateY;
                float translateX;
                if (viewWidth / (bitmapWidth * 1.0f) > viewHeight / (bitmapHeight * 1.0f)) {
                    scaleRatio = viewHeight / (bitmapHeight * 1.0f);
                } else {
                    scaleRatio = viewWidth / (bitmapWidth * 1.0f);
                }
                matrix.postScale(scaleRatio, scaleRatio);
                translateY = (viewHeight - bitmapHeight * scaleRatio) / 2f;
                translateX = (viewWidth - bitmapWidth * scaleRatio) / 2f;
                matrix.postTranslate(translateX, translateY);
                // baseScale is kept as the zoom floor, and scale starts there.
                baseScale = scaleRatio;
                scale = scaleRatio;
                offsetX = translateX;
                offsetY = translateY;
                scaledWidth = bitmapWidth * baseScale;
                scaledHeight = bitmapHeight * baseScale;
            } else {
                // When both ratios are equal, the height branch is taken; it gives the same scale.
                if (viewWidth / (bitmapWidth * 1.0f) < viewHeight / (bitmapHeight * 1.0f)) {
                    float width = viewWidth / (bitmapWidth * 1.0f);
                    matrix.postScale(width, width);
                    float translateY = (viewHeight - bitmapHeight * width) / 2f;
                    matrix.postTranslate(0, translateY);
                    offsetX = 0;
                    offsetY = translateY;
                    baseScale = width;
                    scale = width;
                } else {
                    float height = viewHeight / (bitmapHeight * 1.0f);
                    matrix.postScale(height, height);
                    float translateX = (viewWidth - bitmapWidth * height) / 2f;
                    matrix.postTranslate(translateX, 0);
                    offsetX = translateX;
                    offsetY = 0;
                    baseScale = height;
                    scale = height;
                }
                scaledWidth = bitmapWidth * baseScale;
                scaledHeight = bitmapHeight * baseScale;
            }
            drawResult(canvas);
            canvas.save();
        }
    }

    /**
     * Composites both layers at the bitmap's full resolution, ignoring zoom, into a new bitmap on
     * each call.
     */
    public Bitmap getDrawBitmap() {
        Bitmap destBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(destBitmap);
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        canvas.drawBitmap(doodleBitmap, 0, 0, null);
        canvas.save();
        return destBitmap;
    }



    /**
     * onPreExecute runs on the UI thread and takes a snapshot copy of the doodle layer, so strokes
     * made during the save do not reach the file. The background is used by reference.
     */
    class SaveBitmapTask extends AsyncTask<Void, Void, Uri> {
        private SaveCallback listener;
        private Context context;
        private Uri result;
        private Bitmap background;
        private Bitmap doodle;

        public SaveBitmapTask(Context context, SaveCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        private Uri saveToFile(Bitmap bmp) {
            return PictureSaver.savePicture(bmp, FilePaths.encodeTempEditFolder(context) + File.separator + "mosaic_temp_file.jpeg");
        }

        @Override
        protected void onPreExecute() {
            background = backgroundBitmap;
            try {
                // If the copy runs out of memory, doodle stays null, and doInBackground then
                // returns null to the callback.
                doodle = doodleBitmap.copy(Bitmap.Config.ARGB_8888, false);
            } catch (OutOfMemoryError e) {
            }
        }

        @Override
        protected Uri doInBackground(Void... voids) {

            if (doodle == null) {
                return null;
            }
            try {
                // The composite is made at the background's size; the doodle is drawn at 0,0
                // because both bitmaps have identical dimensions.
                Bitmap destBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(destBitmap);
                canvas.drawBitmap(background, 0, 0, null);
                canvas.drawBitmap(doodle, 0, 0, null);
                canvas.save();
                // The snapshot is freed once drawn; the live doodleBitmap is not affected.
                doodle.recycle();
                // Always writes the same file name in the temp edit folder, so each save replaces
                // the previous file.
                result = saveToFile(destBitmap);
                if (destBitmap != null)
                    destBitmap.recycle();

            } catch (OutOfMemoryError e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(Uri path) {
            // Runs on the UI thread and receives either the saved Uri or null.
            listener.onBitmapDoodle(path);
        }
    }

    public boolean isChange() {
        return changed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setBackgroundBitmap has supplied a bitmap.
        if (backgroundBitmap == null) {
            return;
        }
        super.onDraw(canvas);
        switch (mode) {
            case 1:
                fitBackground(canvas);
                drawTransformed(canvas);
                break;
            case 6:
                drawTransformed(canvas);
                break;
            // The pending pan is applied first; constrainAndDraw then rebuilds the matrix for the
            // new scale and draws again over it.
            case 3:
            case 2:
                translateAndDraw(canvas);
                constrainAndDraw(canvas);
                break;
            case 4:
                translateAndDraw(canvas);
                break;
            case 5:
                drawResult(canvas);
                break;
        }
    }

    /**
     * View size is captured only when the layout actually changes.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    downX = event.getX();
                    downY = event.getY();
                    // Screen to bitmap coordinates: (screen - offset) / scale. For example, with
                    // offsetY 600 and scale 0.36, a touch at y 780 maps to row 500.
                    startStroke((downX - offsetX) / scale, (downY - offsetY) / scale);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpan = pointerSpacing(event);
                    multiTouch = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !multiTouch) {
                    mode = 5;
                    moveX = event.getX();
                    moveY = event.getY();
                    drawStrokeTo((moveX - offsetX) / scale, (moveY - offsetY) / scale);
                    invalidate();
                } else if (event.getPointerCount() == 2) {
                    float currMidX = (event.getX(0) + event.getX(1)) / 2;
                    float currMidY = (event.getY(0) + event.getY(1)) / 2;
                    // On the first two-finger move, the previous midpoint is set to the current
                    // one, so the pan delta starts at zero.
                    if (pinchMidX == -1 && pinchMidY == -1) {
                        recordPinchMidpoint(event);
                    }
                    deltaX = currMidX - pinchMidX;
                    deltaY = currMidY - pinchMidY;
                    // Stops the left edge moving right of 0 and the right edge moving left of the
                    // view's edge. A bitmap narrower than the view already has offsetX > 0, so it
                    // never pans horizontally.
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
                    Boolean isScaleChanged = false;
                    recordMidpoint(event);
                    double currSpan = pointerSpacing(event);
                    // A growing span means zoom in; an equal or shrinking span counts as zoom out.
                    if (currSpan > lastSpan) {
                        mode = 2;
                    } else {
                        mode = 3;
                    }
                    // && binds tighter than ||, so a zoom applies only while there is room in that
                    // direction. Otherwise the move becomes a pan (mode 4).
                    if (mode == 2 && scale < baseScale * 4 || mode == 3 && scale > baseScale) {
                        float ratio = (float) (currSpan / lastSpan);
                        scaleRatio = ratio;
                        scale *= ratio;
                        // Clamped to [baseScale, 4 * baseScale]; for example, with baseScale 0.36
                        // the cap is 1.44.
                        if (scale > baseScale * 4) {
                            scale = baseScale * 4;
                        } else if (scale < baseScale) {
                            scale = baseScale;
                        }
                        isScaleChanged = true;
                    } else {
                        mode = 4;
                    }
                    invalidate();
                    // lastSpan advances only when the scale changed, so at a limit later moves are
                    // still measured against the last applied step.
                    if (isScaleChanged) {
                        lastSpan = currSpan;
                    }
                    recordPinchMidpoint(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Leaving a pinch redraws at the current transform and clears the midpoint
                // sentinel; multiTouch stays set until the last finger lifts.
                if (event.getPointerCount() == 2) {
                    mode = 6;
                    invalidate();
                    pinchMidX = -1;
                    pinchMidY = -1;
                }
                break;
            // After a stroke or a gesture ends, later frames redraw at the current transform
            // without changing it.
            case MotionEvent.ACTION_UP:
                multiTouch = false;
                mode = 6;
                invalidate();
                pinchMidX = -1;
                pinchMidY = -1;
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        postInvalidate();
        return true;
    }

    /**
     * Adds the clamped delta into offsetX/offsetY, so the offsets hold the total pan.
     */
    private void translateAndDraw(Canvas canvas) {
        matrix.reset();
        float translateX = offsetX + deltaX;
        float translateY = offsetY + deltaY;
        matrix.postScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        offsetX = translateX;
        offsetY = translateY;
        drawResult(canvas);
        canvas.save();
    }

    /**
     * Moves under 3 bitmap pixels on both axes are ignored. Each segment is a quad through the
     * previous point that ends at the midpoint, which smooths corners. The whole path is drawn
     * again onto the doodle canvas each time.
     */
    private void drawStrokeTo(float x, float y) {
        float x0 = lastX;
        float y0 = lastY;

        float dx = Math.abs(x - x0);
        float dy = Math.abs(y - y0);
        if (dx < 3 && dy < 3) {
            return;
        }

        float cx = (x + x0) / 2;   // mid-pt
        float cy = (y + y0) / 2;   // mid-pt
        strokePath.quadTo(x0, y0, cx, cy);
        lastX = x;
        lastY = y;
        // Converts screen width to bitmap pixels; for example, size 20 at scale 0.36 gives about
        // 55.6. This replaces the width that setBrushPath set.
        brushPaint.setStrokeWidth(brushSize / scale);
        doodleCanvas.drawPath(strokePath, brushPaint);
    }

    /**
     * Euclidean distance between the first two pointers; it drives the zoom ratio.
     */
    private double pointerSpacing(MotionEvent event) {
        float x0 = Math.abs(event.getX(0) - event.getX(1));
        float y0 = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x0 * x0 + y0 * y0);
    }

    private void recordMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;
    }

    private void recordPinchMidpoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        pinchMidX = (x1 + x2) / 2f;
        pinchMidY = (y1 + y2) / 2f;
    }

    /**
     * Redraws with the stored scale and offsets, leaving them unchanged.
     */
    private void drawTransformed(Canvas canvas) {
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        drawResult(canvas);
        canvas.save();
    }

    /**
     * Along each axis, the bitmap is centered if its earlier on-screen size was smaller than the
     * view. Otherwise it zooms about the midpoint: newOffset = offset * r + mid * (1 - r), then
     * clamped to the edges. Example: offsetX -100, midX 500, r 1.1 gives -160, and the bitmap
     * point under x 500 stays there.
     */
    private void constrainAndDraw(Canvas canvas) {
        float translateX;
        float translateY;
        matrix.reset();
        matrix.postScale(scale, scale);
        float scaledWidth = backgroundBitmap.getWidth() * scale;
        float scaledHeight = backgroundBitmap.getHeight() * scale;
        // The test reads the field, which still holds the size from before this step; the locals
        // hold the new size.
        if (this.scaledWidth < viewWidth) {
            translateX = (viewWidth - scaledWidth) / 2f;
        } else {
            translateX = offsetX * scaleRatio + midX * (1 - scaleRatio);
            if (translateX > 0) {
                translateX = 0;
            } else if (viewWidth - translateX > scaledWidth) {
                translateX = viewWidth - scaledWidth;
            }
        }
        if (this.scaledHeight < viewHeight) {
            translateY = (viewHeight - scaledHeight) / 2f;
        } else {
            translateY = offsetY * scaleRatio + midY * (1 - scaleRatio);
            if (translateY > 0) {
                translateY = 0;
            } else if (viewHeight - translateY > scaledHeight) {
                translateY = viewHeight - scaledHeight;
            }
        }
        matrix.postTranslate(translateX, translateY);
        offsetX = translateX;
        offsetY = translateY;
        // The new size feeds the pan limits in handleTouch.
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        drawResult(canvas);
    }

    /**
     * Drops only the view's reference to the doodle layer; backgroundBitmap and doodleCanvas are
     * kept.
     */
    public void recycle() {
        doodleBitmap = null;
    }

    /**
     * Mode 1 makes the next draw fit the bitmap. A new empty doodle layer of the same size
     * replaces the old one, discarding earlier strokes.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        this.mode = 1;
        this.backgroundBitmap = bitmap;
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        doodleBitmap = Bitmap.createBitmap(this.backgroundBitmap.getWidth(), this.backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        doodleCanvas = new Canvas(doodleBitmap);
        invalidate();
    }

    public void setPath(Path iPath) {
        this.path = iPath;
    }

    /**
     * The paint is used for every later segment; strokePath is replaced at the next startStroke.
     */
    public void setPathBrush(Paint iBrush, Path iPath) {
        strokePath = iPath;
        brushPaint = iBrush;
    }

    public void setEraserType(int type){
        this.eraserType = type;
    }

    /**
     * Builds a stroke paint for PEN_ERASER or PEN_WATER only; any other type leaves pathBrush and
     * drawPath null.
     */
    public void setBrushPath(BrushTypes.BrushType type, int color, int size) {
        Paint pathBrush = null;
        Path drawPath = null;
        this.brushType = type;
        this.brushColor = color;
        this.brushSize = size;
        switch (brushType) {
            case PEN_ERASER:
                drawPath = new Path();
                pathBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
                pathBrush.setStyle(Paint.Style.STROKE);
                pathBrush.setAntiAlias(true);
                pathBrush.setDither(true);
                pathBrush.setFilterBitmap(true);
                pathBrush.setStrokeJoin(Paint.Join.ROUND);
                pathBrush.setStrokeCap(Paint.Cap.ROUND);
                CornerPathEffect corEffect = new CornerPathEffect(10);
                pathBrush.setPathEffect(corEffect);
                pathBrush.setStrokeWidth(size * 2);
                pathBrush.setColor(Color.TRANSPARENT);
                // CLEAR turns doodle pixels transparent under the stroke, which reveals the
                // background; the background bitmap itself is never changed.
                pathBrush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
            case PEN_WATER:
                drawPath = new Path();
                pathBrush = new Paint(Paint.ANTI_ALIAS_FLAG);
                pathBrush.setStyle(Paint.Style.STROKE);
                pathBrush.setAntiAlias(true);
                pathBrush.setDither(true);
                pathBrush.setFilterBitmap(true);
                pathBrush.setStrokeJoin(Paint.Join.ROUND);
                pathBrush.setStrokeCap(Paint.Cap.ROUND);
                CornerPathEffect corEffect1 = new CornerPathEffect(10);
                pathBrush.setPathEffect(corEffect1);

                pathBrush.setStrokeWidth(size);
                pathBrush.setColor(brushColor);
                break;
        }

        setPathBrush(pathBrush, drawPath);
    }

    public boolean save(SaveCallback callback) {
        // Each call starts the task on a new cached thread pool; the result arrives only through
        // the callback, and the return value is always true.
        new SaveBitmapTask(context, callback).executeOnExecutor(Executors.newCachedThreadPool());
        return true;
    }
}
