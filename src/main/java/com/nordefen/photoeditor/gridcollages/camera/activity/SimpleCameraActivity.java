/*
 * Implements a camera screen on top of CameraActivity2. onCreate records the screen size and
 * camera id, reads the style passed by start(), inflates the layout and wires a CameraController
 * to the surface view. Button handlers toggle beauty, flash mode and the camera, and the shutter
 * asks the controller for a picture. The controller reports back through cameraCallback:
 * onPictureTaken rotates and saves the bitmap on a background task, then on the UI thread opens
 * the picture-in-picture or art screen chosen by the "beauty_type" extra. Once permissions are
 * granted, an album loader finds the DCIM/Camera album and shows its cover as a round thumbnail;
 * tapping it opens the gallery, and a picked image is routed to the same two screens.
 */
package com.nordefen.photoeditor.gridcollages.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.camera.render.ScreenSize;
import com.nordefen.photoeditor.gridcollages.common.utils.FileSaver;
import com.nordefen.photoeditor.gridcollages.magic.activity.MagicLocalActivity;
import com.nordefen.photoeditor.gridcollages.magic.ui.bean.MagicStyleInfo;
import com.nordefen.photoeditor.gridcollages.main.activity.GalleryMainActivity;
import com.nordefen.photoeditor.gridcollages.market.activity.EffectPIPActivity;
import com.nordefen.photoeditor.gridcollages.matisse.Matisse;
import com.nordefen.photoeditor.gridcollages.matisse.MimeType;
import com.nordefen.photoeditor.gridcollages.matisse.filter.MediaTypeFilter;
import com.nordefen.photoeditor.gridcollages.matisse.internal.entity.Album;
import com.nordefen.photoeditor.gridcollages.matisse.internal.loader.AlbumLoader;
import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.util.LogUtil;
import com.nordefen.photoeditor.gridcollages.util.Shortcuts;
import com.nordefen.photoeditor.gridcollages.util.TaskExecutor;
import com.nordefen.photoeditor.gridcollages.util.Toaster;
import com.nordefen.photoeditor.gridcollages.b.a.ImageLoader;
import com.fentedex.cfilter.camera.CameraHelper;
import com.fentedex.cfilter.controller.CameraController;
import com.fentedex.cfilter.widget.LionCameraSurface;

import java.io.File;

public class SimpleCameraActivity extends CameraActivity2 {

    private LionCameraSurface cameraSurface;
    private ImageView recentPhotoView;
    private ImageView flashButton;
    private ImageView switchCamButton;
    private ImageView beautyButton;

    private CameraController cameraController;
    /**
     * Written on the background task in onPictureTaken and read by the UI-thread runnable that the
     * same task posts afterwards.
     */
    private Uri                                photoUri;

    /**
     * Camera id handed to cameraController.onResume; set in onCreate and replaced by doSwitchCam.
     */
    private int cameraId;

    /**
     * Starts false; showBeautyTips maps it to filter level 1 or 0.
     */
    private boolean         beautyOn;
    private TextView        beautyTipsText;
    private Toast           toast;

    /**
     * Starts at 0, so the first switch always passes the 3-second check in doSwitchCam.
     */
    private long lastSwitchCamTime;

    /**
     * Gallery request code; it differs from the base class's code 1, so the base switch treats it
     * as default.
     */
    private final int      openRecentRequestCode = 16;
    /**
     * Created together with the activity on the main thread, so runnables posted from background
     * tasks run on the UI thread.
     */
    private       Handler  handler     = new Handler();
    /**
     * Set by albumCallback to the first album whose cover lies directly in DCIM/Camera.
     */
    private Album   coverAlbum;
    private AlbumLoader albumLoader;
    private MagicStyleInfo magicStyle;

    /**
     * Matches the flash mode string case-insensitively; any other value, including null, leaves
     * the current icon unchanged.
     */
    private void updateFlashIcon(ImageView flashButton) {
        String flashMode = CameraHelper.getFlashMode();
        LogUtil.d("jsmith", "flashMode:" + flashMode);
        if ("auto".equalsIgnoreCase(flashMode)) {
            flashButton.setImageResource(R.drawable.ic_flash_auto);
        } else if ("on".equalsIgnoreCase(flashMode)) {
            flashButton.setImageResource(R.drawable.ic_flash_on);
        } else if ("off".equalsIgnoreCase(flashMode)) {
            flashButton.setImageResource(R.drawable.ic_flash_off);
        }
    }

    // Reads the style passed in by start()
    private void readApplyStyle() {
        // Null when the caller passed no style; the value is forwarded unchanged as the "data"
        // extra to the art screen.
        magicStyle = (MagicStyleInfo) getIntent().getSerializableExtra("apply_style");
    }

    // Stores the screen size and the current camera id
    private void storeScreenSizeAndCameraId() {

        DisplayMetrics dm = CommonUtils.getScreenPix(SimpleCameraActivity.this);
        // Stored in static fields of ScreenSize, where other code can read them without this
        // activity.
        ScreenSize.width = dm.widthPixels;
        ScreenSize.height = dm.heightPixels;
        cameraId = CameraHelper.getmCameraID();

    }

    private void initViews() {

        cameraSurface = findViewById(R.id.simple_cs);
        recentPhotoView = findViewById(R.id.simple_recent_photo);

        flashButton = findViewById(R.id.btn_flash);
        switchCamButton = findViewById(R.id.btn_switch_cam);
        beautyButton = findViewById(R.id.btn_camera_beauty);
        // All capture and surface events from this controller arrive in cameraCallback.
        cameraController = new CameraController(this, cameraSurface);
        cameraController.setDisplayCallback(cameraCallback);

        // A single Toast with a transparent custom layout is reused; showBeautyTips only swaps the
        // text in beautyTipsText before showing it.
        toast = new Toast(this);
        toast.setDuration(Toast.LENGTH_SHORT);
        View view = LayoutInflater.from(this).inflate(R.layout.toast_transparent, null);
        beautyTipsText = (TextView) view.findViewById(R.id.text);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // Sets the icon for the initial state, beauty off.
        updateBeautyButton();

    }

    private void updateBeautyButton() {
        beautyButton.setImageResource(beautyOn ? R.drawable.ic_beauty_on : R.drawable.ic_beauty_off);
    }

    /**
     * Does nothing and returns false when the activity is null. The extra string is stored as
     * "beauty_type" and later decides which screen receives a captured or picked photo.
     */
    public static boolean start(Activity a, MagicStyleInfo styleInfo, String extra) {
        if (a != null) {
            Intent i = new Intent(a, SimpleCameraActivity.class);
            i.putExtra("apply_style", styleInfo);
            i.putExtra("beauty_type", extra);
            a.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Toggles the flag, pushes the new filter level to the controller and shows the on/off tip.
     */
    public void doBeauty(View v) {
        beautyOn = !beautyOn;
        showBeautyTips();
        updateBeautyButton();

    }

    public void doClose(View v) {
        SimpleCameraActivity.this.onBackPressed();
    }

    /**
     * Click callback for opening the recent pictures.
     */
    public void doOpenRecent(View view) {

        // "gallery_from" carries this class's simple name to the gallery; the picked image comes
        // back in onActivityResult under openRecentRequestCode.
        Intent intent = new Intent(this, GalleryMainActivity.class);
        intent.putExtra("gallery_from", getClass().getSimpleName());
        startActivityForResult(intent, openRecentRequestCode);

    }


    /**
     * Click callback for the shutter button.
     */
    public void doShutter(View v) {
        // The flag is cleared before saving, so further taps do nothing until it is set again.
        if (CameraHelper.isSafeToTakePiture()) {
            CameraHelper.setSafeToTakePiture(false);
            cameraController.savePicture(null, getPhotoRotation());
        }
    }



    /**
     * Click callback for the switch camera button.
     */
    public void doSwitchCam(View v) {
        // Switching needs no capture in progress and more than 3000 ms since the last switch; for
        // example, taps at 10000 ms and 12500 ms are 2500 ms apart, so the second is ignored.
        if (CameraHelper.isSafeToTakePiture() && System.currentTimeMillis() - lastSwitchCamTime > 3000) {
            lastSwitchCamTime = System.currentTimeMillis();
            // Touch focus is off during the switch and comes back only when the new id equals the
            // back-facing constant.
            cameraSurface.setSafeToTouchFocus(false);
            cameraId = CameraHelper.switchCamera();
            // The flash button is hidden when the newly selected camera has no flash; otherwise
            // its icon is refreshed.
            if (!CameraHelper.isFlashSupported()) {
                flashButton.setVisibility(View.GONE);
            } else {
                flashButton.setVisibility(View.VISIBLE);
                updateFlashIcon(flashButton);
            }
            // Restarts the preview on the newly selected camera.
            cameraController.onResume(cameraId);
            if (cameraSurface != null) {
                cameraSurface.setSafeToTouchFocus(cameraId == Camera.CameraInfo.CAMERA_FACING_BACK);
            }
        }
    }

    /**
     * 切换闪光灯模式
     */
    public void doSwitchFlashMode(View v) {
        // Moves to the next flash mode, then redraws the icon from the mode CameraHelper now
        // reports.
        CameraHelper.switchFlashMode();
        updateFlashIcon(flashButton);

    }

    @Override
    public void initAfterPermissionGranted() {
        // 加载相册，用于显示最近一张相机照片
        Matisse.from(SimpleCameraActivity.this).choose(MimeType.ofImage()).showSingleMediaType(true).addFilter(new MediaTypeFilter(MimeType.ofNeedImage()));
        // The preceding Matisse call restricts selection to images; the loader's results arrive in
        // albumCallback.onAlbumLoad.
        albumLoader = new AlbumLoader();
        albumLoader.onCreate(SimpleCameraActivity.this, albumCallback);
        albumLoader.loadAlbums();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case openRecentRequestCode:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        // Routes by the "beauty_type" extra from start(). "pip" sends the URI as a
                        // string plus an optional zip name; "art" sends the Uri object and the
                        // style; any other value opens nothing.
                        String type = getIntent().getStringExtra("beauty_type");

                        if (TextUtils.equals(type, "pip")) {
                            Intent intent = new Intent(SimpleCameraActivity.this, EffectPIPActivity.class);
                            intent.putExtra("from", "simple_camera");

                            String filematerial = getIntent().getStringExtra("zipFileName");
                            if (!TextUtils.isEmpty(filematerial)) {
                                intent.putExtra("zipFileName", filematerial);
                            }

                            intent.putExtra("imgUri", uri.toString());
                            startActivity(intent);
                        } else if (TextUtils.equals(type, "art")) {
                            Intent intent = new Intent(SimpleCameraActivity.this, MagicLocalActivity.class);
                            intent.putExtra("from", "simple_camera");
                            intent.putExtra("uri", uri);
                            intent.putExtra("data", magicStyle);
                            startActivity(intent);
                        }

                    }
                }
                break;
            default:
                break;
        }
        // Passes every code up, so the base class still handles its permission result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen size and camera id are stored first; initViews must follow setContentView because
        // it looks up views in that layout.
        storeScreenSizeAndCameraId();
        readApplyStyle();
        setContentView(R.layout.activity_simple_camera);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Releases the controller, the album loader and the toast; the loader and toast are then
        // nulled.
        super.onDestroy();

        if (cameraController != null) {
            cameraController.onDestroy();
        }
        if (albumLoader != null) {
            albumLoader.onDestroy();
            albumLoader = null;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraController != null) {
            // The controller is paused and any visible tip is cancelled so it does not stay on
            // screen over other activities.
            cameraController.onPause();
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flash icon is refreshed, then the preview restarts with the stored cameraId, which
        // may have changed through doSwitchCam.
        updateFlashIcon(flashButton);
        if (cameraController != null) {
            cameraController.onResume(cameraId);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (toast != null) {
            toast.cancel();
        }
    }

    protected void showBeautyTips(boolean... showToast) {
        // Shows the toast unless the first argument is false: showBeautyTips() and
        // showBeautyTips(true) show it, showBeautyTips(false) does not.
        boolean showTipsToast = !(showToast != null && showToast.length > 0 && !showToast[0]);
        // The filter level is applied on every call, even when the toast is suppressed.
        cameraController.setFilterBeautyLevel(beautyOn ? 1 : 0);
        if (showTipsToast) {
            beautyTipsText.setText(beautyOn ? R.string.beauty_on : R.string.beauty_off);
            toast.show();
        }
    }

    private CameraController.DisplayCallback cameraCallback = new CameraController.DisplayCallback() {
        @Override
        public void onPictureTaken(final Bitmap b) {
            // A null bitmap is ignored, so nothing is saved and no screen opens.
            if (b != null) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Rotation is computed again here, from the orientation remembered when
                        // this task runs.
                        final Bitmap rotated = Shortcuts.rotatePicture(getPhotoRotation(), b);

                        // A null result means saving failed and leads to the failure toast below.
                        photoUri = FileSaver.saveShutterJPEGResult(SimpleCameraActivity.this, rotated, false);

                        if (photoUri != null) {
                            // Navigation is posted with runOnUiThread and the failure toast
                            // through handler; both run on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String type = getIntent().getStringExtra("beauty_type");

                                    // With no type the photo is saved but no follow-up screen
                                    // opens.
                                    if (!TextUtils.isEmpty(type)) {
                                        if (TextUtils.equals(type, "pip")) {
                                            Intent intent = new Intent(SimpleCameraActivity.this, EffectPIPActivity.class);

                                            String filematerial = getIntent().getStringExtra("zipFileName");
                                            intent.putExtra("from", "simple_camera");
                                            if (!TextUtils.isEmpty(filematerial)) {
                                                intent.putExtra("zipFileName", filematerial);
                                            }
                                            // The picture-in-picture screen takes the URI as a
                                            // string, while the art screen below takes the Uri
                                            // object.
                                            intent.putExtra("imgUri", photoUri.toString());
                                            startActivity(intent);
                                        } else if (TextUtils.equals(type, "art")) {
                                            Intent intent = new Intent(SimpleCameraActivity.this, MagicLocalActivity.class);
                                            intent.putExtra("from", "simple_camera");
                                            intent.putExtra("uri", photoUri);
                                            intent.putExtra("data", magicStyle);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });

                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toaster.show(getString(R.string.take_pic_failed), Toast.LENGTH_LONG);
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void onError() {

        }

        @Override
        public void surfaceChanged() {

            // View changes are wrapped in runOnUiThread so this callback works whichever thread
            // calls it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (CameraHelper.isFlashSupported()) {
                        // Even when flash is supported, the button shows only while the selected
                        // id equals the back-facing constant.
                        flashButton.setVisibility(CameraHelper.getmCameraID() == Camera.CameraInfo.CAMERA_FACING_BACK ? View.VISIBLE : View.GONE);
                        updateFlashIcon(flashButton);
                    } else {
                        flashButton.setVisibility(View.GONE);
                    }
                }
            });

        }
    };

    private AlbumLoader.AlbumCallback albumCallback = new AlbumLoader.AlbumCallback() {
        @Override
        public void onAlbumLoad(Cursor cursor) {

            // The path is built as the public DCIM directory plus "Camera" and compared exactly
            // with each cover file's parent directory.
            String cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + File.separator + "Camera";

            // The first row is skipped; the loop looks for the DCIM/Camera album
            cursor.moveToFirst();
            while (cursor.moveToNext()) {
                Album item = Album.valueOf(cursor);
                String albumId = item.getId();
                String photoPath = item.getCoverPath();

                File file = new File(photoPath);

                // The album with id "-1" is excluded; the first album whose cover sits directly in
                // the camera directory wins.
                if (!albumId.equals("-1") && cameraDir.equals(file.getParent())) {
                    coverAlbum = item;
                    break;
                }
            }

            // The thumbnail becomes clickable only when a camera album with a non-empty cover path
            // was found.
            if (coverAlbum != null && !TextUtils.isEmpty(coverAlbum.getCoverPath())) {
                recentPhotoView.setClickable(true);
                // Builds a file-scheme Uri from the raw cover path for the image loader.
                Uri uri = new Uri.Builder().scheme("file").path(coverAlbum.getCoverPath()).build();
                ImageLoader.loadCircleImage(SimpleCameraActivity.this, uri, recentPhotoView);
            } else {
                recentPhotoView.setClickable(false);
            }

        }

        @Override
        public void onAlbumReset() {
            // A reset is only logged and the thumbnail is left as it is.
            Log.d("jsmith", "onALbumLoad.onAlbumReset");
        }
    };

}
