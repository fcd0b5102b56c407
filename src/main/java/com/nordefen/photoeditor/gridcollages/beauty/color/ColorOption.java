/*
 * Contract for a pickable color: a preview image path plus a float color array.
 */
package com.nordefen.photoeditor.gridcollages.beauty.color;

public interface ColorOption {
    String getExampleFilePath();
    float[] getColor();
}
