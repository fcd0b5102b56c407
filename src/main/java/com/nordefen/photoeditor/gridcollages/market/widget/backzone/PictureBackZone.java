package com.nordefen.photoeditor.gridcollages.market.widget.backzone;

import android.content.Context;
import android.graphics.Bitmap;

import com.nordefen.photoeditor.gridcollages.common.views.edit.mosaic.MosaicEffects;

/**
 * The photo itself, blurred, behind the frame. The picture already covers the design size; its
 * centre is taken, shrunk by 8, blurred by the mosaic brush's CPU blur and scaled back up.
 */
public class PictureBackZone implements BackZone {
    private static final int SHRINK = 8;
    private static final int RADIUS = 1;
    private Bitmap back;

    public PictureBackZone(Bitmap picture, Context context, float width, float height) {
        int w = Math.min((int) width, picture.getWidth());
        int h = Math.min((int) height, picture.getHeight());
        Bitmap centre = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
        Bitmap small = Bitmap.createScaledBitmap(centre, Math.max(1, w / SHRINK), Math.max(1, h / SHRINK), true);
        Bitmap blurred = MosaicEffects.getBlur(small, RADIUS,
                Bitmap.createBitmap(small.getWidth(), small.getHeight(), Bitmap.Config.ARGB_8888));
        back = Bitmap.createScaledBitmap(blurred, (int) width, (int) height, true);
    }

    @Override
    public void destory() {
        back.recycle();
    }

    @Override
    public Bitmap drawBack() {
        return back;
    }
}
