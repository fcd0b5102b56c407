/*
 * Drives the simple camera screen from a gallery pick to the picture-in-picture editor under
 * Robolectric. It registers a back camera and grants storage and camera permissions, then starts
 * the activity with "pip" and a zip name as extras. A tap on the recent-photo view must open the
 * gallery for a result. Feeding back a picked photo must start the editor with that photo, the
 * same zip name and the "simple_camera" origin.
 */
package com.nordefen.photoeditor.gridcollages.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleCameraActivityTest {
    @Test
    public void aGalleryPickGoesToThePipEditor() {
        // One back-facing camera is registered at id 0 in the shadow camera list, so camera
        // queries made during setup find a camera.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // The permissions are granted before the activity is built, so its permission checks pass
        // during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SimpleCameraActivity.class)
                .putExtra("beauty_type", "pip").putExtra("zipFileName", "frame1");
        SimpleCameraActivity activity = Robolectric.buildActivity(SimpleCameraActivity.class, start).setup().get();
        // Drains tasks that setup posted to the main looper, so the click below hits a fully set
        // up screen.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.simple_recent_photo).performClick();
        // The started request is kept because its intent is the key that receiveResult matches to
        // deliver the answer.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GalleryMainActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("SimpleCameraActivity", pick.intent.getStringExtra("gallery_from"));

        Uri photo = Uri.parse("file:///sdcard/DCIM/Camera/picked.jpg");
        // The answer is delivered as RESULT_OK with the photo Uri as data, as if the gallery had
        // returned it; the editor must be started within this call, since the next started
        // activity is read straight after.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent pip = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectPIPActivity.class.getName(), pip.getComponent().getClassName());
        // The editor gets the Uri as its string form, so the comparison uses photo.toString().
        assertEquals(photo.toString(), pip.getStringExtra("imgUri"));
        assertEquals("frame1", pip.getStringExtra("zipFileName"));
        assertEquals("simple_camera", pip.getStringExtra("from"));
    }
}
