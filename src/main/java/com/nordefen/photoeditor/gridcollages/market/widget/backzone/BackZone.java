package com.nordefen.photoeditor.gridcollages.market.widget.backzone;

import android.graphics.Bitmap;

/**
 * The background of a PIP frame, drawn at the frame's design size.
 */
public interface BackZone {
    Bitmap drawBack();

    void destory();
}
