/*
 * Robolectric tests drive the camera screen from its permission request through recreation,
 * shooting, saving, returning a capture to a caller and placing scene stickers. A local server set
 * is started once per class and its base URL is published through a system property before any
 * activity is built. Before each test, camera 0 is registered as a back camera turned 90 degrees,
 * and camera state held by CameraHelper is released. A shadowed Camera hands back a synthetic JPEG
 * synchronously. Work done off the main thread is awaited by polling with short sleeps and
 * draining the main looper.
 */
package com.nordefen.photoeditor.gridcollages.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.fragment.CameraFragment;
import com.nordefen.photoeditor.gridcollages.common.activity.RuntimePermissionActivity;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.servers.Servers;
import com.fentedex.cfilter.camera.CameraHelper;
import com.fentedex.photoedit.sticker.DrawableSticker;
import com.fentedex.photoedit.sticker.Sticker;
import com.fentedex.photoedit.sticker.StickerBean;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.photoview.StickerCameraView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {
    /**
     * The order matters: the permission test compares the requested array element by element, and
     * openCamera grants the same three up front.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private final Application app = RuntimeEnvironment.getApplication();
    private static Servers servers;

    /** The replacement servers, on a free loopback port, answer the app's start and its scene downloads. */
    @BeforeClass
    public static void startServers() throws Exception {
        // Port 0 asks the system for any free port, so baseUrl() is read back afterwards rather
        // than built from a fixed number.
        servers = Servers.start(new File(Servers.DATA_DIR), 0);
        // Set once, before any test builds an activity, so every activity in the class sees the
        // same URL under this property name.
        System.setProperty(OkHttpManager.SERVER_PROPERTY, servers.baseUrl());
    }

    @AfterClass
    public static void stopServers() {
        // Runs once after the last test.
        servers.stop();
    }

    @Before
    public void backCamera() {
        // A sensor orientation of 90 is what makes the saved shot portrait with the sensor's left
        // half on top, as the shot tests expect.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // Released before each test so a camera held by CameraHelper from an earlier test does not
        // carry over.
        CameraHelper.releaseCamera();
    }

    /**
     * The camera hands over a JPEG for each picture, as a device's does.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Static because Robolectric creates the shadow instances itself; shoot() fills it before
         * the shutter is pressed, and takePicture passes whatever it holds, null if it was never
         * set.
         */
        static byte[] jpeg;
        /**
         * The real Camera this shadow stands behind, handed to the callback the way a device
         * camera passes itself.
         */
        @RealObject
        private Camera camera;

        /**
         * The shutter and raw callbacks are never called. The JPEG callback runs at once on the
         * calling thread, so saving starts inside the shutter press.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback picture) {
            picture.onPictureTaken(jpeg, camera);
        }
    }

    /**
     * Runs every task queued on the main looper up to now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the background threads (the GL thread, the task executor) work and runs what they post
     * to the main thread, until done.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        // At most 200 rounds of 25 ms, about five seconds. The condition is checked before the
        // first sleep. On timeout the loop just ends, so the asserts that follow are what report
        // the failure.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    private static Bitmap read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Each channel must differ by less than 60, to absorb JPEG artefacts and edge blending; alpha
     * is ignored. For example, red against (230, 20, 10) passes.
     */
    private static boolean near(int expected, int color) {
        return Math.abs(Color.red(expected) - Color.red(color)) < 60
                && Math.abs(Color.green(expected) - Color.green(color)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(color)) < 60;
    }

    /**
     * A 400x300 sensor picture, its left half red and its right half blue.
     */
    private static byte[] sensorPicture() {
        // Erased to blue first, then the clip limits drawColor to x 0 to 199, so only the left
        // half turns red. It is compressed at quality 95.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(0, 0, 200, 300);
        canvas.drawColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /**
     * Permissions are granted before the activity is built, so it shows the camera straight away
     * instead of asking. setup() runs create, start and resume, and idle() commits the fragment
     * transaction so the lookup finds it.
     */
    private CameraFragment openCamera(Intent intent) {
        shadowOf(app).grantPermissions(PERMISSIONS);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        idle();
        return (CameraFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_containter);
    }

    /**
     * Presses the shutter. A preview started on the GL surface is what makes a shot safe; GL does
     * not run here.
     */
    private static void shoot(CameraFragment fragment) {
        // Must be set before the press, because takePicture delivers these bytes synchronously.
        JpegCamera.jpeg = sensorPicture();
        CameraHelper.setSafeToTakePiture(true);
        long now = SystemClock.uptimeMillis();
        // Only a down event at (10, 10) is sent; no up event follows.
        fragment.getView().findViewById(R.id.btn_camera_shutter)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void asksForItsPermissionsThenShowsTheCamera() {
        // With nothing granted, the activity starts the permission screen for a result and adds no
        // camera fragment yet.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RuntimePermissionActivity.class.getName(), request.intent.getComponent().getClassName());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragment_containter));

        // The permission screen is built from the exact intent the camera activity sent, as the
        // system would launch it.
        RuntimePermissionActivity permissions = Robolectric.buildActivity(RuntimePermissionActivity.class,
                request.intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(permissions).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);
        // The grant is recorded on the application as well as delivered through the callback, so
        // later permission checks agree with the result.
        shadowOf(app).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
        permissions.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertTrue(permissions.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());

        // Hands the permission screen's result back to the camera activity; the idle() after it
        // commits the camera fragment that the result triggers.
        shadowOf(activity).receiveResult(request.intent, shadowOf(permissions).getResultCode(),
                shadowOf(permissions).getResultIntent());
        idle();
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.fragment_containter);
        assertTrue(fragment instanceof CameraFragment);
        assertTrue(fragment.isVisible());
    }

    /** Turning the phone rebuilds the camera screen, which then still holds a single camera, not two stacked. */
    @Test
    public void aRebuiltCameraScreenHoldsOneCamera() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class).setup();
        idle();
        // Destroys the activity and builds it again from saved state, restoring fragments that
        // were already in the container.
        camera.recreate();
        idle();

        // Counts the fragments attached to the container; one camera added again on top of the
        // restored one would make this two.
        int inContainer = 0;
        for (Fragment fragment : camera.get().getFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragment_containter) {
                inContainer++;
            }
        }
        assertEquals(1, inContainer);
    }

    @Test
    public void aShotIsTurnedMergedWithThePlacedStickerAndSavedAsJpeg() throws Exception {
        CameraFragment fragment = openCamera(new Intent());
        StickerCameraView stickers = fragment.getView().findViewById(R.id.sticker_view_camera);
        Bitmap green = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // A 100x100 solid green sticker, so any sampled pixel inside it should read green.
        stickers.addSticker(new DrawableSticker(new BitmapDrawable(app.getResources(), green), new StickerBean("test")));
        idle();
        // The centre is kept as a fraction of the view because the photo's size differs from the
        // view's. For example, a centre at (540, 960) in a 1080x1920 view gives (0.5, 0.5).
        PointF centre = stickers.getStickers().get(0).getMappedCenterPoint();
        float x = centre.x / stickers.getWidth();
        float y = centre.y / stickers.getHeight();

        // The wait below ends as soon as this directory holds any entry.
        final File dir = new File(FileSaver.getCameraDir(app));
        shoot(fragment);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dir.list() != null && dir.list().length > 0;
            }
        });
        File[] saved = dir.listFiles();
        // Exactly one file: one press must save one photo.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap photo = read(saved[0]);
        int w = photo.getWidth();
        int h = photo.getHeight();
        // Sensor 90 degrees from the upright phone: the red left half of the sensor is on top.
        assertTrue(w < h);
        // Samples are taken 10% in from the top left and the bottom right. For a 300x400 photo
        // these are (30, 40), expected red, and (270, 360), expected blue.
        assertTrue(near(Color.RED, photo.getPixel(w / 10, h / 10)));
        assertTrue(near(Color.BLUE, photo.getPixel(w * 9 / 10, h * 9 / 10)));
        // The sticker's view fraction mapped into the photo must land on green, so the sticker was
        // drawn where it sat on screen.
        assertTrue(near(Color.GREEN, photo.getPixel((int) (x * w), (int) (y * h))));
    }

    @Test
    public void anImageCaptureCallerGetsTheShotAtItsUri() throws Exception {
        final File target = new File(app.getExternalCacheDir(), "capture.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file is passed as the intent's clip data; no EXTRA_OUTPUT extra is set.
        intent.setClipData(ClipData.newRawUri(null, Uri.fromFile(target)));
        CameraFragment fragment = openCamera(intent);

        shoot(fragment);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return target.exists();
            }
        });
        Activity activity = fragment.getActivity();
        // The caller must get RESULT_OK, and the camera activity must finish to return to it.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap photo = read(target);
        // Pixels in the middle column, 5 px from the top and 5 px from the bottom, show the same
        // rotation: red above, blue below.
        assertTrue(near(Color.RED, photo.getPixel(photo.getWidth() / 2, 5)));
        assertTrue(near(Color.BLUE, photo.getPixel(photo.getWidth() / 2, photo.getHeight() - 5)));
    }

    private static View sceneTitle(CameraFragment fragment, String name) {
        // The first child of the scene list holds the title views. Every one of them is cast to
        // TextView, and the last title matching the name is returned.
        ViewGroup titles = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.recycle_scene)).getChildAt(0);
        View title = null;
        for (int i = 0; i < titles.getChildCount(); i++) {
            if (name.equals(((TextView) titles.getChildAt(i)).getText().toString())) {
                title = titles.getChildAt(i);
            }
        }
        assertNotNull(title);
        return title;
    }

    @Test
    public void aSceneTapPlacesItsStickersAtTheirIntroPositions() {
        CameraFragment fragment = openCamera(new Intent());
        // PARTY is placed without a download, so draining the main looper is enough before
        // counting.
        sceneTitle(fragment, "PARTY").performClick();
        idle();

        StickerCameraView stickers = fragment.getView().findViewById(R.id.sticker_view_camera);
        List<Sticker> placed = stickers.getStickers();
        assertEquals(3, placed.size());
        // scene_intro.json: party's materials 1 to 3 at these fractions of the view.
        float[][] intro = {{0.08f, 0.08f}, {0.62f, 0.1f}, {0.4f, 0.7f}};
        for (Sticker sticker : placed) {
            PointF centre = sticker.getMappedCenterPoint();
            // Sticker indices start at 1, so index 1 reads row 0.
            float[] at = intro[sticker.index - 1];
            // The expected centre is the view width times the intro fraction plus half the
            // sticker's width. For example, in a 1000 px wide view a 100 px wide sticker 1 is at
            // 80 + 50 = 130, within 1 px.
            assertEquals(stickers.getWidth() * at[0] + sticker.getWidth() / 2, centre.x, 1);
            assertEquals(stickers.getHeight() * at[1] + sticker.getHeight() / 2, centre.y, 1);
        }
    }

    @Test
    public void aServerSceneIsDownloadedAndPlacesEachStickerAtItsOwnIntro() throws Exception {
        // The app's start has cached the content server's market, scenes included.
        waitUntil(() -> PreferenceHelper.getLocalStatShared(app).getLong("last_market_update_time", 0) != 0);
        CameraFragment fragment = openCamera(new Intent());
        sceneTitle(fragment, "BEACH").performClick();
        final StickerCameraView stickers = fragment.getView().findViewById(R.id.sticker_view_camera);
        // BEACH stickers arrive after a download, so the test polls until both are placed; the
        // idle() after that runs any placement still queued.
        waitUntil(() -> stickers.getStickers().size() == 2);
        idle();

        // Expected values are read from the same content.json the server serves, from material
        // 401's intro, keyed as "<index>.png".
        JSONObject intros = new JSONObject(new String(Files.readAllBytes(Paths.get(Servers.DATA_DIR,
                "content", "content.json")), StandardCharsets.UTF_8)).getJSONObject("materials")
                .getJSONObject("401").getJSONObject("intro");
        List<Sticker> placed = stickers.getStickers();
        assertEquals(2, placed.size());
        // Distinct indices make sure each of the two intro entries is checked rather than one of
        // them twice.
        assertTrue(placed.get(0).index != placed.get(1).index);
        for (Sticker sticker : placed) {
            JSONObject intro = intros.getJSONObject(sticker.index + ".png");
            PointF centre = sticker.getMappedCenterPoint();
            assertEquals(stickers.getWidth() * intro.getDouble("x") + sticker.getWidth() / 2, centre.x, 1);
            assertEquals(stickers.getHeight() * intro.getDouble("y") + sticker.getHeight() / 2, centre.y, 1);
            // The rotation must match the intro's rotate value within half a degree.
            assertEquals(intro.getDouble("rotate"), sticker.getCurrentAngle(), 0.5);
            float[] corners = sticker.getMappedBoundPoints();
            // The distance between the first two mapped bound points measures the sticker's edge
            // along its slant and must equal relative_scale times the view width, within 2% of the
            // width. For example, a 1000 px view and a scale of 0.3 give 300 ± 20.
            assertEquals(stickers.getWidth() * intro.getDouble("relative_scale"),
                    Math.hypot(corners[2] - corners[0], corners[3] - corners[1]), stickers.getWidth() * 0.02);
        }
    }
}
