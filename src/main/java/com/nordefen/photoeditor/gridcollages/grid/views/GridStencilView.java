/*
 * Draws the outline of a collage layout, taken from the GridPathInfo given to setPathInfo. The
 * outline is scaled uniformly to fit the view with a small margin, centered, filled in translucent
 * white and edged in solid white. setPathInfo must be called before the view first draws.
 */
package com.nordefen.photoeditor.gridcollages.grid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.nordefen.photoeditor.gridcollages.R;
import com.fentedex.liongrids.core.model.GridPathInfo;

public class GridStencilView extends View {
    private GridPathInfo pathInfo;

    public GridStencilView(Context context) {
        super(context);
    }

    public GridStencilView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridStencilView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GridPathInfo getPathInfo() {
        return pathInfo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Leaves a 5 px margin on every side; for example, a 210x60 view gives a 200x50 box to fit
        // into.
        final int padding = 5;
        final int max_width = getMeasuredWidth() - padding * 2;
        final int max_height = getMeasuredHeight() - padding * 2;

        // Uniform scale so the stencil fits inside the view
        float sx = max_width / pathInfo.getWidth();
        float sy = max_height / pathInfo.getHeight();
        // Keeps the smaller factor so the whole path fits along both axes: a 50x25 path in the
        // 200x50 box gives sx 4 and sy 2, both become 2, and the path draws at 100x50.
        if (sx < sy) {
            sy = sx;
        }else {
            sx = sy;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy);

        Path path = new Path();
        pathInfo.getPath().transform(matrix, path);

        canvas.save();
        // Centers the scaled path in the full view; with the numbers above the offset is
        // ((210-100)/2, (60-50)/2) = (55, 5).
        canvas.translate((getWidth() - pathInfo.getWidth() * sx)/2, (getHeight() -  pathInfo.getHeight() * sy)/2);

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStrokeWidth(5);
        // The first pass fills the shape in white_50, and its 5 px stroke widens the fill slightly
        // past the path.
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setColor(getResources().getColor(R.color.white_50));
        canvas.drawPath(path, p);

        // The second pass outlines the same path in opaque white over the translucent fill.
        p.setStyle(Paint.Style.STROKE);
        p.setColor(0xFFFFFFFF);
        canvas.drawPath(path, p);
        canvas.restore();
    }

    public void setPathInfo(GridPathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }
}
