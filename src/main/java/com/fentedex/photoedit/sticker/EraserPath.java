/*
 * Holds one eraser stroke: a Path plus a pending Matrix that transform() folds into the path
 * before the path is returned. It also keeps the stroke width and an optional blur radius derived
 * from that width.
 */
package com.fentedex.photoedit.sticker;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

public class EraserPath {
    private final static float UNIT_SQUARE[] = new float[]{-1F, -1F, 1F, -1F, 1F, 1F, -1F, 1F};

    protected Matrix matrix;
    protected Path path;
    /**
     * Stays -1 until setEraserSize is called.
     */
    protected float eraserSize = -1;
    protected RectF bounds;
    private float offsetX = 0F;
    private float offsetY = 0F;
    private boolean blur = false;
    private float blurRadius = 0F;


    public EraserPath() {
        this.path = new Path();
        this.matrix = new Matrix();
    }

    public Matrix getBaseMatrix() {
        return matrix;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getEraserSize() {
        return eraserSize;
    }

    public Path getPath() {
        return path;
    }

    public RectF getRectF() {
        // The bounds are computed on the first call and cached, so later edits to the path,
        // including transform(), are not reflected.
        if (bounds == null) {
            bounds = new RectF();
            path.computeBounds(bounds, true);
        }
        return bounds;
    }

    public boolean isBlur() {
        return blur;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public void setEraserSize(float eraserSize) {
        this.eraserSize = eraserSize;
        // setBlur must come before setEraserSize, because the radius is derived only here from the
        // blur flag at that moment.
        if (blur) {
            this.blurRadius = Sticker.calculateBlurRadius(eraserSize);
        } else {
            this.blurRadius = 0F;
        }
    }

    public Path transform() {
        // The path is changed in place and the matrix reset, so repeated calls, such as one per
        // draw, apply a given matrix only once.
        path.transform(matrix);
        matrix.reset();
        return path;
    }
}
