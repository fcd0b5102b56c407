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
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(0, Color.alpha(circle.getPixel(99, 99)));
        assertEquals(Color.GREEN, circle.getPixel(50, 50));
        assertEquals(Color.GREEN, circle.getPixel(50, 1));
    }
}
