/*
 * Keeps a z-ordered list of stickers over a FrameLayout, draws them after the child views, and
 * turns touch gestures into matrix changes on the focused sticker. onTouchEvent picks a TouchMode
 * on ACTION_DOWN (drag, icon or eraser) or on ACTION_POINTER_DOWN (two-finger zoom) and snapshots
 * the sticker's base matrix into savedMatrix. On each move, handleMove rebuilds the matrix from
 * that snapshot. The sticker's eraser paths live in screen space, so they are shifted, rotated and
 * scaled by the same deltas to stay aligned with the image. Drawing clips to an optional visible
 * area, animates a delete circle at the top center, and draws the focused sticker's border and
 * icons. Callers hear about focus, click, drag, zoom, flip, erase and delete through
 * OnStickerOperationListener.
 */
package com.fentedex.photoedit.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nordefen.photoeditor.gridcollages.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The order of the stickers list is the z-order: later entries are drawn on top, and hit tests
 * search from the end, so the last sticker drawn is the first one found.
 */
public class StickerView extends FrameLayout {
    /**
     * The matrix is rebuilt from the gesture's start values, but eraser paths are changed in
     * place, so they need the ratio to this previous move value rather than to the start value.
     */
    private float lastDistance;   //记录上次操作的两个手指间的距离
    private float lastRotation;   //记录上次选择的角度
    /**
     * Once setVisibleArea copies a rect here, hasVisibleArea stays true; nothing in this class
     * clears it, so clipping and bounds checks keep using the last rect given.
     */
    private final Rect visibleArea = new Rect();
    private boolean hasVisibleArea = false;
    /**
     * Pixels the pointer must travel from the down point before a drag counts as dragging, which
     * is what makes the delete icon show.
     */
    private final float MIN_DELETE_DISTANCE = 20f;
    /**
     * Per-axis pixel limit: an up closer than this to the down point on both axes is a click, and
     * the eraser adds no curve segment until the pointer has moved at least this far on one axis.
     */
    private final float MOVE_CLICK_DISTANCE = 4f;
    private float lastX;    //记录上次操作的x坐标
    private float lastY;    //记录上次操作的y坐标
    /**
     * When true, touches go to the plain FrameLayout handling and the focused sticker's border and
     * icons are not drawn.
     */
    private boolean locked;   //画布不可操作

    private OnStickerDragDeleteCallback dragDeleteCallback;
    private EraserPath eraserPath;

    /**
     * the sticker icons
     */
    private List<StickerIcon> icons = new ArrayList<>();

    /**
     * Primary pointer position at the last down, set by both onInterceptTouchEvent and
     * onTouchEvent; findTouchedIcon and findTouchedSticker test this point, not the current event.
     */
    private float downX;
    private float downY;
    /**
     * Used only by centerSticker, which resets it before each use.
     */
    private Matrix initMatrix;
    /**
     * Snapshot of the focused sticker's base matrix at the start of a drag or zoom; each move
     * rebuilds tempMatrix from it, so per-move rounding errors do not add up.
     */
    private Matrix savedMatrix;
    private Matrix tempMatrix;
    private float startDistance = 0;   //记录上次操作的两个手指间的距离
    /**
     * Pending absolute scale during a two-finger zoom; it is written to the sticker on
     * ACTION_POINTER_UP and then reset to 0.
     */
    float zoomScale;
    private float startRotation = 0;
    /**
     * Pending absolute angle during a two-finger zoom, handled the same way as zoomScale.
     */
    float zoomAngle;
    /**
     * Center for scaling and rotating: the focused sticker's mapped center on a single-finger
     * down, or the midpoint of the first two pointers on a second-finger down.
     */
    private PointF pivot;
    /**
     * Set in onMeasure to the horizontal center of the view, 36dp from the top; used both for
     * drawing the delete target and for deciding doDelete.
     */
    private PointF deleteCirclePoint;
    private StickerIcon currentIcon;
    //记录当前操作的模式
    private TouchMode touchMode = TouchMode.NONE;

    //存放贴图的数组
    private List<Sticker> stickers = new LinkedList<>();
    private Bitmap deleteBitmap = null;
    /**
     * inSetting switches single-finger gestures from dragging to erasing and draws the border
     * dashed without icons. doDelete is true while a drag pointer is within 1.5 times
     * deleteCircleRadius of deleteCirclePoint.
     */
    private boolean inSetting = false, erasing = false, blur = false, enableStickerBorder = true, doDelete = false, enableTopDelete = false,
            constrained;
    /**
     * circleStep runs from 0 to 6 and is the animation step of the delete circle's radius in
     * drawStickers.
     */
    private int minClickDelayTime = 200,
            circleStep = 0;
    /**
     * Uptime of the previous ACTION_UP, whatever gesture it ended; compared with the next up to
     * detect a double tap.
     */
    private long lastClickTime = 0;
    private Paint linePaint, dashedPaint, circlePaint;
    private RectF viewRect;
    private int deleteIconRadius;
    //当前在操作的sticker
    public Sticker currentSticker;
    private int deleteCircleRadius;
    private StickerView.OnStickerOperationListener operationListener;
    /**
     * Becomes true once a drag passes MIN_DELETE_DISTANCE and is reset on every down and up.
     */
    private boolean dragging = false;
    /**
     * Set by lockFocus; it only stops cancelHandlingStickerFocus, while touches can still change
     * focus.
     */
    private boolean focusLocked = false;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        deleteCirclePoint = new PointF();
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
        initMatrix = new Matrix();
        savedMatrix = new Matrix();
        tempMatrix = new Matrix();
        viewRect = new RectF();
        dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashedPaint.setColor(Color.RED);
        dashedPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 5 pixels drawn, 5 pixels skipped, starting at phase 0.
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        dashedPaint.setStrokeWidth(6);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.parseColor("#7F408EFF"));
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

    }

    /**
     * Returns the angle in degrees, from -180 to 180, of the vector from (x, y) to the center. For
     * center (0,0) and point (10,0): deltaX = -10, deltaY = 0, atan2 gives 180. Only differences
     * between two results taken with the same convention are used as rotations, so the direction
     * chosen does not matter.
     */
    private float calculateAngle(float centerX, float centerY, float x, float y) {
        double deltaX = centerX - x;
        double deltaY = centerY - y;
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Translates the focused sticker so that its mapped center lies inside the view, or inside
     * visibleArea once one is set. Only the center is kept inside, so the sticker's edges may
     * still go past the bounds. Example: with the center at x = -15 and no visible area, moveToX =
     * 15 and the sticker shifts 15 px right.
     */
    private void constrainToBounds() {
        float diffX = 0;
        float diffY = 0;
        float moveToX = 0;
        float moveToY = 0;
        PointF p = currentSticker.getMappedCenterPoint();

        if (!hasVisibleArea) {
            if (p.x < 0) moveToX = -p.x;
            if (p.x > getWidth()) moveToX = getWidth() - p.x;
            if (p.y < 0) moveToY = -p.y;
            if (p.y > getHeight()) moveToY = getHeight() - p.y;
        } else {
            if (p.x < visibleArea.left) moveToX = visibleArea.left - p.x;
            if (p.x > visibleArea.right) moveToX = visibleArea.right - p.x;
            if (p.y < visibleArea.top) moveToY = visibleArea.top - p.y;
            if (p.y > visibleArea.bottom) moveToY = visibleArea.bottom - p.y;
        }

        diffX += moveToX;
        diffY += moveToY;

        Matrix baseMatrix = currentSticker.getBaseMatrix();
        baseMatrix.postTranslate(diffX, diffY);
        currentSticker.setBaseMatrix(baseMatrix);
    }

    /**
     * Applies one ACTION_MOVE according to the mode chosen on down or on pointer down. All modes
     * except ERASER read event.getX()/getY(), which is pointer 0.
     */
    private void handleMove(MotionEvent event) {
        switch (touchMode) {
            case NONE:
                touchMode = TouchMode.NONE;
                break;
            case ZOOM_WITH_TWO_FINGER:
                if (currentSticker != null) {
                    //计算距离差
                    float distance = calculateSpan(event);
                    //计算角度差
                    float rotation = calculateRotation(event);
                    // A DrawableSticker's finger span is floored at 32dp, which bounds how small
                    // one gesture can make it. Example: with startDistance 200 and 32dp = 64 px, a
                    // span of 50 is raised to 64, so the scale becomes 0.32 instead of 0.25.
                    if (currentSticker instanceof DrawableSticker) {
                        int sizeH = StickerUtils.dpToPx(getContext(), 32);
                        if (distance < sizeH) {
                            distance = sizeH;
                        }
                    }
                    //对点进行变化
                    tempMatrix.set(savedMatrix);
                    tempMatrix.postScale(distance / startDistance, distance / startDistance, pivot.x, pivot.y);
                    tempMatrix.postRotate(rotation - startRotation, pivot.x, pivot.y);
                    // Eraser paths are mutated in place, so they get only the change since the
                    // previous move. For the example above, after a span of 120 the path is scaled
                    // by 150/120 = 1.25.
                    currentSticker.postRotatePath(rotation - lastRotation, pivot.x, pivot.y);
                    currentSticker.postScalePath(distance / lastDistance, distance / lastDistance, pivot.x, pivot.y);
                    currentSticker.setBaseMatrix(tempMatrix);
                    // The committed scale times this gesture's ratio; it stays pending until
                    // ACTION_POINTER_UP writes it to the sticker.
                    zoomScale = currentSticker.scale * (distance / startDistance);
                    zoomAngle = currentSticker.simpleRotationAngle + (rotation - startRotation);
                    lastDistance = distance;
                    lastRotation = rotation;
                }
                break;
            case DRAG:
                if (currentSticker != null) {
                    tempMatrix.set(savedMatrix);
                    // The cast truncates, so a distance of 20.9 becomes 20 and does not yet count
                    // as more than 20.
                    if ((int) calculateDistance(downX, downY, event.getX(), event.getY()) > MIN_DELETE_DISTANCE) {
                        dragging = true;
                    }
                    // The translation is measured from the down point and applied to the saved
                    // matrix, so small per-move errors do not add up. The eraser path below is
                    // moved in place, so it takes only the shift of the sticker center during
                    // this move, including any pull back by constrainToBounds.
                    PointF beforeCenter = currentSticker.getMappedCenterPoint();
                    float beforeX = beforeCenter.x;
                    float beforeY = beforeCenter.y;
                    tempMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    currentSticker.setBaseMatrix(tempMatrix);

                    if (constrained) {
                        constrainToBounds();
                    }
                    PointF afterCenter = currentSticker.getMappedCenterPoint();
                    currentSticker.postTranslatePath(afterCenter.x - beforeX, afterCenter.y - beforeY);
                }

                // The delete check below runs even when no sticker is focused. Example: with
                // deleteCircleRadius 64, doDelete becomes true within 96 px of the circle's
                // center.
                lastX = event.getX();
                lastY = event.getY();
                if (calculateDistance(deleteCirclePoint.x, deleteCirclePoint.y, lastX, lastY) < deleteCircleRadius * 1.5f) {
                    doDelete = true;
                } else {
                    doDelete = false;
                }
                break;
            // An icon gesture is handled entirely by that icon's own handler.
            case ICON:
                if (currentSticker != null && currentIcon != null) {
                    currentIcon.onActionMove(this, event);
                }
                break;
            case ERASER:
                // Each segment uses the previous point as the control point and the midpoint to
                // the new point as the end, which smooths the stroke. The path is attached to the
                // sticker on its first segment only; the contains check keeps it from being added
                // twice. A tap that never moves far enough adds no path.
                if (currentSticker != null && erasing) {
                    float touchX = event.getX();
                    float touchY = event.getY();

                    float dx = Math.abs(event.getX() - lastX);
                    float dy = Math.abs(event.getY() - lastY);
                    if (dx >= MOVE_CLICK_DISTANCE || dy >= MOVE_CLICK_DISTANCE) {
                        eraserPath.getPath().quadTo(lastX, lastY, (touchX + lastX) / 2, (touchY + lastY) / 2);
                        if (!currentSticker.getEraserPaths().contains(eraserPath))
                            currentSticker.addEraserPath(eraserPath);
                        lastX = touchX;
                        lastY = touchY;
                    }
                }
                break;
        }
    }

    /**
     * Puts the sticker at the horizontal center and at (height − sticker height) / 3.5 from the
     * top, replacing any earlier transform. Example: a view 1000 high and a sticker 300 high give
     * a top offset of 200.
     */
    private void centerSticker(Sticker sticker) {
        if (sticker == null) {
            Log.e(StickerView.class.getSimpleName(), "transformSticker: the bitmapSticker is null or the bitmapSticker bitmap is null");
            return;
        }

        if (initMatrix != null) {
            initMatrix.reset();
        }

        float stickerX = (getWidth() - sticker.getWidth()) / 2;
        float stickerY = (getHeight() - sticker.getHeight()) / 3.5f;
        initMatrix.postTranslate(stickerX, stickerY);
        Log.e(StickerView.class.getSimpleName(), "transfr---sticker");
        sticker.setBaseMatrix(initMatrix);

        invalidate();
    }

    private void debugStickerData(StickerData data) {
        String logStr = "";
        for (int i = 0; i < 9; i++) {
            logStr += data.statusInfo.toString();
            if (i < 8)
                logStr += ",";
        }

    }

    /**
     * The icon's x and y hold its center for hit testing. The matrix rotates the icon about its
     * own center first and then moves that center to (x, y); in the other order the rotation would
     * also move the center.
     */
    private void positionIcon(StickerIcon icon, float x, float y, float rotation) {
        icon.setX(x);
        icon.setY(y);
        Matrix matrix = icon.getBaseMatrix();
        matrix.reset();
        matrix.postRotate(rotation, icon.getWidth() / 2, icon.getHeight() / 2);
        matrix.postTranslate(x - icon.getWidth() / 2, y - icon.getHeight() / 2);
        icon.setBaseMatrix(matrix);
    }

    private boolean isStickerAt(Sticker sticker, float x, float y) {
        if (sticker == null) {
            return false;
        }
        return sticker.contains(x, y);
    }

    private float calculateDistance(float x, float y, float x2, float y2) {
        double dx = x - x2;
        double dy = y - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns (0,0) when the event has fewer than two pointers.
     */
    private PointF midPoint(MotionEvent event) {
        PointF point = new PointF();
        if (event != null && event.getPointerCount() >= 2) {
            float x = (event.getX(0) + event.getX(1)) / 2;
            float y = (event.getY(0) + event.getY(1)) / 2;
            point = new PointF(x, y);
        }
        return point;
    }

    /**
     * Uses icon positions from the last drawStickers call. The hit radius is twice the icon
     * radius, compared squared. Example: with an icon radius of 20, a down within 40 px of the
     * icon's center hits it. The first matching icon in list order wins, and none can match while
     * inSetting.
     */
    private StickerIcon findTouchedIcon() {
        if (!inSetting) {
            for (StickerIcon icon : icons) {
                float tmpX = icon.getX() - downX;
                float tmpY = icon.getY() - downY;
                //计算当前点到中心的距离  Math.pow (a,b) a的b次幂
                double tmpD = tmpX * tmpX + tmpY * tmpY;
                double r = Math.pow(icon.getIconRadius() + icon.getIconRadius(), 2);
                if (tmpD <= r)
                    return icon;
            }
        }
        return null;
    }

    //计算旋转角度
    private float calculateRotation(MotionEvent event) {

        if (event != null && event.getPointerCount() >= 2) {
            // Angle in degrees of the line from pointer 1 to pointer 0; as in calculateAngle, only
            // differences between two readings are used.
            double radians = Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
            return (float) Math.toDegrees(radians);
        } else
            return 0;
    }

    /**
     * Searches from the end of the list, so the topmost sticker under the down point wins.
     */
    private Sticker findTouchedSticker() {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (isStickerAt(stickers.get(i), downX, downY)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private float calculateSpan(MotionEvent event) {
        if (event != null && event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);   //平方和
            return (float) Math.sqrt(x * x + y * y);
        } else
            return 0;
    }

    /**
     * Without a focused sticker this returns (0,0), and the down point's distance and angle are
     * then measured from the view's origin.
     */
    private PointF getStickerCenter() {
        if (currentSticker == null) {
            return new PointF();
        }
        return currentSticker.getMappedCenterPoint();
    }

    /**
     * The new sticker becomes focused and topmost. operationListener is called without a null
     * check, so a listener must be set before adding a sticker.
     */
    public void addSticker(Sticker sticker) {
        if (sticker == null) {
            Log.e(StickerView.class.getSimpleName(), "Sticker to be added is null!");
        } else {
            currentSticker = sticker;
            stickers.add(currentSticker);

            operationListener.onNewStickerAdded(currentSticker, null);
            invalidate();
        }
    }

    /**
     * Same as the single-argument form, but the status info is passed on to the listener.
     */
    public void addSticker(Sticker sticker, Sticker.StickerStatusInfo info) {
        if (sticker == null) {
            Log.e(StickerView.class.getSimpleName(), "Sticker to be added is null!");
        } else {
            currentSticker = sticker;
            stickers.add(currentSticker);
            operationListener.onNewStickerAdded(currentSticker, info);
            invalidate();
        }
    }

    /**
     * When the focus is locked, or when nothing is focused, nothing happens; otherwise the
     * listener is called before the focus is cleared, so it still receives the sticker.
     */
    public void cancelHandlingStickerFocus() {
        if (focusLocked) {
            return;
        }

        if (currentSticker != null) {
            operationListener.onStickerFocusCleared(currentSticker);
            currentSticker = null;
            invalidate();
        }
    }

    /**
     * Delegates to the focused sticker; the result only tells whether one was focused.
     */
    public boolean cancelOperate() {
        if (currentSticker != null) {
            currentSticker.cancelOperate();
            return true;
        }
        return false;
    }

    public void cleanTextEffect() {
        if (currentSticker != null && currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).cleaneffect();
        }
        invalidate();
    }

    /**
     * Releases every sticker but leaves them in the list, and drops both listeners.
     */
    public void destroy() {
        for (Sticker sticker : stickers) {
            sticker.release();
        }
        operationListener = null;
        dragDeleteCallback = null;
    }

    //刷新
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        //画出所有贴纸的地方
        drawStickers(canvas);
    }

    /**
     * The clip set here also applies to the delete circle, the delete icon and the border drawn
     * later in this method.
     */
    public void drawStickers(Canvas canvas) {
        // clip the canvas
        if (hasVisibleArea) {
            canvas.clipRect(visibleArea);
        }

        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                sticker.draw(canvas);
            }
        }

        if (enableTopDelete) {
            float deleteLinePointX = deleteCirclePoint.x;
            float deleteLinePointY = deleteCirclePoint.y;

            if (doDelete) {
                float circleRadius = deleteCircleRadius;
                // The radius grows in six steps as redraws happen and then stays full.
                // deleteCircleRadius is an int, so the division truncates: with 64 the steps are
                // 0, 10, 20, 30, 40, 50, then 64. Growing does not request redraws itself, so it
                // advances with the move events.
                if (circleStep < 6) {
                    circleRadius = deleteCircleRadius / 6 * circleStep;
                    circleStep++;
                }
                canvas.drawCircle(deleteLinePointX, deleteLinePointY, circleRadius, circlePaint);
            } else {
                // Shrinking mirrors the growth step by step and invalidates itself until
                // circleStep reaches 0.
                float deleteRadius = 0;
                if (circleStep > 0) {
                    deleteRadius = deleteCircleRadius / 6 * circleStep;
                    circleStep--;
                }
                if (deleteRadius > 0) {
                    canvas.drawCircle(deleteLinePointX, deleteLinePointY, deleteRadius, circlePaint);
                    invalidate();
                }
            }
        }

        // draw icons
        if (currentSticker != null && !locked) {

            // The delete icon needs a drag past the threshold. The first qualifying frame only
            // decodes the bitmap, so the icon appears from the next frame. onStickerDragging fires
            // on every frame that draws it.
            if (enableTopDelete && touchMode == TouchMode.DRAG && dragging) {
                if (deleteBitmap == null) {
                    deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
                } else {
                    RectF mDeleteRect = new RectF(
                            deleteCirclePoint.x - deleteIconRadius,
                            deleteCirclePoint.y - deleteIconRadius,
                            deleteCirclePoint.x + deleteIconRadius,
                            deleteCirclePoint.y + deleteIconRadius);
                    Rect bSrc = new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight());
                    canvas.drawBitmap(deleteBitmap, bSrc, mDeleteRect, null);
                    if (dragDeleteCallback != null) {
                        dragDeleteCallback.onStickerDragging();
                    }
                }
            }
            // The four lines join corners 1–2, 1–3, 2–4 and 4–3, so corners 1 and 4 are opposite
            // each other. The icon rotation is the direction from corner 3 to corner 4, so the
            // icons turn with the sticker.
            if (currentSticker.visible) {
                float[] point = getStickerPoints(currentSticker);
                float x1 = point[0];
                float y1 = point[1];
                float x2 = point[2];
                float y2 = point[3];
                float x3 = point[4];
                float y3 = point[5];
                float x4 = point[6];
                float y4 = point[7];

                if (!inSetting) {
                    canvas.drawLine(x1, y1, x2, y2, linePaint);
                    canvas.drawLine(x1, y1, x3, y3, linePaint);
                    canvas.drawLine(x2, y2, x4, y4, linePaint);
                    canvas.drawLine(x4, y4, x3, y3, linePaint);
                    float rotation = calculateAngle(x4, y4, x3, y3);

                    for (StickerIcon icon : icons) {
                        StickerIcon.IconPosition iconPos = icon.getPosition();
                        positionIcon(icon,
                                iconPos.calculateX(point),
                                iconPos.calculateY(point),
                                rotation);
                        icon.draw(canvas, linePaint);
                    }
                } else {
                    canvas.drawLine(x1, y1, x2, y2, dashedPaint);
                    canvas.drawLine(x1, y1, x3, y3, dashedPaint);
                    canvas.drawLine(x2, y2, x4, y4, dashedPaint);
                    canvas.drawLine(x4, y4, x3, y3, dashedPaint);
                }
            }
        }
    }

    /**
     * preScale applies the mirror in the sticker's own coordinates, before its existing transform,
     * so a rotated sticker is mirrored along its own axis. The flag, the matrix and the eraser
     * paths are all flipped, keeping them in step.
     */
    public void flip(Sticker sticker, FlipDirection direction) {
        if (sticker != null) {
            Matrix currentStickerMatrix = sticker.getBaseMatrix();
            switch (direction) {
                case Horizontal:
                    // after flip, the bound area's center point keeps fixed
                    sticker.setFlippedHorizontally(!sticker.flippedHorizontally);
                    currentStickerMatrix.preScale(-1, 1, sticker.getCenterPoint().x, sticker.getCenterPoint().y);
                    break;
                case Vertical:
                    // after flip, the bound area's center point keeps fixed
                    sticker.setFlippedVertically(!sticker.flippedVertically);
                    currentStickerMatrix.preScale(1, -1, sticker.getCenterPoint().x, sticker.getCenterPoint().y);
                    break;
            }

            sticker.setBaseMatrix(currentStickerMatrix);
            sticker.flipEraserPath(direction);

            if (operationListener != null) {
                operationListener.onStickerFlipped(sticker);
            }
            invalidate();
        }
    }

    public void flipCurrentSticker(FlipDirection direction) {
        flip(currentSticker, direction);
    }

    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public List<StickerIcon> getIcons() {
        return icons;
    }

    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }

    /**
     * Returns the last list entry, which is the topmost sticker, so a touch or addSticker makes a
     * sticker the "newest". Throws on an empty list.
     */
    public Sticker getNewestSticker() {
        return stickers.get(stickers.size() - 1);
    }

    public StickerView.OnStickerOperationListener getOnStickerOperationListener() {
        return operationListener;
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /**
     * Returns eight zeros for a null sticker, so callers can always read the eight coordinates.
     */
    public float[] getStickerPoints(Sticker sticker) {
        if (sticker == null) {
            return new float[8];
        }
        return sticker.getMappedBoundPoints();
    }

    /**
     * Returns the live list; changing it changes what is drawn and hit-tested.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    public void hideDelete() {
        doDelete = false;
    }

    public boolean isDoDelete() {
        return doDelete;
    }

    public boolean isInSetting() {
        return inSetting;
    }

    /**
     * True only for a focused TextSticker whose isshapered() reports true.
     */
    public boolean isShaper() {
        Boolean isshapers = false;
        if (currentSticker != null && currentSticker instanceof TextSticker) {
            isshapers = ((TextSticker) currentSticker).isshapered();
        }
        return isshapers;
    }

    public void lockFocus(boolean b) {
        this.focusLocked = b;
    }

    //是否拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();

                return findTouchedIcon() != null || findTouchedSticker() != null;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Stores the bounds in parent coordinates, as passed to onLayout.
        if (changed) {
            viewRect.left = left;
            viewRect.top = top;
            viewRect.right = right;
            viewRect.bottom = bottom;
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recomputes the delete geometry on every measure: a 32dp circle radius, a 13dp icon
        // half-size, and a center 36dp down at the measured horizontal middle.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        deleteCircleRadius = StickerUtils.dpToPx(getContext(), 32);
        deleteCirclePoint.x = getMeasuredWidth() / 2;
        deleteCirclePoint.y = StickerUtils.dpToPx(getContext(), 36);
        deleteIconRadius = StickerUtils.dpToPx(getContext(), 13);
    }

    public void onOtherSettingClick() {
        if (operationListener != null) {
            operationListener.onOtherSettingClick(getCurrentSticker());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recenters every sticker through centerSticker, which discards each sticker's current
        // transform.
        super.onSizeChanged(w, h, oldw, oldh);
        // when layout changes, adjust the sticker's position
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                centerSticker(sticker);
                Log.e(StickerView.class.getSimpleName(), "transformSticker");
            }
        }
    }

    //触摸事件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // if locked don't do anything
        if (locked)
            return super.onTouchEvent(event);

        // Actions are masked so pointer-down and pointer-up events of the second finger reach
        // their own cases.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                if (dragDeleteCallback != null) {
                    dragDeleteCallback.onStickerDragFree();
                }
                dragging = false;

                downX = event.getX();
                downY = event.getY();

                lastX = downX;
                lastY = downY;

                // The mode is chosen here before the icon test; an icon hit below replaces it with
                // ICON.
                if (!inSetting)
                    touchMode = TouchMode.DRAG;
                else {
                    touchMode = TouchMode.ERASER;
                    // Each stroke gets a new path that starts at the down point and takes the
                    // current blur flag and the eraser size shared by all stickers.
                    eraserPath = new EraserPath();
                    eraserPath.getPath().moveTo(lastX, lastY);
                    eraserPath.setBlur(blur);
                    eraserPath.setEraserSize(Sticker.eraserSize);
                }

                // Measured from the sticker focused before this touch. Icons belong to that
                // sticker, so an icon-driven zoom (zoomAndRotateSticker) uses its center.
                pivot = getStickerCenter();
                startDistance = calculateDistance(pivot.x, pivot.y, downX, downY);
                startRotation = calculateAngle(pivot.x, pivot.y, downX, downY);

                lastDistance = startDistance;
                lastRotation = startRotation;

                currentIcon = findTouchedIcon();
                if (currentIcon != null) {
                    touchMode = TouchMode.ICON;
                    currentIcon.onActionDown(this, event);
                } else {
                    Sticker targetSticker = findTouchedSticker();
                    // In setting mode a down on empty space keeps the current focus; otherwise it
                    // clears the focus, and the listener hears about the change to null.
                    if (inSetting) {
                        if (targetSticker != null) {
                            if (operationListener != null && targetSticker != currentSticker) {
                                operationListener.onFocusChangeListener(currentSticker, targetSticker);
                            }
                            currentSticker = targetSticker;
                        }
                    } else {
                        if (operationListener != null && targetSticker != currentSticker) {
                            operationListener.onFocusChangeListener(currentSticker, targetSticker);
                        }
                        currentSticker = targetSticker;
                    }

                    // Moving the sticker to the end draws it on top and makes later hit tests find
                    // it first.
                    if (currentSticker != null) {
                        stickers.remove(currentSticker);
                        stickers.add(currentSticker);
                    }
                }

                if (currentSticker != null) {
                    savedMatrix.set(currentSticker.getBaseMatrix());
                    invalidate();
                } else {
                    invalidate();
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                // A click is an up within 4 px of the down on both axes in DRAG mode. A double tap
                // is a click whose up comes less than minClickDelayTime after the previous up.
                // Example: ups at 1000 and 1150 ms with the 200 ms default give a double tap;
                // onStickerClicked fires for both taps.
                long stickerTapEndTime = SystemClock.uptimeMillis();

                if (touchMode == TouchMode.ICON && currentIcon != null && currentSticker != null) {
                    currentIcon.onActionUp(this, event);
                }

                if (touchMode == TouchMode.DRAG
                        && Math.abs(event.getX() - downX) < MOVE_CLICK_DISTANCE
                        && Math.abs(event.getY() - downY) < MOVE_CLICK_DISTANCE
                        && currentSticker != null) {
                    touchMode = TouchMode.CLICK;
                    if (operationListener != null) {
                        operationListener.onStickerClicked(currentSticker);
                    }
                    if (stickerTapEndTime - lastClickTime < minClickDelayTime) {
                        if (operationListener != null) {
                            operationListener.onStickerDoubleTapped(currentSticker);
                        }
                    }
                }

                // A click has already switched the mode to CLICK, so only real drags report a
                // finished drag.
                if (touchMode == TouchMode.DRAG && currentSticker != null) {
                    if (operationListener != null) {
                        operationListener.onStickerDragFinished(currentSticker);
                    }
                }

                if (touchMode == TouchMode.ERASER && currentSticker != null && erasing) {
                    if (operationListener != null) {
                        operationListener.onEraserEnd(currentSticker);
                    }
                }

                if (dragDeleteCallback != null) {
                    dragDeleteCallback.onStickerDragFree();
                }
                dragging = false;

                touchMode = TouchMode.NONE;
                lastClickTime = stickerTapEndTime;
                // redraw
                invalidate();
                break;
            // Writes the pending zoom to the sticker. relativeScale is its scaled width over the
            // view width. Example: width 200, scale 1.5 and a view 600 wide give 0.5. The mode
            // becomes NONE, so the remaining finger does not start dragging.
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == TouchMode.ZOOM_WITH_TWO_FINGER && currentSticker != null) {
                    currentSticker.scale = zoomScale;
                    currentSticker.simpleRotationAngle = zoomAngle;
                    currentSticker.relativeScale = currentSticker.getWidth() * zoomScale / getWidth();
                    if (operationListener != null) {
                        operationListener.onStickerZoomFinished(currentSticker);
                    }
                    touchMode = TouchMode.NONE;
                    zoomScale = 0;
                    zoomAngle = 0;
                } else {
                    touchMode = TouchMode.NONE;
                    return false;
                }
                break;
            // A zoom starts only when the second pointer lands on the focused sticker and no icon
            // sits at the first down point. The span, angle and pivot are taken from these two
            // pointers.
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = calculateSpan(event);
                startRotation = calculateRotation(event);
                lastDistance = startDistance;//上次操作的距离
                lastRotation = startRotation;

                pivot = midPoint(event);

                if (currentSticker != null && isStickerAt(currentSticker, event.getX(1), event.getY(1)) && findTouchedIcon() == null) {
                    savedMatrix.set(currentSticker.getBaseMatrix());
                    touchMode = TouchMode.ZOOM_WITH_TWO_FINGER;
                } else
                    return false;
                break;
            case MotionEvent.ACTION_MOVE:
                handleMove(event);
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Only acts in setting mode, and redraws only when the sticker reports that something changed.
     */
    public void recoverEraser() {
        if (currentSticker != null && inSetting) {
            if (currentSticker.recoverEraser())
                invalidate();
        }
    }

    /**
     * The listener is told before the focus is cleared. Removing a sticker does not release it.
     */
    public boolean remove(Sticker sticker) {
        if (stickers.contains(sticker)) {
            stickers.remove(sticker);
            if (operationListener != null) {
                operationListener.onStickerDeleted(sticker);
            }
            if (currentSticker == sticker) {
                currentSticker = null;
            }
            invalidate();
            return true;
        } else {
            Log.d(StickerView.class.getSimpleName(), "remove: the sticker is not in this StickerView");
            return false;
        }
    }

    /**
     * The focused sticker is skipped in the loop and released after the clear, so it is released
     * once even if it is in the list.
     */
    public void removeAllStickers() {
        for (Sticker sticker : stickers) {
            if (sticker != currentSticker) {
                sticker.release();
            }
        }
        stickers.clear();
        if (currentSticker != null) {
            currentSticker.release();
            currentSticker = null;
        }
        invalidate();
    }

    public boolean removeCurrentSticker() {
        return remove(currentSticker);
    }

    /**
     * The rotation is applied to the focused sticker through its own method; the argument order is
     * swapped on the way.
     */
    public void rotateCurrentSticker(float angle, boolean isMirror) {
        Sticker sticker = getCurrentSticker();
        if (sticker != null) {

            currentSticker.applyDeltaToRotateAngle(isMirror, angle);
            invalidate();
        }
    }

    /**
     * Saves the stickers in z-order. Drawable stickers carry their bean; all other stickers carry
     * 0.
     */
    public List<StickerData> saveAllStickersData() {
        List<StickerData> stickersData = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                StickerData data;
                if (sticker instanceof DrawableSticker) {
                    data = new StickerData(sticker.saveStickerInfos(), ((DrawableSticker) sticker).getmBean());
                } else {
                    data = new StickerData(sticker.saveStickerInfos(), 0);
                }
                stickersData.add(data);
                debugStickerData(data);
            }
        }
        return stickersData;
    }

    /**
     * Delegates to the focused sticker; the result only tells whether one was focused.
     */
    public boolean saveOperate() {
        if (currentSticker != null) {
            currentSticker.saveOperate();
            return true;
        }
        return false;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    /**
     * Only affects dragging: handleMove calls constrainToBounds when this is set.
     */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
        postInvalidate();
    }

    /**
     * Puts the sticker at index 0, so it is drawn beneath the others and found last by hit tests,
     * unlike a touch, which moves it to the end.
     */
    public void setCurrentSticker(Sticker sticker) {
        if (sticker == null || !stickers.contains(sticker)) {
            return;
        }

        stickers.remove(sticker);
        stickers.add(0, sticker);

        currentSticker = sticker;
        invalidate();
    }

    public void setEnableStickerBorder(boolean enableStickerBorder) {
        this.enableStickerBorder = enableStickerBorder;
    }

    public void setEnableTopDelete(boolean enableTopDelete) {
        this.enableTopDelete = enableTopDelete;
    }

    public void setEraser(boolean isEraser) {
        this.erasing = isEraser;
    }

    /**
     * Copies the given icons into this view's own list, so later changes to the caller's list have
     * no effect here.
     */
    public void setIcons(List<StickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /**
     * Redraws only on a real change, since the border style and icons depend on this flag.
     */
    public void setInSetting(boolean inSetting) {
        if (inSetting != this.inSetting) {
            this.inSetting = inSetting;
            invalidate();
        }
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setMinClickDelayTime(int minClickDelayTime) {
        this.minClickDelayTime = minClickDelayTime;
    }

    public void setOnStickerDragDeleteCallback(OnStickerDragDeleteCallback callback) {
        this.dragDeleteCallback = callback;
    }

    public void setOnStickerOperationListener(StickerView.OnStickerOperationListener onStickerOperationListener) {
        this.operationListener = onStickerOperationListener;
    }

    /**
     * Clears the shader before applying the bitmap effect, so the two are not active together.
     */
    public void setTextEffect(Bitmap bitmap) {
        if (currentSticker != null && currentSticker instanceof TextSticker) {
            ((TextSticker) currentSticker).cleanShader();
            ((TextSticker) currentSticker).seteffect(bitmap);
        }

        invalidate();
    }

    /**
     * Mode 0 replaces the effect with the shader, and mode 1 removes the shader. Any other value
     * only redraws.
     */
    public void setTextShader(int shaderMode) {
        if (currentSticker == null || !(currentSticker instanceof TextSticker)) {
            return;
        }

        if (shaderMode == 0) {
            ((TextSticker) currentSticker).cleaneffect();
            ((TextSticker) currentSticker).setShader();
        } else if (shaderMode == 1) {
            ((TextSticker) currentSticker).cleanShader();
        }

        invalidate();
    }

    /**
     * Copies the rect and does not redraw; the clip takes effect on the next draw.
     */
    public void setVisibleArea(Rect rect) {
        visibleArea.set(rect);
        hasVisibleArea = true;
    }

    public void undoEraser() {
        if (currentSticker != null && inSetting) {
            if (currentSticker.undoEraser())
                invalidate();
        }
    }

    /**
     * Id 0 sets the text color, and id 1 sets the shader color and turns the shader on. Any effect
     * is cleared first, whatever the id.
     */
    public void updateTextColor(int id, int color) {
        if (currentSticker == null || !(currentSticker instanceof TextSticker)) {
            return;
        }

        Log.d("Doe", "------id----" + id);
        Log.d("Doe", "------color----" + color);
        ((TextSticker) currentSticker).cleaneffect();

        if (id == 0) {
            ((TextSticker) currentSticker).setTextColor(color);
        } else if (id == 1) {
            ((TextSticker) currentSticker).setShaderColor(color);
            ((TextSticker) currentSticker).setShader();
        }

        invalidate();
    }

    /**
     * The typeface is set first so that the size update and the resize measure text with the new
     * face.
     */
    public void updateTextStyle(Typeface typeface, String str) {
        if (currentSticker == null || !(currentSticker instanceof TextSticker)) {
            return;
        }

        ((TextSticker) currentSticker).setTypeface(typeface);
        ((TextSticker) currentSticker).updateTextSize(str);
        ((TextSticker) currentSticker).resizeText();
        invalidate();
    }

    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        zoomAndRotateSticker(currentSticker, event);
    }

    /**
     * Single-pointer zoom for icon gestures, measured from the pivot and start values set on
     * ACTION_DOWN. Example: a down 100 px from the center dragged to 150 px scales by 1.5, and the
     * change in angle rotates the sticker by the same amount. Drawable stickers get the same 32dp
     * floor as in two-finger zoom.
     */
    public void zoomAndRotateSticker(Sticker sticker, MotionEvent event) {
        if (sticker != null) {
            float newDistance = calculateDistance(pivot.x, pivot.y, event.getX(), event.getY());
            float newRotation = calculateAngle(pivot.x, pivot.y, event.getX(), event.getY());
            if (sticker instanceof DrawableSticker) {
                int sizeH = StickerUtils.dpToPx(getContext(), 32);
                if (newDistance < sizeH) {
                    newDistance = sizeH;
                }
            }
            tempMatrix.set(savedMatrix);
            tempMatrix.postScale(newDistance / startDistance, newDistance / startDistance, pivot.x, pivot.y);
            tempMatrix.postRotate(newRotation - startRotation, pivot.x, pivot.y);
            currentSticker.setBaseMatrix(tempMatrix);
            currentSticker.postRotatePath(newRotation - lastRotation, pivot.x, pivot.y);
            currentSticker.postScalePath(newDistance / lastDistance, newDistance / lastDistance, pivot.x, pivot.y);
            lastDistance = newDistance;
            lastRotation = newRotation;
        }
    }

    public enum FlipDirection {
        Horizontal, Vertical
    }

    /**
     * CLICK is set only briefly inside ACTION_UP, and every up ends in NONE.
     */
    private enum TouchMode {
        NONE, DRAG, ZOOM_WITH_TWO_FINGER, ICON, CLICK, ERASER
    }

    /**
     * onStickerDragFree is called on every down and up. onStickerDragging is called on each frame
     * that draws the delete icon.
     */
    public interface OnStickerDragDeleteCallback {
        void onStickerDragFree();

        void onStickerDragging();
    }

    /**
     * Only onNewStickerAdded and onStickerFocusCleared are called without a null check on the
     * listener.
     */
    public interface OnStickerOperationListener {
        void onEraserEnd(Sticker currentSticker);

        void onFocusChangeListener(Sticker currentSticker, Sticker targetSticker);

        void onNewStickerAdded(Sticker sticker, Sticker.StickerStatusInfo stickerStatusInfo);

        void onOtherSettingClick(Sticker currentSticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerFocusCleared(Sticker currentSticker);

        void onStickerZoomFinished(Sticker sticker);
    }


}
