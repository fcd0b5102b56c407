/*
 * Checks two bitmap transforms of this package on solid green bitmaps, with native graphics so the
 * pixels are actually drawn. A BitmapPoolAdapter is passed as the pool to each transform call, and
 * the result's size and a few pixels are compared.
 */
package com.nordefen.photoeditor.gridcollages.b.a;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class CircleImageTransformTest {
    @Test
    public void circleClearsTheCornersOfASquarePhoto() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);

        Bitmap circle = new CircleImageTransform(RuntimeEnvironment.getApplication())
                .transform(new BitmapPoolAdapter(), photo, 100, 100);

        assertEquals(100, circle.getWidth());
        // On a 100 by 100 bitmap the circle leaves the corners fully transparent. The centre and
        // the middle of the top edge, (50, 1), stay green.
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(0, Color.alpha(circle.getPixel(99, 99)));
        assertEquals(Color.GREEN, circle.getPixel(50, 50));
        assertEquals(Color.GREEN, circle.getPixel(50, 1));
    }

    @Test
    public void roundedCornersClearOnlyTheCornersAndKeepTheBitmapsSize() {
        Bitmap photo = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);

        Bitmap rounded = new RoundedCornerTransform(RuntimeEnvironment.getApplication(), 4)
                .transform(new BitmapPoolAdapter(), photo, 30, 30);

        // Although 30 by 30 is passed as the target size, the output keeps the input's 100 by 60.
        assertEquals(100, rounded.getWidth());
        assertEquals(60, rounded.getHeight());
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(0, Color.alpha(rounded.getPixel(99, 59)));
        // Only the corners are cleared: the middles of the top edge and the left edge, (50, 0) and
        // (0, 30), stay green.
        assertEquals(Color.GREEN, rounded.getPixel(50, 0));
        assertEquals(Color.GREEN, rounded.getPixel(0, 30));
    }
}
