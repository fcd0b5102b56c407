/*
 * Connects the doodle fragment to its DrawingBoardView: it sets the background bitmap once when
 * constructed, and then forwards each brush choice to the board.
 */
package com.nordefen.photoeditor.gridcollages.common.views.edit.doodle;

import android.content.Context;
import android.graphics.Bitmap;

public class DoodlePainter {
    private Context context;
    private DrawingBoardView board;

    public DoodlePainter(Context context, DrawingBoardView board, Bitmap backgroundBitmap) {
        this.board = board;
        this.context = context;

        board.setBackgroundBitmap(backgroundBitmap);
    }

    /**
     * Copies color and size out of the settings object and passes them to the board with the brush
     * type.
     */
    public void creatStampPainterPath(BrushTypes.BrushType type, PaintSettings paintSettings) {
        int color = paintSettings.getPaintColor();
        int size = paintSettings.getPaintSize();

        board.setBrushPath(type, color, size);
    }
}
