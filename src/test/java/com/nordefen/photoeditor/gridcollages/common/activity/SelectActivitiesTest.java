/*
 * Exercises two picker screens under Robolectric. The video picker is given a photo and a video;
 * its list must hold only the video, and tapping it must set RESULT_OK with the clip's path. The
 * directory picker is driven through its add-folder menu and dialog. The new folder must exist
 * under the save directory, and choosing it must store its path in the local stat preferences and
 * finish the screen.
 */
package com.nordefen.photoeditor.gridcollages.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.testing.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelectActivitiesTest {

    @Test
    public void aPickedVideoReturnsItsPath() throws Exception {
        MediaStoreProvider media = MediaStoreProvider.install();
        // A photo sits beside the video so that the item count of 1 below proves photos are left
        // out of the list.
        media.addPhoto("DCIM/Camera/a.jpg", 1_700_000_000L);
        File clip = media.addVideo("Movies/clip.mp4", 1_700_000_100L, 65_000);
        VideoSelectActivity videos = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        RecyclerView list = videos.findViewById(R.id.rv_video_list);
        // The list fills through posted work, so the looper is drained before the adapter is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getItemCount());
        // The result is read without any back press, so a click alone must set the result code and
        // the "video_path" extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(videos).getResultCode());
        assertEquals(clip.getPath(), shadowOf(videos).getResultIntent().getStringExtra("video_path"));
    }

    @Test
    public void aNewFolderBecomesTheSaveFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // Only storage permissions are granted, because the directory screen reads and creates
        // folders on external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DirSelectActivity dirs = Robolectric.buildActivity(DirSelectActivity.class).setup().get();
        // The expected folder is computed from FileSaver.getSaveDir before any change, so the
        // checks below compare against the directory the dialog should create in.
        File mine = new File(FileSaver.getSaveDir(dirs), "Mine");

        // clickMenuItem runs the activity's options-item handling for the add-directory item
        // without showing a menu.
        shadowOf(dirs).clickMenuItem(R.id.menu_add_directory);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_input)).setText("Mine");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm control is found as the last child of the layout that holds current_path,
        // not by id, so adding a child after it in that layout would change which view gets
        // clicked.
        ViewGroup screen = (ViewGroup) dirs.findViewById(R.id.current_path).getParent();
        screen.getChildAt(screen.getChildCount() - 1).performClick();

        assertTrue(mine.isDirectory());
        // The chosen path is stored under "edit_storage_path_" in the local stat preferences,
        // which the assert reads with a null default so a missing key fails.
        assertEquals(mine.getPath(), PreferenceHelper.getLocalStatShared(app).getString("edit_storage_path_", null));
        assertTrue(dirs.isFinishing());
    }
}
