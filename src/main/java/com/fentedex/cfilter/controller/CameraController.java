package com.fentedex.cfilter.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.fentedex.cfilter.camera.CameraHelper;
import com.fentedex.cfilter.core.FilterRenderer;
import com.fentedex.cfilter.engine.gl.filter.BaseFilter;
import com.fentedex.cfilter.filter.base.image.ImageFilter;
import com.fentedex.cfilter.filter.beauty.skin.BeautyFilter;
import com.fentedex.cfilter.filter.param.FilterParams;
import com.fentedex.cfilter.utils.GlUtils;
import com.fentedex.cfilter.utils.TextureCoordinates;
import com.fentedex.cfilter.widget.LionCameraSurface;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera on a LionCameraSurface: its preview drawn through the beauty level and the filter,
 * and shots taken through the same. The camera's frames arrive in an external texture, which a
 * first pass copies, cropped to the surface, into an ordinary texture for the filters.
 */
public class CameraController extends FilterRenderer implements SurfaceTexture.OnFrameAvailableListener {
    private static final String CAMERA_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 textureTransform;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";

    private static final String CAMERA_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public interface DisplayCallback {
        /**
         * On the main thread: the shot as the sensor saw it (the caller turns it upright), or
         * null when none could be taken.
         */
        void onPictureTaken(Bitmap bitmap);

        /**
         * The camera could not be opened.
         */
        void onError();

        /**
         * The preview has started on the camera now chosen; not on the main thread.
         */
        void surfaceChanged();
    }

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CameraInputFilter inputFilter = new CameraInputFilter();
    private final ImageFilter imageFilter = new ImageFilter();
    private final BeautyFilter beautyFilter;
    private final FloatBuffer cropBuffer = createBuffer(TextureCoordinates.COVER_TEXTURE);
    private final FloatBuffer coverBuffer = createBuffer(TextureCoordinates.COVER_TEXTURE);
    private final float[] transform = new float[16];
    private volatile SurfaceTexture surfaceTexture;
    private FrameTarget cameraTarget, beautyTarget;
    private volatile int previewWidth, previewHeight;
    private volatile int beautyLevel;
    private DisplayCallback displayCallback;

    public CameraController(Activity activity, LionCameraSurface surface) {
        super(activity, surface);
        this.activity = activity;
        beautyFilter = new BeautyFilter(activity);
    }

    public void setDisplayCallback(DisplayCallback callback) {
        displayCallback = callback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        FilterParams.initMagicFilterParam(gl);
        inputFilter.init();
        beautyFilter.init();
        imageFilter.init();
        if (filter != null) {
            filter.init();
        }
        // A new context holds none of the old textures.
        cameraTarget = null;
        beautyTarget = null;
        textureId = GlUtils.getExternalOESTextureID();
        SurfaceTexture texture = new SurfaceTexture(textureId);
        texture.setOnFrameAvailableListener(this);
        SurfaceTexture old = surfaceTexture;
        surfaceTexture = texture;
        if (old != null) {
            old.release();
        }
        startPreview();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        if (cameraTarget != null) {
            cameraTarget.release();
            beautyTarget.release();
        }
        cameraTarget = new FrameTarget(width, height);
        beautyTarget = new FrameTarget(width, height);
        beautyFilter.onOutputSizeChanged(width, height);
        imageFilter.onOutputSizeChanged(width, height);
        onFilterChanged();
        updateCrop();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        SurfaceTexture texture = surfaceTexture;
        if (texture == null || cameraTarget == null) {
            return;
        }
        texture.updateTexImage();
        texture.getTransformMatrix(transform);
        cameraTarget.bind();
        inputFilter.draw(textureId, transform, vertexBuffer, cropBuffer);
        int frame = cameraTarget.texture;
        if (beautyLevel > 0) {
            beautyTarget.bind();
            beautyFilter.onDrawFrame(frame, vertexBuffer, coverBuffer);
            frame = beautyTarget.texture;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        if (filter == null || !filter.onDrawFrame(frame, vertexBuffer, coverBuffer)) {
            imageFilter.onDrawFrame(frame, vertexBuffer, coverBuffer);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        glSurfaceView.requestRender();
    }

    /**
     * Opens the camera and shows its preview; DisplayCallback.onError when it can't be opened.
     */
    public void onResume(int cameraId) {
        if (CameraHelper.openCamera(activity, cameraId) == null) {
            if (displayCallback != null) {
                displayCallback.onError();
            }
            return;
        }
        super.onResume();
        startPreview();
    }

    @Override
    public void onPause() {
        CameraHelper.releaseCamera();
        super.onPause();
        // The paused surface drops its context, and the texture with it.
        SurfaceTexture texture = surfaceTexture;
        surfaceTexture = null;
        if (texture != null) {
            texture.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CameraHelper.releaseCamera();
    }

    private void startPreview() {
        if (!CameraHelper.startPreview(surfaceTexture)) {
            return;
        }
        try {
            Camera.Size size = CameraHelper.getCamera().getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                updateCrop();
            }
        });
        glSurfaceView.requestRender();
        if (displayCallback != null) {
            displayCallback.surfaceChanged();
        }
    }

    /**
     * Crops the camera frame to the surface's aspect, about its centre; GL thread.
     */
    private void updateCrop() {
        if (surfaceWidth == 0 || previewHeight == 0) {
            return;
        }
        // The preview size is the sensor's; the frame on the surface is turned like the display.
        float frameRatio = (float) previewWidth / previewHeight;
        if (CameraHelper.getDisplayOrientation() % 180 != 0) {
            frameRatio = 1 / frameRatio;
        }
        float surfaceRatio = (float) surfaceWidth / surfaceHeight;
        float scaleX = frameRatio > surfaceRatio ? surfaceRatio / frameRatio : 1;
        float scaleY = frameRatio > surfaceRatio ? 1 : frameRatio / surfaceRatio;
        float[] coords = new float[TextureCoordinates.COVER_TEXTURE.length];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = 0.5f + (TextureCoordinates.COVER_TEXTURE[i] - 0.5f) * (i % 2 == 0 ? scaleX : scaleY);
        }
        cropBuffer.clear();
        cropBuffer.put(coords).position(0);
    }

    /**
     * 0 turns beauty off; 1 to 5 are ever stronger.
     */
    public void setFilterBeautyLevel(int level) {
        beautyLevel = level;
        beautyFilter.setBeautyLevel(level);
        glSurfaceView.requestRender();
    }

    /**
     * Takes a picture and hands it, cropped to the preview, with the beauty level and the filter,
     * to DisplayCallback.onPictureTaken. rotation is the clockwise turn the caller gives the
     * shot to make it upright.
     */
    public void savePicture(Camera.ShutterCallback shutter, final int rotation) {
        Camera camera = CameraHelper.getCamera();
        if (camera == null) {
            onGetBitmapFromGL(null, true);
            return;
        }
        try {
            camera.takePicture(shutter, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    try {
                        camera.startPreview();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    glSurfaceView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap picture = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                            if (picture == null) {
                                onGetBitmapFromGL(null, true);
                                return;
                            }
                            picture = cropToPreview(picture, rotation);
                            if (beautyLevel > 0) {
                                picture = beautify(picture);
                            }
                            getBitmapFromGL(picture, true);
                        }
                    });
                }
            });
        } catch (RuntimeException e) {
            // No preview running.
            e.printStackTrace();
            onGetBitmapFromGL(null, true);
        }
    }

    /**
     * The part of the shot that the preview showed. A front camera's preview is mirrored, so its
     * shot is mirrored too, about the axis that stands upright once the shot is turned by
     * rotation.
     */
    private static Bitmap cropToPreview(Bitmap picture, int rotation) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int w = width;
        int h = height;
        if (CameraHelper.getMetricsWidth() > 0 && CameraHelper.getMetricsHeight() > 0) {
            float ratio = (float) CameraHelper.getMetricsWidth() / CameraHelper.getMetricsHeight();
            if (CameraHelper.getDisplayOrientation() % 180 != 0) {
                ratio = 1 / ratio;
            }
            w = Math.min(width, Math.round(height * ratio));
            h = Math.min(height, Math.round(width / ratio));
        }
        Matrix matrix = new Matrix();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(CameraHelper.getmCameraID(), info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.setScale(rotation % 180 == 0 ? -1 : 1, rotation % 180 == 0 ? 1 : -1);
        }
        if (w == width && h == height && matrix.isIdentity()) {
            return picture;
        }
        Bitmap result = Bitmap.createBitmap(picture, (width - w) / 2, (height - h) / 2, w, h, matrix, false);
        picture.recycle();
        return result;
    }

    /**
     * The picture through the beauty filter, at its own size; GL thread.
     */
    private Bitmap beautify(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        FrameTarget target = new FrameTarget(width, height);
        int source = GlUtils.loadTexture(picture, -1);
        target.bind();
        beautyFilter.onOutputSizeChanged(width, height);
        // RESULT_TEXTURE: read back bottom row first, the picture comes out upright.
        beautyFilter.onDrawFrame(source, vertexBuffer, coverBuffer);
        Bitmap result = target.read();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteTextures(1, new int[]{source}, 0);
        target.release();
        beautyFilter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        picture.recycle();
        return result;
    }

    /**
     * The filtered shot, or (failed) the unfiltered one or null: to the callback on the main
     * thread.
     */
    @Override
    protected void onGetBitmapFromGL(final Bitmap bitmap, boolean... failed) {
        if (bitmap == null) {
            CameraHelper.setSafeToTakePiture(true);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (displayCallback != null) {
                    displayCallback.onPictureTaken(bitmap);
                }
            }
        });
    }

    /**
     * Draws the camera's external texture with the SurfaceTexture's transform.
     */
    private static class CameraInputFilter extends BaseFilter {
        private int transformLocation;
        private int samplerLocation;
        private int cameraTexture;
        private float[] transform;

        CameraInputFilter() {
            super(CAMERA_VERTEX_SHADER, CAMERA_FRAGMENT_SHADER);
        }

        @Override
        public void onInit() {
            super.onInit();
            transformLocation = GLES20.glGetUniformLocation(getProgram(), "textureTransform");
            samplerLocation = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture");
        }

        void draw(int texture, float[] transform, FloatBuffer cube, FloatBuffer coords) {
            cameraTexture = texture;
            this.transform = transform;
            // -1: no 2D texture to bind, onDrawArraysPre binds the external one.
            onDrawFrame(-1, cube, coords);
        }

        @Override
        public void onDrawArraysPre() {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
            GLES20.glUniform1i(samplerLocation, 0);
            GLES20.glUniformMatrix4fv(transformLocation, 1, false, transform, 0);
        }
    }
}
