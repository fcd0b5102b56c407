package com.fentedex.cfilter.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.fentedex.cfilter.filter.base.image.ImageFilter;
import com.fentedex.cfilter.filter.param.FilterParams;
import com.fentedex.cfilter.utils.GlUtils;
import com.fentedex.cfilter.utils.TextureVertices;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The editor's photo. It is held as a Bitmap, which rotations, flips and the keystone change on
 * the CPU; the surface shows it fitted, through the current filter, and commit() bakes the filter
 * into it. The photo at the last commit point (setImageBitmap, setmOriginBitmapUri) is what
 * restore() returns to.
 */
public class CFilterProcessor extends FilterRenderer {
    /** Keystone: at offset 100 the widened edge grows by half the image size on each side. */
    private static final float LADDER_SCALE = 200.0f;

    private final ImageFilter imageFilter = new ImageFilter();
    private volatile Bitmap bitmap;
    private volatile Bitmap originBitmap;
    private Uri mOriginBitmapUri;
    private OnBitmapFinishListener bitmapFinishListener;
    private volatile boolean showOriginal = false;

    public interface OnBitmapFinishListener {
        /**
         * failed[0] is true when the filter could not be applied; the bitmap is then unfiltered.
         */
        void onGetBitmapFinish(Bitmap bitmap, boolean... failed);
    }

    public CFilterProcessor(Activity activity, GLSurfaceView glSurfaceView) {
        super(activity, glSurfaceView);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        FilterParams.initMagicFilterParam(gl);
        // A new context holds none of the old textures or programs.
        textureId = -1;
        imageFilter.init();
        if (filter != null) {
            filter.init();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        imageFilter.onOutputSizeChanged(width, height);
        onFilterChanged();
        updateCube();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Bitmap image = bitmap;
        if (image == null) {
            return;
        }
        if (textureId == -1) {
            Bitmap texture = fitTexture(image);
            textureId = GlUtils.loadTexture(texture, -1, texture != image);
            imageWidth = image.getWidth();
            imageHeight = image.getHeight();
            updateCube();
        }
        if (filter == null || showOriginal || !filter.onDrawFrame(textureId, vertexBuffer, textureBuffer)) {
            imageFilter.onDrawFrame(textureId, vertexBuffer, textureBuffer);
        }
    }

    /**
     * Fits the image inside the surface, keeping its aspect.
     */
    private void updateCube() {
        if (imageWidth == 0 || surfaceWidth == 0) {
            return;
        }
        float scale = Math.min((float) surfaceWidth / imageWidth, (float) surfaceHeight / imageHeight);
        float x = imageWidth * scale / surfaceWidth;
        float y = imageHeight * scale / surfaceHeight;
        float[] cube = new float[TextureVertices.CUBE.length];
        for (int i = 0; i < cube.length; i += 2) {
            cube[i] = TextureVertices.CUBE[i] * x;
            cube[i + 1] = TextureVertices.CUBE[i + 1] * y;
        }
        vertexBuffer.clear();
        vertexBuffer.put(cube).position(0);
    }

    /**
     * The bitmap scaled down to the largest texture the GPU takes, or itself when it fits.
     */
    private static Bitmap fitTexture(Bitmap source) {
        int longest = Math.max(source.getWidth(), source.getHeight());
        if (longest <= FilterParams.maxTextureSize) {
            return source;
        }
        float scale = (float) FilterParams.maxTextureSize / longest;
        return Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale),
                Math.round(source.getHeight() * scale), true);
    }

    @Override
    protected void onGetBitmapFromGL(Bitmap result, boolean... failed) {
        boolean fail = failed.length > 0 && failed[0];
        if (!fail) {
            // The filter is now in the photo.
            if (filter != null) {
                filter.destroy();
                filter = null;
            }
            bitmap = result;
            refreshDisplay();
        }
        if (bitmapFinishListener != null) {
            bitmapFinishListener.onGetBitmapFinish(result, fail);
        }
    }

    /**
     * Applies the filter to the photo and hands the result to the listener, from the GL thread (or
     * at once when there is no filter).
     */
    public void commit() {
        Bitmap image = bitmap;
        if (filter == null || image == null) {
            onGetBitmapFromGL(image, image == null);
        } else {
            getBitmapFromGL(fitTexture(image), true);
        }
    }

    public void setGetBitmapListener(OnBitmapFinishListener listener) {
        bitmapFinishListener = listener;
    }

    /**
     * Holding a finger on the surface shows the photo without the filter.
     */
    public void setSurfaceOnTouch() {
        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        showOriginal = true;
                        glSurfaceView.requestRender();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showOriginal = false;
                        glSurfaceView.requestRender();
                        break;
                }
                return true;
            }
        });
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, true);
    }

    /**
     * A null or recycled bitmap is ignored. Safe from any thread.
     */
    public void setImageBitmap(Bitmap bitmap, boolean refresh) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        originBitmap = bitmap;
        if (refresh) {
            refreshDisplay();
        }
    }

    public Uri getmOriginBitmapUri() {
        return mOriginBitmapUri;
    }

    /**
     * The Uri the photo is saved under; the photo as it is now becomes what restore() returns to.
     */
    public void setmOriginBitmapUri(Uri uri) {
        mOriginBitmapUri = uri;
        originBitmap = bitmap;
    }

    /**
     * Drops the filter and any uncommitted change.
     */
    public void restore() {
        setFilter(null);
        if (originBitmap != null) {
            bitmap = originBitmap;
        }
        refreshDisplay();
    }

    public void refreshDisplay() {
        deleteTextures();
        glSurfaceView.requestRender();
    }

    private void transform(Matrix matrix, boolean refresh) {
        Bitmap image = bitmap;
        if (image == null) {
            return;
        }
        bitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
        if (refresh) {
            refreshDisplay();
        }
    }

    /**
     * Turns the photo anticlockwise by the angle in degrees (clockwise for a negative angle).
     */
    public void rotateByAngel(float angle, boolean refresh) {
        Matrix matrix = new Matrix();
        matrix.postRotate(-angle);
        transform(matrix, refresh);
    }

    public void CWRotate90() {
        rotateByAngel(-90.0f, true);
    }

    public void antiRotate90() {
        rotateByAngel(90.0f, true);
    }

    public void horizontalFlip() {
        horizontalFlip(true);
    }

    public void horizontalFlip(boolean refresh) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0f, 1.0f);
        transform(matrix, refresh);
    }

    public void verticalFlip() {
        Matrix matrix = new Matrix();
        matrix.postScale(1.0f, -1.0f);
        transform(matrix, true);
    }

    /**
     * Keystone correction. A positive vertical offset widens the top edge, a negative one the
     * bottom; a positive horizontal offset heightens the left edge, a negative one the right. The
     * widened edge reaches past the frame, which crops it, so the result keeps the photo's size
     * and has no empty corners. With apply the result becomes the photo; else it is only returned.
     */
    public Bitmap cropAfterLadderChange(int vertical, int horizontal, boolean apply) {
        Bitmap image = bitmap;
        if (image == null) {
            return null;
        }
        float w = image.getWidth();
        float h = image.getHeight();
        float dx = w * Math.abs(vertical) / LADDER_SCALE;
        float dy = h * Math.abs(horizontal) / LADDER_SCALE;
        // Corners: top-left, top-right, bottom-right, bottom-left.
        float[] src = {0, 0, w, 0, w, h, 0, h};
        float[] dst = src.clone();
        if (vertical > 0) {
            dst[0] -= dx;
            dst[2] += dx;
        } else {
            dst[6] -= dx;
            dst[4] += dx;
        }
        if (horizontal > 0) {
            dst[1] -= dy;
            dst[7] += dy;
        } else {
            dst[3] -= dy;
            dst[5] += dy;
        }
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (apply) {
            bitmap = result;
            refreshDisplay();
        }
        return result;
    }
}
