/*
 * Produces bitmaps for display and notifications. One helper takes a processor's in-memory bitmap
 * or loads the original image from its URI. The others scale a source into a rounded-corner square
 * by center-cropping it and masking it with a rounded rectangle. The two notification helpers
 * differ only in side length and in how the radius is converted.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.fentedex.cfilter.core.CFilterProcessor;
import com.fentedex.cfilter.utils.DeviceUtils;

public class BitmapUtils {

    /**
     * Returns the processor's current bitmap when it has one; otherwise decodes the original image
     * from the URI the processor stores.
     */
    public static Bitmap getDisplayBitmap(Context context, CFilterProcessor processor) {
        if (processor.getBitmap() != null) {
            return processor.getBitmap();
        } else {
            return LocalBitmapLoader.getLocalBitmap(context, processor.getmOriginBitmapUri());
        }
    }

    public static Bitmap getNotificationRoundedBigImage(Context context, Bitmap bitmap, int r) {
        // The side is 136 dp converted to pixels, and the radius r is converted from dp the same
        // way.
        int w = DeviceUtils.dpToPx(context, 136);
        int h = w;
        int round = DeviceUtils.dpToPx(context, r);
        return getRoundedBitmap(bitmap, w, h, round);
    }

    public static Bitmap getNotificationRoundedSmallImage(Context context, Bitmap bitmap, int radius) {
        // The side is 40 dp, but radius is passed on as pixels without conversion.
        int size = DeviceUtils.dpToPx(context, 40);
        return getRoundedBitmap(bitmap, size, size, radius);
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN so only
     * pixels inside it remain. Output is a new ARGB_8888 bitmap of width by height; the source is
     * scaled into it and is not recycled.
     */
    public static Bitmap getRoundedBitmap(Bitmap bitmap, int width, int height, int radius) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int w, h;
        w = bitmap.getWidth();
        h = bitmap.getHeight();

        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The colour only marks coverage for SRC_IN and does not appear in the output.
        paint.setColor(0xffff0000);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // Crop the source to a centered square; a square source is used whole
        Rect src = null;
        if (w > h) {
            // For a 400x300 source this gives (50, 0, 350, 300), the centred 300x300 square.
            src = new Rect((w - h) / 2, 0, (w + h) / 2
                    , h);
        } else if (w < h) {
            src = new Rect(0, (h - w) / 2, w, (h + w) / 2);
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null src, left for square sources, draws the whole bitmap into rect.
        canvas.drawBitmap(bitmap, src, rect, paint);
        return output;

    }

}
