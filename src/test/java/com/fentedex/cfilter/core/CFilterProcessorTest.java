/*
 * Checks that restore undoes edits back to the last committed bitmap, using a four-colour photo
 * drawn in memory. Robolectric runs with native graphics so the bitmap holds real pixels. A plain
 * activity supplies the context for the processor and its GL view.
 */
package com.fentedex.cfilter.core;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CFilterProcessorTest {
    private CFilterProcessor processor;

    @Before
    public void setUp() {
        // The activity only needs to reach create() to serve as a context; it is never shown.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        processor = new CFilterProcessor(activity, new GLSurfaceView(activity));
    }

    /** 40x60, quarters red (top-left), green (top-right), blue (bottom-left), white. */
    private static Bitmap quarters() {
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Column i % 2 and row i / 2 pick the 20×30 quarter: i = 1 draws (20, 0, 40, 30) in
            // green, i = 2 draws (0, 30, 20, 60) in blue.
            canvas.drawRect(i % 2 * 20, i / 2 * 30, i % 2 * 20 + 20, i / 2 * 30 + 30, paint);
        }
        return photo;
    }

    @Test
    public void restoreReturnsToTheLastCommittedPhoto() {
        Bitmap photo = quarters();
        processor.setImageBitmap(photo);
        processor.CWRotate90();
        processor.restore();
        // assertSame demands the very same Bitmap object back, not an equal copy.
        assertSame(photo, processor.getBitmap());

        processor.CWRotate90();
        Bitmap rotated = processor.getBitmap();
        // The second half expects that setting the origin URI makes the rotated bitmap the new
        // restore point, so the flip after it is what restore undoes.
        processor.setmOriginBitmapUri(Uri.parse("file:///rotated.jpeg"));
        processor.horizontalFlip();
        processor.restore();
        assertSame(rotated, processor.getBitmap());
    }
}
