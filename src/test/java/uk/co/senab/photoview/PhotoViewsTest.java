/*
 * Shows a PhotoView in a 400x400 frame inside a plain activity and plays a double tap through
 * dispatchTouchEvent to check the zoom. setUp builds a fresh activity and root for each test; show
 * adds the view and idles the main looper so layout has run before touches arrive. solid and touch
 * make a one-colour bitmap and a single motion event. Native graphics mode lets bitmaps and
 * drawing behave as on a device.
 */
package uk.co.senab.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w480dp-h640dp-mdpi")
public class PhotoViewsTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private <T extends View> T show(T view) {
        root.addView(view, new FrameLayout.LayoutParams(400, 400));
        // Runs the queued layout pass, so the view has its size before the image is set.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    static Bitmap solid(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void touch(View view, int action, float x, float y, long downTime, long time) {
        // Meta state 0 means no modifier keys are held.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doubleTapZoomsToTheMediumScale() {
        PhotoView view = show(new PhotoView(activity));
        view.setImageBitmap(solid(200, Color.BLUE));
        // The 200 px bitmap fitted into the 400 px view counts as the base scale, 1.
        assertEquals(1f, view.getScale(), 0.001f);

        long t = SystemClock.uptimeMillis();
        // Two taps on the centre, each 50 ms long and starting 150 ms apart, stay inside the
        // platform's double-tap timeout, so they are read as one double tap, not two single taps.
        touch(view, MotionEvent.ACTION_DOWN, 200, 200, t, t);
        touch(view, MotionEvent.ACTION_UP, 200, 200, t, t + 50);
        touch(view, MotionEvent.ACTION_DOWN, 200, 200, t + 150, t + 150);
        touch(view, MotionEvent.ACTION_UP, 200, 200, t + 150, t + 200);
        // The zoom animates; one second of looper time lets it run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(view.getMediumScale(), view.getScale(), 0.001f);
        // The shown width is the 400 px fitted width times the scale, so a medium scale of 2 would
        // give 800 px.
        assertEquals(400 * view.getMediumScale(), view.getDisplayRect().width(), 1);
    }
}
