/*
 * Blurs a bitmap with RenderScript's ScriptIntrinsicBlur at half resolution and returns a new
 * bitmap at the original size. The caller's bitmap is left untouched and is not recycled.
 */
package com.nordefen.photoeditor.gridcollages.market.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BitmapBlur {
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float percent = 0.5f;
        // Halving first means the blur spans about twice the radius in original pixels; a 1000x600
        // source is blurred at 500x300. ScriptIntrinsicBlur accepts a radius only in (0, 25].
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(width * percent), Math.round(height * percent), false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        inputBitmap.recycle();
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        rs.destroy();
        // Both half-size working bitmaps are recycled, so only this full-size copy survives.
        Bitmap result = Bitmap.createScaledBitmap(outputBitmap, width, height, false);
        outputBitmap.recycle();
        return result;
    }
}
