package com.fentedex.liongrids.shape;

import android.graphics.Path;

/**
 * One cell of a grid template. originalPath is the cell fitted to the whole collage; path is the
 * cell as shown, after padding and border, and left, top, right, bottom and size are its bounds.
 */
public class GridShape {
    public Path originalPath;
    public Path path;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public final Size size = new Size();

    public GridShape(Path originalPath) {
        this.originalPath = originalPath;
        this.path = new Path(originalPath);
    }

    public static class Size {
        public float width;
        public float height;
    }
}
