package com.fentedex.cfilter.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewConfiguration;

import com.fentedex.cfilter.filter.param.FilterParams;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * The one android.hardware.Camera the app holds: opening and releasing it, which camera is used,
 * flash, touch focus and pinch zoom. The metrics are the size of the preview area; preview and
 * picture sizes are picked to its aspect so that a shot shows what the preview showed.
 */
public class CameraHelper {
    private static final String[] FLASH_MODES = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON};

    private static Camera camera;
    private static int mCameraID = Camera.CameraInfo.CAMERA_FACING_BACK;
    private static int displayOrientation;
    private static SurfaceTexture previewTexture;
    private static String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private static volatile boolean safeToTakePicture = false;
    private static int metricsWidth, metricsHeight;
    private static float pinchDistance = -1;

    public static synchronized Camera getCamera() {
        return camera;
    }

    public static int getmCameraID() {
        return mCameraID;
    }

    public static void setmCameraID(int cameraId) {
        mCameraID = cameraId;
    }

    /**
     * The id of the first front-facing camera, or -1 when there is none.
     */
    public static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Releases the camera and moves to the next one facing the other way; returns its id (the
     * same id when there is no such camera). The caller opens it.
     */
    public static synchronized int switchCamera() {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            return mCameraID;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        int facing = info.facing;
        for (int i = 1; i < count; i++) {
            int id = (mCameraID + i) % count;
            Camera.getCameraInfo(id, info);
            if (info.facing != facing) {
                releaseCamera();
                mCameraID = id;
                break;
            }
        }
        return mCameraID;
    }

    /**
     * Opens the camera (keeping it when that one is already open), turned for the activity's
     * display, with the chosen flash mode; null when it can't be opened.
     */
    public static synchronized Camera openCamera(Activity activity, int cameraId) {
        if (camera != null && cameraId == mCameraID) {
            return camera;
        }
        releaseCamera();
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        mCameraID = cameraId;

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        try {
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters params = camera.getParameters();
            Camera.Size preview = pickSize(params.getSupportedPreviewSizes(),
                    metricsHeight > 0 ? Math.max(metricsWidth, metricsHeight) : 1920);
            if (preview != null) {
                params.setPreviewSize(preview.width, preview.height);
            }
            Camera.Size picture = pickSize(params.getSupportedPictureSizes(), FilterParams.maxTextureSize);
            if (picture != null) {
                params.setPictureSize(picture.width, picture.height);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            List<String> flashModes = params.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                params.setFlashMode(flashMode);
            }
            camera.setParameters(params);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * Of the sizes whose longer side is at most maxSide, the one closest to the preview area's
     * aspect, the largest of those; null when none fits.
     */
    private static Camera.Size pickSize(List<Camera.Size> sizes, int maxSide) {
        if (sizes == null) {
            return null;
        }
        float target = metricsWidth > 0 && metricsHeight > 0
                ? (float) Math.max(metricsWidth, metricsHeight) / Math.min(metricsWidth, metricsHeight) : 4f / 3;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (Math.max(size.width, size.height) > maxSide) {
                continue;
            }
            float diff = Math.abs((float) Math.max(size.width, size.height) / Math.min(size.width, size.height) - target);
            if (best == null || diff < bestDiff - 0.01f
                    || (diff < bestDiff + 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = Math.min(diff, bestDiff);
            }
        }
        return best;
    }

    /**
     * Shows the open camera's preview on the texture; true when it started now, false when it
     * already runs there or can't start. A started preview makes taking a picture safe.
     */
    public static synchronized boolean startPreview(SurfaceTexture texture) {
        if (camera == null || texture == null || texture == previewTexture) {
            return false;
        }
        try {
            camera.stopPreview();
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        previewTexture = texture;
        safeToTakePicture = true;
        return true;
    }

    public static synchronized void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera = null;
        }
        previewTexture = null;
        safeToTakePicture = false;
    }

    public static boolean isSafeToTakePiture() {
        return safeToTakePicture;
    }

    public static void setSafeToTakePiture(boolean safe) {
        safeToTakePicture = safe;
    }

    public static synchronized boolean isFlashSupported() {
        if (camera == null) {
            return false;
        }
        List<String> modes = camera.getParameters().getSupportedFlashModes();
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
    }

    public static String getFlashMode() {
        return flashMode;
    }

    /**
     * Off, auto, on, off again…, skipping modes the open camera lacks.
     */
    public static synchronized void switchFlashMode() {
        List<String> supported = camera == null ? null : camera.getParameters().getSupportedFlashModes();
        int index = 0;
        for (int i = 0; i < FLASH_MODES.length; i++) {
            if (FLASH_MODES[i].equals(flashMode)) {
                index = i;
            }
        }
        for (int i = 1; i <= FLASH_MODES.length; i++) {
            String mode = FLASH_MODES[(index + i) % FLASH_MODES.length];
            if (supported == null || supported.contains(mode)) {
                flashMode = mode;
                break;
            }
        }
        if (supported != null && supported.contains(flashMode)) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setFlashMode(flashMode);
                camera.setParameters(params);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Focuses (and meters) on the touched point of a view of the given size, when the camera
     * takes focus areas.
     */
    public static synchronized void touchFocus(int x, int y, int viewWidth, int viewHeight) {
        if (camera == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxNumFocusAreas() <= 0) {
                return;
            }
            // The view point in the camera's -1000..1000 space, which is the sensor's: mirrored
            // back for the front camera, then turned back by the display orientation.
            float vx = x * 2000f / viewWidth - 1000;
            float vy = y * 2000f / viewHeight - 1000;
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraID, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                vx = -vx;
            }
            float cx = vx, cy = vy;
            switch (displayOrientation) {
                case 90: cx = vy; cy = -vx; break;
                case 180: cx = -vx; cy = -vy; break;
                case 270: cx = -vy; cy = vx; break;
            }
            Rect rect = new Rect(clamp(cx - 100), clamp(cy - 100), clamp(cx + 100), clamp(cy + 100));
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(rect, 1000));
            camera.cancelAutoFocus();
            params.setFocusAreas(areas);
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(params);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static int clamp(float value) {
        return (int) Math.max(-1000, Math.min(1000, value));
    }

    /**
     * Pinch zoom: each change of the two fingers' distance by more than a touch slop zooms the
     * camera one step in or out.
     */
    public static synchronized void postScaleEvent(Context context, MotionEvent event) {
        if (camera == null || event.getPointerCount() < 2) {
            pinchDistance = -1;
            return;
        }
        float distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || pinchDistance < 0) {
            pinchDistance = distance;
            return;
        }
        if (Math.abs(distance - pinchDistance) < ViewConfiguration.get(context).getScaledTouchSlop()) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (params.isZoomSupported()) {
                int zoom = params.getZoom() + (distance > pinchDistance ? 1 : -1);
                params.setZoom(Math.max(0, Math.min(params.getMaxZoom(), zoom)));
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        pinchDistance = distance;
    }

    public static void setMetricsWidth(int width) {
        metricsWidth = width;
    }

    public static void setMetricsHeight(int height) {
        metricsHeight = height;
    }

    /**
     * How far the preview is turned from the sensor, in degrees clockwise.
     */
    public static int getDisplayOrientation() {
        return displayOrientation;
    }

    public static int getMetricsWidth() {
        return metricsWidth;
    }

    public static int getMetricsHeight() {
        return metricsHeight;
    }
}
