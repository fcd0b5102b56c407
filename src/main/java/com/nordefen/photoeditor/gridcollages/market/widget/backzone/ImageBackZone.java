package com.nordefen.photoeditor.gridcollages.market.widget.backzone;

import android.graphics.Bitmap;

/**
 * The frame's background image, stretched to the design size.
 */
public class ImageBackZone implements BackZone {
    private Bitmap back;

    public ImageBackZone(Bitmap image, float width, float height) {
        back = Bitmap.createScaledBitmap(image, (int) width, (int) height, true);
    }

    @Override
    public Bitmap drawBack() {
        return back;
    }

    @Override
    public void destory() {
        back.recycle();
    }
}
