/*
 * Lays out one child view per shape of a GridPathInfo, clips each child to its shape's path when
 * drawing, and handles tap selection plus long-press drag-to-swap between cells. Child i, shape i
 * and photoInfos entry i describe the same cell. pathInfo, photoInfos and the view size must be
 * set before measure and layout. ACTION_DOWN records where the touched cell sits on screen, so it
 * has to precede enterLongClickStatus, which floats a translucent copy of the cell. After that,
 * moves drag the copy and highlight the hovered cell, and ACTION_UP swaps the two cells through
 * quitLongClickStatus.
 */
package com.nordefen.photoeditor.gridcollages.grid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nordefen.photoeditor.gridcollages.grid.utils.GridImageSaver;
import com.nordefen.photoeditor.gridcollages.main.bean.PhotoInfo;
import com.fentedex.liongrids.shape.GridShape;
import com.fentedex.liongrids.core.model.GridPathInfo;

import java.util.ArrayList;

public class JigsawSvgRootView extends ViewGroup {
    private BitmapShader bitmapShader;
    private int padding = 0;
    private float borderWidth = 0;

    private int cornerRadius = 0;

    private GridPathInfo pathInfo;
    private ArrayList<PhotoInfo> photoInfos;

    /**
     * Index of the tapped (selected) cell, or -1 when none is selected.
     */
    private int currentShape = -1;

    private int viewWidth;
    private int viewHeight;

    private boolean longClickStatus = false;
    /**
     * pressedIndex is the cell whose image is being dragged and focusedIndex the cell under the
     * finger; both are -1 outside a drag.
     */
    private int pressedIndex = -1;
    private int lastX;
    private int lastY;
    /**
     * Screen position of the touched cell's top-left corner, set on ACTION_DOWN and used to place
     * the floating copy.
     */
    private int windowX;
    private int windowY;
    /**
     * Finger position relative to the touched child's top-left, so the floating copy keeps the
     * same grip while it moves.
     */
    private int touchOffsetX;
    private int touchOffsetY;
    private WindowManager windowManager;
    private Bitmap dragBitmap;
    private ImageView dragImageView;
    private int focusedIndex = -1;
    private WindowManager.LayoutParams dragLayoutParams;

    public JigsawSvgRootView(Context context) {
        super(context);

        // Used to add, move and remove the floating drag copy as a separate window.
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    // Shows a half-transparent floating copy of the dragged cell
    private void showDragView(Bitmap bm, final int x, final int y) {
        // TOP|LEFT gravity makes x and y plain screen offsets, and NOT_TOUCHABLE lets touches pass
        // through the copy to this view group.
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.x = x;
        dragLayoutParams.y = y;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragLayoutParams.windowAnimations = 0;
        dragLayoutParams.alpha = 0.5f;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;

        // A stopped drag nulls dragImageView, so each drag normally builds a fresh ImageView here.
        if (dragImageView == null) {
            dragImageView = new ImageView(getContext());
        }
        dragImageView.setImageBitmap(bm);
        windowManager.addView(dragImageView, dragLayoutParams);
    }


    public void beautyBitmap(Uri uri, Bitmap bitmap) {
        // Replaces the selected cell's image and stored path, then resets its view; it does
        // nothing when no cell is selected.
        if (currentShape != -1){
            photoInfos.get(currentShape).photoPath = uri.getPath();
            ((CollageItemView)getChildAt(currentShape)).setViewBitmap(bitmap);
            ((CollageItemView)getChildAt(currentShape)).resetView();
        }
    }

    public void cancelFocusedChildSelectBox(){
        // Only removes the selected cell's highlight; currentShape keeps its value.
        if (currentShape != -1) {
            View view = getChildAt(currentShape);
            CollageItemView pathImageView = (CollageItemView) view;
            pathImageView.setClickEffect(false);
            pathImageView.refreshView();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Find the cell under the finger and remember the drag offsets
            for (int i = 0; i < pathInfo.getShapes().size(); i++) {
                GridShape shape = (GridShape) pathInfo.getShapes().get(i);

                RectF rect = new RectF();
                shape.path.computeBounds(rect, true);

                Region region = new Region();
                region.setPath(shape.path, new Region((int)rect.left,
                        (int)rect.top, (int)rect.right, (int)rect.bottom));
                if (region.contains((int)event.getX(), (int)event.getY())){
                    // Example: a touch at (30,40) on a child whose left/top is (10,20), with raw
                    // (130,240), gives offset (20,20) and window position (110,220).
                    touchOffsetX = (int)event.getX() - getChildAt(i).getLeft();
                    touchOffsetY = (int)event.getY() - getChildAt(i).getTop();

                    windowX = (int)event.getRawX() - touchOffsetX;
                    windowY = (int)event.getRawY() - touchOffsetY;
                    lastX = windowX;
                    lastY = windowY;

                    break;
                }
            }
        }else if(MotionEvent.ACTION_UP == event.getAction()){
            // quitLongClickStatus does nothing unless a long press is active, so an ordinary tap
            // ends here harmlessly.
            quitLongClickStatus();
        }else if(MotionEvent.ACTION_CANCEL == event.getAction() && longClickStatus){
            // An aborted drag swaps nothing: with the hovered cell taken as the pressed one,
            // quitLongClickStatus only clears its highlight and removes the floating copy.
            pressedIndex = focusedIndex;
            quitLongClickStatus();
        }else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            if (longClickStatus) {
                // Moves the floating copy so it keeps the same offset from the finger that was
                // recorded on ACTION_DOWN.
                int x = (int) event.getRawX() - touchOffsetX;
                int y = (int) event.getRawY() - touchOffsetY;
                onDrag(x, y);

                lastX = x;
                lastY = y;

                // Highlight the cell currently under the dragged image
                for (int i = 0; i < pathInfo.getShapes().size(); i++) {
                    GridShape shape = (GridShape) pathInfo.getShapes().get(i);

                    RectF rect = new RectF();
                    shape.path.computeBounds(rect, true);

                    Region region = new Region();
                    region.setPath(shape.path, new Region((int) rect.left,
                            (int) rect.top, (int) rect.right, (int) rect.bottom));
                    // Hovering is tested in this view's coordinates, not screen coordinates,
                    // because shape paths are in view space.
                    if (region.contains((int) event.getX(), (int) event.getY())) {
                        // Staying over the same cell only re-applies the highlight if it was lost;
                        // moving to a new cell clears the old one first.
                        if (focusedIndex == i) {
                            if (!((CollageItemView)getChildAt(i)).isShowLongClickEffect()) {
                                ((CollageItemView)getChildAt(i)).setLongClickEffect(true);
                                ((CollageItemView)getChildAt(i)).refreshView();

                                focusedIndex = i;
                            }
                        } else {
                            if (focusedIndex != -1) {
                                ((CollageItemView)getChildAt(focusedIndex)).setLongClickEffect(false);
                                ((CollageItemView)getChildAt(focusedIndex)).refreshView();
                            }

                            ((CollageItemView)getChildAt(i)).setLongClickEffect(true);
                            ((CollageItemView)getChildAt(i)).refreshView();

                            focusedIndex = i;
                        }
                    }
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        // Each child is clipped to the shape at its tag index
        int i = (int) child.getTag();
        Path path = ((GridShape) pathInfo.getShapes().get(i)).path;
        // From target API 28 a clip may only narrow (REPLACE throws), so each child's clip is set
        // inside a save and dropped after it.
        canvas.save();
        canvas.clipPath(path);

        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }

    public void enterClickStatus(int index) {
        // Acts as a toggle: with currentShape 2, tapping 2 clears the selection to -1, while
        // tapping 0 unhighlights 2, highlights 0 and sets currentShape to 0.
        if (currentShape == index) {
            ((CollageItemView)getChildAt(index)).setClickEffect(false);
            ((CollageItemView)getChildAt(index)).refreshView();

            currentShape = -1;
        }else {
            if (currentShape != -1) {
                ((CollageItemView)getChildAt(currentShape)).setClickEffect(false);
                ((CollageItemView)getChildAt(currentShape)).refreshView();
            }

            ((CollageItemView)getChildAt(index)).setClickEffect(true);
            ((CollageItemView)getChildAt(index)).refreshView();

            currentShape = index;
        }
    }

    public void enterLongClickStatus(int i) {
        // pressedIndex and focusedIndex start equal, so a release without moving swaps nothing.
        pressedIndex = i;
        focusedIndex = i;
        longClickStatus = true;

        CollageItemView pathImageView = ((CollageItemView)getChildAt(i));
        pathImageView.setLongClickEffect(true);
        pathImageView.refreshView();

        try {
            Drawable bd = pathImageView.getViewDrawable();
            Bitmap bitmap = ((BitmapDrawable)bd).getBitmap();

            Matrix m = new Matrix();
            float[] mv = new float[9];
            pathImageView.getCurrentMatrix(m).getValues(mv);

            // createBitmap applies the cell's matrix but drops its translation, so that
            // translation (mv[2], mv[5]) is re-applied when drawing into a bitmap of the cell's
            // size.
            Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);

            dragBitmap = Bitmap.createBitmap(pathImageView.getViewWidth(),
                    pathImageView.getViewHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(dragBitmap);
            Paint p1 = new Paint();
            canvas.drawBitmap(newbmp, mv[2], mv[5], p1);

            // Uses windowX/windowY from the last ACTION_DOWN, so the copy appears exactly over the
            // pressed cell.
            showDragView(dragBitmap,
                    windowX,
                    windowY);
        } catch (Exception e) {
            // Any failure here, such as a drawable that is not a BitmapDrawable, leaves long-press
            // mode on but shows no floating copy.
            e.printStackTrace();
        }
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getCurrentShape() {
        return currentShape;
    }

    public PhotoInfo getCurrentUri() {
        // Returns the selected cell's PhotoInfo, or null when nothing is selected.
        if (currentShape != -1) {
            return photoInfos.get(currentShape);
        }

        return null;
    }

    public int getPadding() {
        return padding;
    }

    public GridPathInfo getPathInfo() {
        return pathInfo;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public boolean isLongClickStatus() {
        return longClickStatus;
    }

    public void onDrag(int x, int y) {
        // Moves the floating window to the given screen position; it does nothing when no copy is
        // shown.
        if (dragImageView != null) {
            dragLayoutParams.y = y;
            dragLayoutParams.x = x;

            windowManager.updateViewLayout(dragImageView, dragLayoutParams);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Paints the shader over the whole view before dispatchDraw draws the clipped children, so
        // it shows in the gaps between cells.
        if (bitmapShader != null) {
            Paint p = new Paint();
            p.setShader(bitmapShader);
            canvas.drawRect(0, 0, getWidth(), getHeight(), p);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a long press this group takes every event, so children stop receiving the
        // gesture; dispatchTouchEvent still sees each event first.
        if (longClickStatus) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Each child is measured exactly to its shape's size and placed at the shape's bounds,
        // which requires at least as many shapes as children.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.setTag(i);

            GridShape shape = (GridShape) pathInfo.getShapes().get(i);

            view.measure(MeasureSpec.makeMeasureSpec((int)shape.size.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec((int)shape.size.height, MeasureSpec.EXACTLY));
            view.layout((int)shape.left,
                    (int)shape.top,
                    (int)shape.right,
                    (int)shape.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Ignores the parent's constraints; the size comes only from setViewWidth/setViewHeight
        // and is 0 until they are called.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void quitLongClickStatus() {
        if (longClickStatus) {
            try {
                // Example: pressed 0 and focused 3 give cell 0 the image of cell 3 and cell 3 the
                // image of cell 0, and swap photoInfos entries 0 and 3 to match.
                if (focusedIndex != pressedIndex) {
                    // Swap the images of the pressed and the target cell
                    Drawable pd1 = ((CollageItemView)getChildAt(pressedIndex)).getViewDrawable();

                    Drawable fd1 = ((CollageItemView)getChildAt(focusedIndex)).getViewDrawable();
                    ((CollageItemView)getChildAt(pressedIndex)).setViewDrawable(fd1);

                    ((CollageItemView)getChildAt(focusedIndex)).setViewDrawable(pd1);
                    ((CollageItemView)getChildAt(focusedIndex)).setLongClickEffect(false);

                    ((CollageItemView)getChildAt(pressedIndex)).resetView();
                    ((CollageItemView)getChildAt(focusedIndex)).resetView();

                    PhotoInfo uri = photoInfos.get(focusedIndex);
                    photoInfos.set(focusedIndex, photoInfos.get(pressedIndex));
                    photoInfos.set(pressedIndex, uri);
                } else {
                    ((CollageItemView)getChildAt(focusedIndex)).setLongClickEffect(false);
                    ((CollageItemView)getChildAt(focusedIndex)).refreshView();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The drag state is cleared and the floating copy removed even when the swap throws.
            longClickStatus = false;
            pressedIndex = -1;

            stopDrag();
        }
    }

    public void refreshCurrentPath() {
        Matrix matrix = new Matrix();
        RectF rectf = new RectF();

        for (int i = 0; i < pathInfo.getShapes().size(); i++) {
            GridShape shape = (GridShape) pathInfo.getShapes().get(i);

            // Apply the outer padding
            matrix.reset();
            // Starts from originalPath each time, so repeated calls never compound; width 1000
            // with padding 10 scales by 980/1000 and shifts by 10, mapping 0..1000 to 10..990.
            matrix.setScale((pathInfo.getWidth() - padding * 2) / (1.0f * pathInfo.getWidth()),
                    (pathInfo.getHeight() - padding * 2) / (1.0f * pathInfo.getHeight()));
            matrix.postTranslate(padding, padding);
            shape.originalPath.transform(matrix, shape.path);

            matrix.reset();

            shape.path.computeBounds(rectf, true);

            // Shrink each shape around its center by the border width
            matrix.setScale((rectf.width() - borderWidth * 2) / rectf.width(),
                    (rectf.height() - borderWidth * 2) / rectf.height(),
                    rectf.centerX(),
                    rectf.centerY());
            shape.path.transform(matrix, shape.path);

            // Runs only once the shape's path is final for this pass.
            GridImageSaver.transformRectF(shape);

            ((CollageItemView)getChildAt(i)).refreshPath();
        }
    }

    public void reset() {
        currentShape = -1;

        // Clears the selection index and resets every child, whether or not it was selected.
        for (int i = 0; i < getChildCount(); i++) {
            ((CollageItemView)getChildAt(i)).resetView();
        }
    }

    public void setBitmapShader(BitmapShader bitmapShader) {
        this.bitmapShader = bitmapShader;
        // A ViewGroup skips onDraw, where the shader is drawn, until it is told otherwise.
        setWillNotDraw(false);
        invalidate();
    }

    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        // Iterates over the shapes but addresses children, so it assumes one child per shape.
        for (int i = 0; i < pathInfo.getShapes().size(); i++) {
            ((CollageItemView)getChildAt(i)).setCornerRadius(cornerRadius);
            ((CollageItemView)getChildAt(i)).refreshView();
        }
    }

    public void setCurrentShape(int position) {
        // Changes only the index; no highlight is added or removed.
        this.currentShape = position;
    }

    public void setPadding(int padding) {
        // Takes effect only on the next refreshCurrentPath call; setBorderWidth works the same
        // way.
        this.padding = padding;
    }

    public void setPathInfo(GridPathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }

    public void setPhotoInfos(ArrayList<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void stopDrag() {
        if (dragImageView != null) {
            // Removes the copy from the window and drops it, so the next drag creates a new one.
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }
}
