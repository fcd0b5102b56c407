/*
 * Checks that the recent-photos pager opened from the camera screen deletes the photo it shows.
 * Two photos go into a fake media store, the older with 100 and the newer with 200. The newer
 * one's album is opened through onRecentClick, and the test waits until the index reads "1/2". It
 * then taps delete and confirms the dialog. Only the newer file and its media-store row must be
 * gone, and the index must drop to "1/1".
 */
package com.nordefen.photoeditor.gridcollages.camera.fragment;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.activity.CameraActivity;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.testing.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentTakenFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by 50 ms and runs every task that falls due in that window,
     * delayed ones included, not only those due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void theRecentPagerDeletesAPhoto() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The installed provider backs the media queries the screen makes; addPhoto returns the
        // File so the test can check it on disk later.
        MediaStoreProvider media = MediaStoreProvider.install();
        File older = media.addPhoto("DCIM/Camera/1.jpg", 100);
        File newest = media.addPhoto("DCIM/Camera/2.jpg", 200);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();

        // The album is built from the newest photo's folder and path with a count of 2, matching
        // the two photos added above.
        activity.onRecentClick(new Album(newest.getParent(), newest.getPath(), "Camera", 2));
        idle();
        TextView index = activity.findViewById(R.id.pager_index_text);
        // The pager fills from work that is not driven by the main looper alone, so each round
        // sleeps 20 ms of real time before idling again; after 100 rounds the assert below reports
        // whatever text is shown.
        for (int i = 0; i < 100 && !"1/2".equals(index.getText().toString()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("1/2", index.getText().toString());

        // The page shown is the newest photo.
        activity.findViewById(R.id.btn_recent_delete).performClick();
        // The delete waits for the confirm dialog, so nothing is removed until its positive button
        // is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        idle();

        assertFalse(newest.exists());
        assertTrue(older.exists());
        // Counting every external files row checks that the media-store entry went too, not just
        // the file on disk.
        try (Cursor left = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, null, null, null)) {
            assertEquals(1, left.getCount());
        }
        // The index is read again after the delete, so the pager must refresh its count from two
        // to one.
        assertEquals("1/1", index.getText().toString());
    }
}
