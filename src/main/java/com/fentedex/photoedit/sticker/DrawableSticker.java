/*
 * Wraps a Drawable as a sticker. It draws the drawable through the sticker's draw matrix at the
 * sticker's alpha, then paints each stroke in undoStack with eraserPaint, adding a blur mask when
 * the stroke asks for one. Its size is the drawable's intrinsic size, captured in realBounds at
 * construction. release recycles a bitmap-backed drawable and drops the reference.
 */
package com.fentedex.photoedit.sticker;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private Drawable drawable;
    private Rect realBounds;
    private StickerBean bean;
    private String name = "";

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // realBounds is computed once from the intrinsic size, so the drawable must be non-null
        // here because getWidth and getHeight dereference it.
        realBounds = new Rect(0, 0, getWidth(), getHeight());
    }

    public DrawableSticker(Drawable drawable, StickerBean bean) {
        this.drawable = drawable;
        this.bean = bean;
        // bean must be non-null, since its path is read immediately.
        name = this.bean.getPath();
        realBounds = new Rect(0, 0, getWidth(), getHeight());
        // The sticker starts visible only when bean.useType equals 33; every other value hides it.
        visible = bean.useType == 33 ? true : false;
    }

    public DrawableSticker(Drawable drawable, String name) {
        this.drawable = drawable;
        this.name = name;
        realBounds = new Rect(0, 0, getWidth(), getHeight());
    }


    @Override
    public void draw(Canvas canvas) {
        // The first save pairs with the final restore. The counted second save isolates the draw
        // matrix, so the eraser paths after restoreToCount are drawn without the sticker's matrix.
        canvas.save();
        int count = canvas.save();
        canvas.concat(getDrawMatrix());
        drawable.setBounds(realBounds);
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
        canvas.restoreToCount(count);
        for (EraserPath p : undoStack) {
            // A blur mask is applied only when the stroke is flagged and its radius is positive.
            // It is otherwise cleared because eraserPaint is shared, and a previous stroke's blur
            // would carry over.
            if (p.isBlur() && p.getBlurRadius() > 0.0F) {
                eraserPaint.setMaskFilter(new BlurMaskFilter(p.getBlurRadius(), BlurMaskFilter.Blur.NORMAL));
            } else {
                eraserPaint.setMaskFilter(null);
            }
            eraserPaint.setStrokeWidth(p.getEraserSize());
            canvas.drawPath(p.transform(), eraserPaint);
        }
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public StickerBean getmBean() {
        return bean;
    }

    public String getmName() {
        return name;
    }

    @Override
    public void release() {
        super.release();
        if (drawable != null) {
            // Once the drawable is nulled, draw, getWidth and getHeight must not be called again.
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                if (b != null) {
                    b.recycle();
                }
            }
            drawable = null;
        }
    }
}
