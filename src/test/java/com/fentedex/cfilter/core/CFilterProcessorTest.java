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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CFilterProcessorTest {
    private CFilterProcessor processor;

    @Before
    public void setUp() {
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
            canvas.drawRect(i % 2 * 20, i / 2 * 30, i % 2 * 20 + 20, i / 2 * 30 + 30, paint);
        }
        return photo;
    }

    private void assertCorners(int width, int height, int topLeft, int topRight) {
        Bitmap b = processor.getBitmap();
        assertEquals(width, b.getWidth());
        assertEquals(height, b.getHeight());
        assertEquals(topLeft, b.getPixel(1, 1));
        assertEquals(topRight, b.getPixel(width - 2, 1));
    }

    @Test
    public void rotationsAndFlipsTurnThePhotoAndThePanelsUndoRestoresIt() {
        processor.setImageBitmap(quarters());

        processor.CWRotate90();
        assertCorners(60, 40, Color.BLUE, Color.RED);
        // RotateFlipFragment undoes one clockwise tap with rotateByAngel(90).
        processor.rotateByAngel(90.0f, false);
        assertCorners(40, 60, Color.RED, Color.GREEN);

        processor.antiRotate90();
        assertCorners(60, 40, Color.GREEN, Color.WHITE);
        processor.rotateByAngel(270.0f, false);
        assertCorners(40, 60, Color.RED, Color.GREEN);

        processor.horizontalFlip();
        assertCorners(40, 60, Color.GREEN, Color.RED);
        processor.horizontalFlip(false);

        processor.verticalFlip();
        assertCorners(40, 60, Color.BLUE, Color.WHITE);
        // ... and a vertical flip with a half turn and a horizontal flip.
        processor.rotateByAngel(180.0f, false);
        processor.horizontalFlip(false);
        assertCorners(40, 60, Color.RED, Color.GREEN);
    }

    @Test
    public void restoreReturnsToTheLastCommittedPhoto() {
        Bitmap photo = quarters();
        processor.setImageBitmap(photo);
        processor.CWRotate90();
        processor.restore();
        assertSame(photo, processor.getBitmap());

        processor.CWRotate90();
        Bitmap rotated = processor.getBitmap();
        processor.setmOriginBitmapUri(Uri.parse("file:///rotated.jpeg"));
        processor.horizontalFlip();
        processor.restore();
        assertSame(rotated, processor.getBitmap());
    }

    @Test
    public void keystonePreviewsThenAppliesAndKeepsTheSize() {
        // Red left quarter, green elsewhere: the border sits at x = 10.
        Bitmap photo = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 10, 60, paint);
        processor.setImageBitmap(photo);

        Bitmap preview = processor.cropAfterLadderChange(40, 0, false);
        assertSame(photo, processor.getBitmap());
        assertEquals(40, preview.getWidth());
        assertEquals(60, preview.getHeight());
        // The top edge is widened by 8 px a side, which moves the top of the border to x = 6;
        // the bottom edge stays.
        assertEquals(Color.GREEN, preview.getPixel(7, 0));
        assertEquals(Color.RED, preview.getPixel(7, 59));

        // A negative offset widens the bottom edge instead.
        Bitmap applied = processor.cropAfterLadderChange(-40, 0, true);
        assertSame(applied, processor.getBitmap());
        assertEquals(Color.RED, applied.getPixel(7, 0));
        assertEquals(Color.GREEN, applied.getPixel(7, 59));

        processor.restore();
        assertSame(photo, processor.getBitmap());
        assertNotSame(photo, applied);
    }
}
