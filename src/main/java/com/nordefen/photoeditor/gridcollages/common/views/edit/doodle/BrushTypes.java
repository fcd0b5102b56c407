/*
 * Defines the brush kinds that DrawingBoardView switches on, plus one shared static Paint.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.doodle;

import android.graphics.Paint;

public class BrushTypes {
    public static enum BrushType {
        PEN_NORMAL,
        PEN_WATER,
        PEN_CRAYON,
        PEN_COLOR_BIG,
        PEN_ERASER,
        PEN_STAMP
    }

    public static Paint sharedPaint = new Paint();
}
