/*
 * Exercises StickerPhotoView under Robolectric with native graphics. Each test lays the view out
 * at 400 by 400 px in a fresh activity, then drives it with synthetic touches and reads back
 * sticker geometry or pixels. Touch events and solid-colour bitmaps come from helpers in
 * PhotoViewsTest. One test moves, zooms and deletes a sticker through its frame icons while
 * recording listener events. A second checks the merged bitmap of photo and sticker, and a third
 * restores a sticker from saved state.
 */
package uk.co.senab.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fentedex.photoedit.sticker.DrawableSticker;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerBean;
import com.fentedex.photoedit.sticker.StickerData;
import com.fentedex.photoedit.sticker.StickerIcon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w480dp-h640dp-mdpi")
public class StickerPhotoViewTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private StickerPhotoView show() {
        StickerPhotoView view = new StickerPhotoView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(400, 400));
        // Runs the pending layout pass before any test touches the view or reads mapped sticker
        // points.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** Presses at (x, y), moves to (toX, toY) in two steps and lifts. */
    private static void drag(View view, float x, float y, float toX, float toY) {
        // All four events share one down time t, as a single gesture must, and their event times
        // step 20 ms apart.
        long t = SystemClock.uptimeMillis();
        PhotoViewsTest.touch(view, MotionEvent.ACTION_DOWN, x, y, t, t);
        PhotoViewsTest.touch(view, MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2, t, t + 20);
        PhotoViewsTest.touch(view, MotionEvent.ACTION_MOVE, toX, toY, t, t + 40);
        PhotoViewsTest.touch(view, MotionEvent.ACTION_UP, toX, toY, t, t + 60);
    }

    private StickerPhotoView stickerOverPhoto() {
        StickerPhotoView view = show();
        // Every icon type is installed, so the RightBottom zoom and LeftTop delete icons used
        // below both exist.
        view.setStickerIcons(activity, StickerIcon.StickerIconType.values());
        view.setBackgroundImageBitmap(PhotoViewsTest.solid(200, Color.BLUE));
        // A 100 px red sticker goes over a 200 px blue photo; the sticker becomes the current one
        // and starts centred.
        view.addSticker(new DrawableSticker(new BitmapDrawable(activity.getResources(), PhotoViewsTest.solid(100, Color.RED)), "red"));
        return view;
    }

    private static StickerIcon icon(StickerPhotoView view, StickerIcon.IconPosition position) {
        // A frame places the icons around the focused sticker.
        view.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        // Icon positions are only valid after the draw above, which places them around the focused
        // sticker.
        for (StickerIcon icon : view.getStickerIcons()) {
            if (icon.getPosition() == position) {
                return icon;
            }
        }
        // No icon at that position fails the test with the position's name.
        throw new AssertionError(position.name());
    }

    private static float topEdge(Sticker sticker) {
        // Measures the distance between the first two mapped corner points, so it follows scale
        // whatever the rotation.
        float[] p = sticker.getMappedBoundPoints();
        return (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
    }

    @Test
    public void stickerIsDraggedZoomedAndDeletedByItsIcons() {
        StickerPhotoView view = stickerOverPhoto();
        final List<String> events = new ArrayList<>();
        // One listener per event type appends that event's name, so each step can check which
        // event its gesture fired last.
        for (final StickerPhotoView.StickerEvent event : StickerPhotoView.StickerEvent.values()) {
            view.registerStickerListener(event, new StickerPhotoView.ValueConsumer<Sticker>() {
                @Override
                public void consume(Sticker sticker) {
                    events.add(event.name());
                }
            });
        }
        Sticker sticker = view.getCurrentSticker();
        PointF center = sticker.getMappedCenterPoint();
        // The sticker starts centred in the 400 px view, at (200, 200).
        assertEquals(200, center.x, 1);
        assertEquals(200, center.y, 1);

        // Starting on the centre and ending 50 px right and 30 px down moves the centre to (250,
        // 230).
        drag(view, 200, 200, 250, 230);
        center = sticker.getMappedCenterPoint();
        assertEquals(250, center.x, 1);
        assertEquals(230, center.y, 1);
        assertEquals("DragFinished", events.get(events.size() - 1));

        float width = topEdge(sticker);
        StickerIcon zoom = icon(view, StickerIcon.IconPosition.RightBottom);
        // The target mirrors the centre through the icon, doubling its distance from the centre:
        // an icon 70 px from the centre ends 140 px away, so the scale doubles while the centre
        // stays at (250, 230).
        drag(view, zoom.getX(), zoom.getY(), 2 * zoom.getX() - center.x, 2 * zoom.getY() - center.y);
        assertEquals(2 * width, topEdge(sticker), 1);
        assertEquals(250, sticker.getMappedCenterPoint().x, 1);
        assertEquals("ZoomFinished", events.get(events.size() - 1));

        StickerIcon delete = icon(view, StickerIcon.IconPosition.LeftTop);
        // A press and lift without movement on the delete icon acts as a tap that removes the
        // sticker.
        drag(view, delete.getX(), delete.getY(), delete.getX(), delete.getY());
        assertEquals(0, view.getStickerCount());
        assertEquals("Deleted", events.get(events.size() - 1));
    }

    @Test
    public void mergedBitmapShowsTheStickerOverThePhoto() {
        StickerPhotoView view = stickerOverPhoto();
        // A zoom of 2 is set first; the assertions expect the merge to ignore it and use the
        // initial fit.
        view.setBackgroundScale(2f);

        Bitmap merged = view.createBitmapWithInitialScale();

        assertEquals(400, merged.getWidth());
        assertEquals(400, merged.getHeight());
        // The 200 px photo fills the 400 px view again, with the sticker at its centre.
        assertEquals(Color.RED, merged.getPixel(200, 200));
        // Blue in opposite corners shows the photo covers the whole 400 px output.
        assertEquals(Color.BLUE, merged.getPixel(10, 10));
        assertEquals(Color.BLUE, merged.getPixel(390, 390));
        assertNotEquals(merged.getPixel(10, 10), merged.getPixel(200, 200));
    }

    @Test
    public void restoredStickerKeepsItsRotationAndScale() throws IOException {
        StickerPhotoView view = show();
        view.setBackgroundImageBitmap(PhotoViewsTest.solid(200, Color.BLUE));
        // The sticker image is written as a real PNG, so the bean's path points at a file that can
        // be loaded.
        File file = new File(activity.getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            PhotoViewsTest.solid(100, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StickerBean bean = new StickerBean("scene");
        bean.setSrcType(17);
        bean.setPath(file.getPath());
        ArrayList<StickerData> saved = new ArrayList<>();
        // The test expects the 30f and 2f arguments back as the restored angle and scale.
        saved.add(new StickerData(new Sticker.StickerStatusInfo(0, new PointF(0.25f, 0.25f), 30f, 0.5f, 2f), bean));

        view.restoreStickersMatrix(saved);

        Sticker sticker = view.getStickers().get(0);
        assertEquals(30f, sticker.getCurrentAngle(), 0.5f);
        // A scale of 2 makes the mapped top edge twice the sticker's own width.
        assertEquals(2f * sticker.getWidth(), topEdge(sticker), 1);
    }
}
