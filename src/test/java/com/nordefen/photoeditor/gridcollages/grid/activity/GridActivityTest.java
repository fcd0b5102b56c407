/*
 * Tests the collage screen end to end with native graphics, on two real JPEGs painted red and
 * blue. The pick helper drives the gallery that the grid opened for a result, taps timeline rows,
 * backs out and hands the gallery's result to the grid. The tests check several paths on that
 * collage. Two picks must fill a two-cell template side by side. One pick must reopen the gallery,
 * and no pick must leave the screen. A long-press drag must swap the photos, while a cancelled
 * drag swaps nothing. A cell sent to the editor must come back edited, and saving must write a PNG
 * and open the result page.
 */
package com.nordefen.photoeditor.gridcollages.grid.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.fentedex.cfilter.utils.FilePaths;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.activity.BeautyActivity;
import com.nordefen.photoeditor.gridcollages.grid.utils.GridImageSaver;
import com.nordefen.photoeditor.gridcollages.grid.views.CollageItemView;
import com.nordefen.photoeditor.gridcollages.grid.views.JigsawSvgRootView;
import com.nordefen.photoeditor.gridcollages.main.activity.EditResultActivity;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.testing.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

/** Photos picked in the gallery, laid into a template, swapped, a cell edited, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridActivityTest {
    /**
     * Set per test in setUp; tests compare cell URIs and editor input against these paths.
     */
    private File red;
    private File blue;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        // Red gets the larger number and is the newer photo, so it comes before blue in the
        // timeline, row 1 against row 2.
        red = paint(media.addPhoto("DCIM/Camera/red.jpg", 2000), Color.RED);
        blue = paint(media.addPhoto("DCIM/Camera/blue.jpg", 1000), Color.BLUE);
    }

    /**
     * Overwrites the file with an 80×60 image of one colour, saved as JPEG at quality 95 because
     * the gallery and collage decode real image files.
     */
    private static File paint(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * JPEG is lossy, so each channel may differ by up to 39; a pixel of (250, 3, 2) counts as RED,
     * with differences of 5, 3 and 2.
     */
    private static boolean isColor(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /**
     * Advances the looper clock by the given time and runs tasks due within it; idle(0) runs only
     * tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Taps the timeline rows (newest first: 1 red, 2 blue) in the gallery the collage opened,
     * leaves it and hands its answer to the collage.
     */
    private static void pick(GridActivity grid, int... rows) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(GalleryMainActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("GridActivity", pick.intent.getStringExtra("gallery_from"));
        // The gallery is built from the grid's own request intent, so it sees the same
        // "gallery_from" extra as on a device.
        GalleryMainActivity gallery = Robolectric.buildActivity(GalleryMainActivity.class, pick.intent).setup().get();
        RecyclerView timeline = gallery.findViewById(R.id.recyclerview);
        // Thumbnails load through work the looper alone does not drive, so the helper alternates
        // virtual and real waiting until position 2 is bound, giving up after 500 rounds.
        for (int i = 0; i < 500 && timeline.findViewHolderForAdapterPosition(2) == null; i++) {
            idle(50);
            Thread.sleep(10);
        }
        // Each listed row's thumbnail is clicked once; with no rows, nothing is selected and the
        // gallery returns an empty pick.
        for (int row : rows) {
            timeline.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.media_thumbnail).performClick();
        }
        gallery.onBackPressed();
        // The back press sets the gallery's result, which is then passed on unchanged, so the grid
        // sees the same result code and intent as from a real return.
        shadowOf(grid).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle(0);
    }

    private static GridActivity pickBoth() throws Exception {
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        pick(grid, 1, 2);
        return grid;
    }

    private static JigsawSvgRootView collage(GridActivity grid) {
        // getChildAt returns null when the container is empty, so this gives null before any
        // collage is built.
        return (JigsawSvgRootView) ((FrameLayout) grid.findViewById(R.id.grid_container)).getChildAt(0);
    }

    /** The middle pixel of the photo cell i holds. */
    private static int photoIn(JigsawSvgRootView collage, int i) {
        // Cells are expected to hold a BitmapDrawable; its centre pixel identifies the photo, and
        // any other drawable type makes the cast throw.
        Bitmap photo = ((BitmapDrawable) ((CollageItemView) collage.getChildAt(i)).getViewDrawable()).getBitmap();
        return photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
    }

    private static void touch(JigsawSvgRootView collage, int action, int cell) {
        // Cell bounds are in the collage's coordinates, so the centre found here is where the
        // event lands when dispatched to the collage.
        float x = (collage.getChildAt(cell).getLeft() + collage.getChildAt(cell).getRight()) / 2f;
        float y = (collage.getChildAt(cell).getTop() + collage.getChildAt(cell).getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0; the event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        collage.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(JigsawSvgRootView collage, int cell) {
        touch(collage, MotionEvent.ACTION_DOWN, cell);
        touch(collage, MotionEvent.ACTION_UP, cell);
        // A second of virtual time lets any tasks that the tap posted run before the caller checks
        // state.
        idle(1000);
    }

    @Test
    public void twoPickedPhotosFillTheTwoCellTemplate() throws Exception {
        JigsawSvgRootView collage = collage(pickBoth());

        assertEquals(2, collage.getChildCount());
        // The first cell's right edge is at or left of the second's left edge, so the template
        // lays them side by side.
        assertTrue(collage.getChildAt(0).getRight() <= collage.getChildAt(1).getLeft());
        // The first picked row, red, must land in the first cell.
        assertTrue(isColor(photoIn(collage, 0), Color.RED));
        assertTrue(isColor(photoIn(collage, 1), Color.BLUE));
    }

    @Test
    public void aPickOutsideTwoToFourOpensTheGalleryAgainAndNoPickLeaves() throws Exception {
        GridActivity grid = Robolectric.buildActivity(GridActivity.class).setup().get();
        // One photo is outside the two-to-four range, so no collage is built, and the next pick
        // call checks that the gallery was opened again.
        pick(grid, 1);
        assertEquals(null, collage(grid));

        pick(grid);
        assertTrue(grid.isFinishing());
    }

    @Test
    public void aLongPressDragSwapsThePhotos() throws Exception {
        GridActivity grid = pickBoth();
        JigsawSvgRootView collage = collage(grid);

        touch(collage, MotionEvent.ACTION_DOWN, 0);
        // The hold is 200 ms past the long-press timeout, so the long-press callback has fired
        // before the move.
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        assertTrue(collage.isLongClickStatus());
        touch(collage, MotionEvent.ACTION_MOVE, 1);
        touch(collage, MotionEvent.ACTION_UP, 1);

        assertTrue(isColor(photoIn(collage, 0), Color.BLUE));
        assertTrue(isColor(photoIn(collage, 1), Color.RED));
        // The tap selects cell 0, which after the swap must point at blue's file, and the swap
        // alone must mark the collage as edited.
        tap(collage, 0);
        assertEquals(blue.getPath(), collage.getCurrentUri().photoPath);
        assertTrue(grid.photoEdited);
    }

    /** A drag that the system cancels ends the long press and swaps nothing. */
    @Test
    public void aCancelledDragEndsTheLongPressWithoutASwap() throws Exception {
        JigsawSvgRootView collage = collage(pickBoth());

        touch(collage, MotionEvent.ACTION_DOWN, 0);
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        touch(collage, MotionEvent.ACTION_MOVE, 1);
        // Ending with ACTION_CANCEL instead of ACTION_UP must clear the long-press state and leave
        // both cells untouched.
        touch(collage, MotionEvent.ACTION_CANCEL, 1);

        assertFalse(collage.isLongClickStatus());
        assertTrue(isColor(photoIn(collage, 0), Color.RED));
        assertTrue(isColor(photoIn(collage, 1), Color.BLUE));
    }

    @Test
    public void aCellEditedInTheEditorComesBack() throws Exception {
        GridActivity grid = pickBoth();
        JigsawSvgRootView collage = collage(grid);
        // Cell 1 is selected first, so the edit request must carry blue's file Uri as its input.
        tap(collage, 1);
        grid.findViewById(R.id.grid_edit).performClick();

        ShadowActivity.IntentForResult edit = shadowOf(grid).getNextStartedActivityForResult();
        assertEquals(BeautyActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("from_grid", edit.intent.getStringExtra("gridFrom"));
        assertEquals(Uri.fromFile(blue), edit.intent.getParcelableExtra("beauty_input_uri"));
        // The editor's confirm in grid mode (BeautyActivity.saveResult).
        Bitmap edited = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.GREEN);
        Uri uri = GridImageSaver.saveTemPicture(grid, edited, FilePaths.encodeTempEditFolder(grid) + File.separator + "grid_temp_file");
        // The result carries the saved Uri under "grid_uri", the extra the grid reads to replace
        // the selected cell.
        shadowOf(grid).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("grid_uri", uri));

        assertTrue(isColor(photoIn(collage, 1), Color.GREEN));
        // Cell 0 keeps red, so only the selected cell is replaced.
        assertTrue(isColor(photoIn(collage, 0), Color.RED));
        assertTrue(grid.photoEdited);
    }

    @Test
    public void saveWritesThePngAndOpensTheResultPage() throws Exception {
        GridActivity grid = pickBoth();
        // Canvas keeps to the app's target SDK, as on a device.
        ReflectionHelpers.callStaticMethod(Canvas.class, "setCompatibilityVersion", ClassParameter.from(int.class, 34));
        grid.findViewById(R.id.grid_save).performClick();

        Intent result = shadowOf(grid).getNextStartedActivity();
        assertEquals(EditResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("share_from_grid", result.getStringExtra("share_from"));
        String path = ((Uri) result.getParcelableExtra("image_uri")).getPath();
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            // All four bytes must come back in one read, or the signature check below would
            // compare a partial header.
            assertEquals(4, in.read(head));
        }
        // The first four bytes of the PNG signature prove the saved file is PNG, whatever its
        // extension.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Points at a quarter and three quarters of the width on the middle row fall inside the
        // left and right halves, which must hold red and blue.
        assertTrue(isColor(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2), Color.RED));
        assertTrue(isColor(saved.getPixel(saved.getWidth() * 3 / 4, saved.getHeight() / 2), Color.BLUE));
        // Saving also finishes the grid screen.
        assertTrue(grid.isFinishing());
    }
}
