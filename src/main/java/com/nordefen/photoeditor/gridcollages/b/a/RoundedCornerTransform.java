/*
 * Glide bitmap transformation that redraws a bitmap at its own size with rounded corners. The
 * radius is given in dips and converted to pixels once, in the constructor. createRoundedBitmap
 * then paints the whole bitmap through a shader into a round rectangle, on a pooled or new
 * ARGB_8888 bitmap.
 */
package com.nordefen.photoeditor.gridcollages.b.a;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransform extends BitmapTransformation {
    private float cornerRadius = 0;
    
    static int defaultSize = 4;

    public RoundedCornerTransform(Context context, int cornerRadiusDips) {
        super(context);

        // The system display density is used, not the passed context: 8 dips at density 2.0 give a
        // 16-pixel radius.
        cornerRadius = Resources.getSystem().getDisplayMetrics().density * cornerRadiusDips;
    }

    @Override
    public String getId() {
        // Appending the rounded radius keeps the cache key different for each radius; a 16-pixel
        // radius gives the class name followed by 16.
        return getClass().getName() + Math.round(cornerRadius);
    }

    private Bitmap createRoundedBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) return null;

        Bitmap roundedBitmap = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        if (roundedBitmap == null) roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        
        RectF mRect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());

        // The rectangle covers the whole bitmap, so only the corner areas outside the arcs stay
        // unpainted.
        canvas.drawRoundRect(mRect, cornerRadius, cornerRadius, paint);
        
        return roundedBitmap;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The requested out size is ignored, and the result keeps the input's dimensions.
        return createRoundedBitmap(pool, toTransform);
    }
}
