package com.fentedex.liongrids.core.model;

import android.graphics.Path;

import com.fentedex.liongrids.shape.GridShape;

import java.util.List;

/**
 * A grid template fitted to a width x height collage: its cells in order, and the outline of them
 * all as one path.
 */
public class GridPathInfo {
    private final float width;
    private final float height;
    private final List<GridShape> shapes;
    private final Path path = new Path();

    public GridPathInfo(float width, float height, List<GridShape> shapes) {
        this.width = width;
        this.height = height;
        this.shapes = shapes;
        for (GridShape shape : shapes) {
            path.addPath(shape.originalPath);
        }
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Path getPath() {
        return path;
    }

    public List<GridShape> getShapes() {
        return shapes;
    }
}
