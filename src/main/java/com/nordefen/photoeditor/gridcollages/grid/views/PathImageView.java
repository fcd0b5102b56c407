/*
 * Paints the photo through a BitmapShader whose local matrix is the cover-fit matrix, filled along
 * localPath, so photo shows only inside the cell's shape. The shape's path, left and top must be
 * current before refreshPath copies the path into view coordinates; until then localPath is empty
 * and nothing is drawn. The veil and the frame are drawn after the photo, in that order, and their
 * flags do not redraw by themselves.
 */
package com.nordefen.photoeditor.gridcollages.grid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fentedex.liongrids.shape.GridShape;

/**
 * A collage cell: its photo fills the cell's shape (scaled to cover it, centered, cropped), with
 * the corners rounded by the corner radius, a frame while selected and a dark veil while a long
 * press drags from or over it. The shape's path and bounds come from JigsawSvgRootView.
 */
public class PathImageView extends View implements CollageItemView {
    private final GridShape shape;
    /**
     * The shape's path moved to this view's own coordinates.
     */
    private final Path localPath = new Path();
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private boolean clickEffect;
    private boolean longClickEffect;

    public PathImageView(Context context, GridShape shape) {
        super(context);
        this.shape = shape;
        effectPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void refreshView() {
        invalidate();
    }

    @Override
    public void refreshPath() {
        // Shifts the path by the corner of its bounds. A shape whose bounds start at 540, 0 is
        // then drawn from this view's origin; left and top come from the shape, as
        // GridImageSaver.transformRectF sets them from its path.
        shape.path.offset(-shape.left, -shape.top, localPath);
        requestLayout();
        invalidate();
    }

    /**
     * Fits the photo anew: scaled to cover the cell and centered.
     */
    @Override
    public void resetView() {
        matrix.reset();
        Bitmap bitmap = getBitmap();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            // The larger factor makes the photo cover the cell. A 1000 by 1000 photo in a 500 by
            // 400 cell scales by 0.5 to 500 by 500 and moves up by 50, which crops 50 px at the
            // top and at the bottom.
            float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        }
        invalidate();
    }

    @Override
    public void setClickEffect(boolean show) {
        // No redraw happens here; the effect shows on the next refreshView or invalidate.
        clickEffect = show;
    }

    @Override
    public void setLongClickEffect(boolean show) {
        longClickEffect = show;
    }

    @Override
    public void setViewDrawable(Drawable drawable) {
        this.drawable = drawable;
        invalidate();
    }

    @Override
    public Drawable getViewDrawable() {
        return drawable;
    }

    @Override
    public boolean isShowLongClickEffect() {
        return longClickEffect;
    }

    @Override
    public Matrix getCurrentMatrix(Matrix matrix) {
        // Copies into the caller's matrix, so changing the result leaves the cell's fit as it is.
        matrix.set(this.matrix);
        return matrix;
    }

    @Override
    public void setViewBitmap(Bitmap bitmap) {
        // Only a BitmapDrawable is drawn, because getBitmap returns null for other drawables. The
        // matrix is not refitted here, only on the next resetView or size change.
        setViewDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    @Override
    public void setCornerRadius(int radius) {
        // Both paints share the effect, so the veil and the frame follow the same rounded outline
        // as the photo; a radius of 0 or less removes the rounding.
        CornerPathEffect effect = radius > 0 ? new CornerPathEffect(radius) : null;
        paint.setPathEffect(effect);
        effectPaint.setPathEffect(effect);
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public int getViewHeight() {
        return getHeight();
    }

    private Bitmap getBitmap() {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // resetView needs the final size, so fitting runs here once layout supplies it.
        resetView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            // A new shader on each draw picks up the current bitmap and matrix.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            canvas.drawPath(localPath, paint);
        }
        if (longClickEffect) {
            effectPaint.setStyle(Paint.Style.FILL);
            effectPaint.setColor(0x66000000);
            canvas.drawPath(localPath, effectPaint);
        }
        if (clickEffect) {
            effectPaint.setStyle(Paint.Style.STROKE);
            effectPaint.setColor(0xFFFF4081);
            canvas.drawPath(localPath, effectPaint);
        }
    }
}
