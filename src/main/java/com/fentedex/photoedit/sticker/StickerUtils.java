/*
 * Static helpers that convert dp to pixels and take the bounding rectangle of a flat list of
 * points.
 */
package com.fentedex.photoedit.sticker;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;

class StickerUtils {

    public static int dpToPx(Context context, int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. For
        // example, 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    public static RectF trapToRect(float[] polys) {
        RectF r = new RectF(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
        // polys holds x,y pairs, and a trailing odd value is ignored. Each coordinate is rounded
        // to one decimal, so 3.14 becomes round(31.4) / 10 = 3.1. An empty array leaves the
        // infinities, which sort then swaps.
        for (int i = 1; i < polys.length; i += 2) {
            float px = Math.round(polys[i - 1] * 10) / 10.0f;
            float py = Math.round(polys[i] * 10) / 10.0f;
            r.left = (px < r.left) ? px : r.left;
            r.top = (py < r.top) ? py : r.top;
            r.right = (px > r.right) ? px : r.right;
            r.bottom = (py > r.bottom) ? py : r.bottom;
        }
        r.sort();
        return r;
    }
}
