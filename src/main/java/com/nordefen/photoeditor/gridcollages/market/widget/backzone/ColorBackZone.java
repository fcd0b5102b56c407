package com.nordefen.photoeditor.gridcollages.market.widget.backzone;

import android.graphics.Bitmap;

/**
 * A plain colour filling the design size.
 */
public class ColorBackZone implements BackZone {
    private Bitmap back;

    public ColorBackZone(int color, int width, int height) {
        back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        back.eraseColor(color);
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
