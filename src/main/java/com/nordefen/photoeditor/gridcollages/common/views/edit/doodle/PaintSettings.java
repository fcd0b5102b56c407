/*
 * Carries a brush color and size from the doodle fragment to the painter.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.doodle;

public class PaintSettings {
    private int paintColor;

    private int paintSize;

    public int getPaintColor() {
        return paintColor;
    }

    public int getPaintSize() {
        return paintSize;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    /**
     * Any zero or negative size is raised to 1, so a very small bitmap height still gives a
     * visible stroke.
     */
    public void setPaintSize(int paintSize) {
        if (paintSize <= 0) {
            this.paintSize = 1;
        } else {
            this.paintSize = paintSize;
        }
    }
}
