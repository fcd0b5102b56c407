/*
 * Shows a picture-in-picture foreground on a translucent surface placed above the window: an inner
 * bitmap clipped to a shape path, with an overlay bitmap drawn over it. setConfig, called after
 * layout, maps the path into view coordinates and sets up both matrices. Touches then drag,
 * pinch-scale or rotate the inner bitmap by rewriting innerMatrix, and each change redraws through
 * refreshInner. Gestures move the bitmap only when the first finger lands inside the shape. A
 * touch that changes nothing reports a single click.
 */
package com.nordefen.photoeditor.gridcollages.market.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * picture in picture
 * 画中画的前载是一个SurfaceView 用来显示 路径形状的位图， 后载是一个View 用来显示底部
 * 前载位图可以拖动、旋转、缩放
 */
public class PIPSurfaceView extends SurfaceView implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener, SurfaceHolder.Callback {
    /**
     * Scratch array that getScale fills.
     */
    protected final float[] matrixValues = new float[9];
    protected OnSingleClickListener singleClickListener;
    protected float bitmapWidth = 0;
    protected float bitmapHeight = 0;
    protected boolean resumed = false;
    private Paint paint;
    private Path innerPath;
    private Bitmap innerBitmap;
    private Bitmap backBitmap;
    private Matrix innerMatrix;
    private int touchSlop;
    /**
     * Integer bounding box of innerPath in view coordinates, used as the clip region for
     * hit-testing in isContain.
     */
    private Rect bounds;
    boolean touchInside = false;
    /**
     * Where the first finger landed; drag offsets are measured from this point.
     */
    float downX, downY = 0;
    private Matrix backMatrix;
    // 0：无触摸，1：单指，2：双指
    int touchMode = 0;
    float startSpan, startAngle;
    PointF midPoint = new PointF();
    /**
     * savedMatrix holds innerMatrix as it was when the gesture or its second finger began.
     * tempMatrix is reset from it on every move, so transforms apply from the gesture's start and
     * do not compound move by move.
     */
    Matrix savedMatrix = new Matrix();
    Matrix tempMatrix = new Matrix();
    /**
     * Set when a move changes the matrix. All three are cleared on ACTION_UP, and if none was set
     * the touch counts as a click.
     */
    boolean rotated, scaled, translated;

    public PIPSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public PIPSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PIPSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 求两个点的距离
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void init(Context context) {
        getHolder().addCallback(this);
        this.setOnTouchListener(this);
        // Smallest finger movement, in pixels, that counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        // Keeps the surface above the window, and the translucent format lets the backdrop show
        // wherever nothing is drawn.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        paint = new Paint();
    }

    /**
     * 求两个点的中间点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    /**
     * Compares the length of the move vector with touchSlop. With a slop of 24, a move of (15, 20)
     * has length 25 and counts as a drag.
     */
    private boolean isBeyondSlop(float x, float y) {
        double distance = Math.sqrt(x * x + y * y);
        if (distance >= touchSlop) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 求旋转角度
     */
    private float angle(MotionEvent event) {
        // Angle in degrees, between -180 and 180, of the line from pointer 1 to pointer 0;
        // pointers at (100,100) and (0,0) give 45. Only differences between two angles are used.
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * 设置遮罩
     */
    private void setInnerPath(Path path) {
        // Copies the path so that the transform applied in setConfig leaves the caller's Path
        // unchanged.
        innerPath = new Path(path);
    }

    /**
     * 计算路径的矩形范围
     */
    public void calculateRect() {
        // Without a path the bounds are empty. Otherwise the float bounds are truncated to ints.
        if (innerPath == null) {
            bounds = new Rect();
        } else {
            RectF bounds = new RectF();
            innerPath.computeBounds(bounds, true);
            this.bounds = new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        }
    }

    public void destory() {
        if (innerBitmap != null && !innerBitmap.isRecycled()) {
            innerBitmap.recycle();
            innerBitmap = null;
        }

        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.recycle();
            backBitmap = null;
        }
    }

    public Matrix getBackMatrix() {
        return backMatrix;
    }

    public Matrix getInnerMatrix() {
        return innerMatrix;
    }

    public final float getScale() {
        // MSCALE_X equals the scale only while there is no rotation. After a rotation by θ it
        // holds scale·cos θ.
        innerMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    protected boolean isContain(float x, float y) {
        if (innerPath == null) {
            return false;
        } else {
            Region region = new Region();
            if (bounds == null) {
                calculateRect();
            }

            // The region is the path's area clipped to bounds, and the touch point is truncated to
            // int before the test.
            region.setPath(innerPath, new Region(bounds.left, bounds.top, bounds.right, bounds.bottom));
            return region.contains((int) x, (int) y);
        }
    }

    public boolean offset(float dx, float dy) {
        if (dx == 0 && dy == 0) {
            return false;
        } else {
            // onTouch has just reset tempMatrix to savedMatrix, so dx and dy are the total offset
            // from the down point. A zero offset returns false and keeps the touch eligible as a
            // click.
            tempMatrix.postTranslate(dx, dy);
            return true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return scaled(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_POINTER_UP and ACTION_CANCEL are not handled. After one of two fingers lifts,
        // touchMode stays 2, and the remaining finger does not drag until the next ACTION_DOWN.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                downX = event.getX();
                downY = event.getY();
                // Whether this touch may move the bitmap is decided once, from where the first
                // finger lands.
                touchInside = isContain(downX, downY);
                savedMatrix.set(innerMatrix);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;
                startSpan = spacing(event);
                startAngle = angle(event);
                midPoint(midPoint, event);
                // Takes a new snapshot so the two-finger gesture starts from the matrix as it
                // stands, including any drag already done.
                savedMatrix.set(innerMatrix);
                break;
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                // The click fires even when the touch began outside the shape.
                if (!translated && !rotated && !scaled) {
                    if (singleClickListener != null)
                        singleClickListener.onSingleClick();
                }
                rotated = scaled = translated = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2 && touchInside && event.getPointerCount() >= 2) {
                    tempMatrix.set(savedMatrix);
                    float endAngle = angle(event);
                    float rotateAngle = endAngle - startAngle;
                    float endSpan = spacing(event);
                    // Both ratio and angle are measured against the values recorded at the second
                    // finger's down. A start span of 200 and a current span of 300 give a factor
                    // of 1.5, and an angle moving from 10 to 40 rotates by 30°, both about the
                    // recorded midpoint.
                    float span = endSpan / startSpan;
                    scaled = scaled(span, midPoint.x, midPoint.y);
                    rotated = rotation(rotateAngle, midPoint.x, midPoint.y);
                    innerMatrix.set(tempMatrix);
                    refreshInner();
                } else if (touchMode == 1 && touchInside && isBeyondSlop((event.getX() - downX), (event.getY() - downY))) {
                    tempMatrix.set(savedMatrix);
                    translated = offset(event.getX() - downX, event.getY() - downY);
                    innerMatrix.set(tempMatrix);
                    refreshInner();
                }
                break;
        }
        // Returning true consumes every event, so this view receives the rest of each gesture.
        return true;
    }

    /**
     * lockCanvas returns null while no surface exists, and then nothing is drawn. A locked canvas
     * is always posted, even when there is nothing to draw.
     */
    public void refreshInner() {
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null && innerBitmap != null && innerPath != null) {
            paint.reset();                  //画底图
            paint.setAntiAlias(true);
            paint.setDither(true);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawPath(innerPath, paint);
            // The path was just drawn opaque with the default paint. SRC_IN keeps the bitmap only
            // where those pixels are, which clips it to the shape. Clearing beforehand removes the
            // previous frame's mask.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(innerBitmap, innerMatrix, paint);

            paint.reset();                   //画顶层图
            paint.setAntiAlias(true);
            paint.setDither(true);
            if (backBitmap != null)
                canvas.drawBitmap(backBitmap, backMatrix, paint);
            getHolder().unlockCanvasAndPost(canvas);
        } else if (canvas != null) {
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Both transform helpers post onto tempMatrix about the given pivot and always return true.
     */
    public boolean rotation(float degrees, float px, float py) {
        tempMatrix.postRotate(degrees, px, py);
        return true;
    }

    public boolean scaled(float f, float focusX, float focusY) {
        tempMatrix.postScale(f, f, focusX, focusY);
        return true;
    }


    public void setConfig(Path path, Bitmap bitmap, Bitmap bitmapPip, float bitmapWidth, float bitmapHeight) {
        this.innerBitmap = bitmap;
        this.backBitmap = bitmapPip;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        setInnerPath(path);
        backMatrix = new Matrix();
        // Uses the same centring and fit-to-width matrix as PIPBackView.refresh. Like that method,
        // it needs the view's size, so it must run after layout.
        backMatrix.preTranslate((getWidth() - bitmapWidth) / 2, (getMeasuredHeight() - bitmapHeight) / 2);
        float scale = (float) (getWidth()) / (float) (bitmapWidth);
        backMatrix.postScale(scale, scale, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        innerMatrix = new Matrix();
        // Moves the path from bitmap coordinates into view coordinates, so bounds and hit-testing
        // match touch positions.
        innerPath.transform(backMatrix);
        calculateRect();

        // Places the inner bitmap's top-left corner, unscaled, at the shape's top-left corner.
        innerMatrix.preTranslate(bounds.left, bounds.top);

    }

    public void setOnSingleClickListener(OnSingleClickListener onSingleClickListener) {
        this.singleClickListener = onSingleClickListener;
    }

    public void setResume(boolean resume) {
        this.resumed = resume;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new surface starts blank, so the current frame is redrawn when resumed is set.
        if (resumed) {
            refreshInner();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Called on ACTION_UP when the touch did not drag, scale or rotate the inner bitmap.
     */
    public interface OnSingleClickListener {
        void onSingleClick();
    }
}
