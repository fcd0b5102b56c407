/*
 * Glide bitmap transformation that turns a loaded image into a circular bitmap. transform hands
 * the decoded bitmap to createCircleBitmap. That method cuts out a centred square, borrows or
 * allocates an ARGB_8888 bitmap of the same size, and paints a circle filled with the square's
 * pixels through a shader.
 */
package com.nordefen.photoeditor.gridcollages.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleImageTransform extends BitmapTransformation {
	private Paint borderPaint;
	private float borderWidth;

	public CircleImageTransform(Context context) {
		super(context);
	}

	@Override
	public String getId() {
		// Glide uses this id as part of the cache key, and it is the same for every instance of
		// the class.
		return getClass().getName();
	}

	// Crops the centred square of the bitmap and draws it as a circle.
	private Bitmap createCircleBitmap(BitmapPool pool, Bitmap bitmap) {
		if (bitmap == null) return null;

		// The square's side is the shorter edge less half the border width, truncated to int. A
		// 400x300 input with borderWidth 0 gives 300, so the crop starts at (50, 0).
		int diameter = (int) (Math.min(bitmap.getWidth(), bitmap.getHeight()) - borderWidth / 2);
		Bitmap squareBitmap = Bitmap.createBitmap(bitmap,
			(bitmap.getWidth() - diameter) / 2,
			(bitmap.getHeight() - diameter) / 2,
			diameter, diameter);

		// The pool may hold no bitmap of this size and config, so a new one is created instead.
		Bitmap circledBitmap = pool.get(diameter, diameter, Bitmap.Config.ARGB_8888);
		if (circledBitmap == null)
			circledBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(circledBitmap);
		Paint paint = new Paint();

		BitmapShader shader = new BitmapShader(squareBitmap,
			BitmapShader.TileMode.CLAMP,
			BitmapShader.TileMode.CLAMP);

		paint.setShader(shader);
		paint.setAntiAlias(true);

		// Centre and radius are both half the diameter, so the circle touches all four edges and
		// nothing outside it is painted.
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);


		if (borderPaint != null) {
			canvas.drawCircle(diameter / 2f,
				diameter / 2f,
				diameter / 2f - borderWidth / 2, borderPaint);
		}

		return circledBitmap;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// outWidth and outHeight are not used, so the output size follows the input's shorter side
		// rather than the target view.
		return createCircleBitmap(pool, toTransform);
	}
}
