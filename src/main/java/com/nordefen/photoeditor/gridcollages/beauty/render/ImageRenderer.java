/*
 * Shows a bitmap in a GLSurfaceView through a pluggable Renderer, and can run the same Renderer
 * offscreen at full image size to produce a result Bitmap. Setting a bitmap records its size,
 * queues the old GL texture for deletion and queues a rebuild of the vertex buffer. The next
 * onDrawFrame then uploads the bitmap, initializes the Renderer once, and calls its onDraw. The
 * Renderer reads the texture id, vertex buffer and sizes back through the RenderTarget methods. GL
 * calls run on the GLSurfaceView thread, either inside its callbacks or posted with queueEvent.
 */
package com.nordefen.photoeditor.gridcollages.beauty.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.nordefen.photoeditor.gridcollages.beauty.brush.Renderer;
import com.nordefen.photoeditor.gridcollages.main.media.LocalBitmapLoader;
import com.fentedex.cfilter.utils.GlUtils;
import com.fentedex.cfilter.utils.TextureVertices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ImageRenderer implements GLSurfaceView.Renderer, RenderTarget {

    /**
     * Image being shown; replaced by setSrcBitmap, setBitmapUri and each offscreen result.
     */
    protected Bitmap srcBitmap;

    /**
     * GL texture holding srcBitmap, or -1 when none is uploaded; onDrawFrame uploads whenever it
     * sees -1, so setting it back to -1 forces a fresh upload.
     */
    protected int imageTextureId = -1;

    /**
     * Vertex positions derived from TextureVertices.CUBE and the image and surface sizes;
     * rewritten only on the GL thread and read by the Renderer through getCubeBuffer.
     */
    private FloatBuffer cubeBuffer;

    protected GLSurfaceView glSurfaceView;

    /**
     * Surface size is set in onSurfaceChanged and image size from the bitmap; they are floats so
     * the ratios in updateCubeBuffer divide without integer truncation.
     */
    protected float surfaceWidth;
    protected float surfaceHeight;
    protected float imageWidth;
    protected float imageHeight;

    protected Context context;

    /**
     * May be null, in which case onDrawFrame only uploads the texture and draws nothing.
     */
    protected Renderer beautyFunction;

    private ResultBitmapListener resultListener;

    public ImageRenderer(Context context, GLSurfaceView glSv) {
        // Direct buffer, 4 bytes per float, in native byte order, as GL needs for client-side
        // vertex data.
        cubeBuffer = ByteBuffer
                .allocateDirect(TextureVertices.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        this.glSurfaceView = glSv;
        // GLSurfaceView needs the client version set before setRenderer and the render mode set
        // after it, so these calls must keep this order; with RENDERMODE_WHEN_DIRTY a frame is
        // drawn only after requestRender.
        this.glSurfaceView.setEGLContextClientVersion(2);
        this.glSurfaceView.setRenderer(this);
        this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.context = context;
    }

    private void updateCubeBuffer() {
        // Example: a 1080x1920 surface and a 1000x1000 image give scale max(1.08, 1.92) = 1.92, a
        // scaled size of 1920x1920, ratioWidth about 1.778 and ratioHeight 1.0.
        float scale = Math.max((float) surfaceWidth / imageWidth, (float) surfaceHeight / imageHeight);
        // These locals shadow the fields and hold the scaled size, rounded to whole pixels.
        int imageWidth = Math.round((float) this.imageWidth * scale);
        int imageHeight = Math.round((float) this.imageHeight * scale);
        float ratioWidth = imageWidth / surfaceWidth;
        float ratioHeight = imageHeight / surfaceHeight;

        // Even-index entries are divided by ratioHeight and odd-index ones by ratioWidth; in the
        // example above, even entries stay unchanged and odd ones shrink to about 0.5625 of their
        // value.
        float[] cube = new float[] {
            TextureVertices.CUBE[0] / ratioHeight,
            TextureVertices.CUBE[1] / ratioWidth,
            TextureVertices.CUBE[2] / ratioHeight,
            TextureVertices.CUBE[3] / ratioWidth,
            TextureVertices.CUBE[4] / ratioHeight,
            TextureVertices.CUBE[5] / ratioWidth,
            TextureVertices.CUBE[6] / ratioHeight,
            TextureVertices.CUBE[7] / ratioWidth,
        };
        // clear resets position and limit so every entry is overwritten; position(0) then lets
        // readers start at the first float.
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
    }

    private void queueCubeBufferUpdate() {
        // Posted to the GL thread so the buffer is rewritten in turn with the draw calls that read
        // it.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                updateCubeBuffer();
            }
        });
    }

    protected void deleteTexture() {
        // The -1 check runs on the caller's thread; the delete itself is queued because GL calls
        // need the context that is current on the renderer thread.
        if ( imageTextureId != -1) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    int[] textures = new int[] {imageTextureId};
                    GLES20.glDeleteTextures(1, textures, 0);
                    // Reset so the next onDrawFrame uploads srcBitmap again.
                    imageTextureId = -1;
                }
            });
        }
    }

    public Renderer getBeautyFunction() {
        return beautyFunction;
    }

    @Override
    public FloatBuffer getCubeBuffer() {
        return cubeBuffer;
    }

    @Override
    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    @Override
    public float getImageHeight() {
        return imageHeight;
    }

    @Override
    public int getImageTextureId() {
        return imageTextureId;
    }

    @Override
    public float getImageWidth() {
        return imageWidth;
    }

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    @Override
    public float getSurfaceHeight() {
        return surfaceHeight;
    }

    @Override
    public float getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Lazy upload, done on the first frame and after any deleteTexture, always on the GL
        // thread.
        if (imageTextureId == -1) {
            imageTextureId = GlUtils.loadTexture(srcBitmap, imageTextureId);
        }
        if (beautyFunction != null) {
            // onInit runs once per Renderer, on the first frame it draws, after the texture above
            // exists.
            if (!beautyFunction.isInit()) {
                beautyFunction.onInit(this);
            }
            beautyFunction.onDraw(this);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Sizes are stored before updateCubeBuffer because it reads them.
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        updateCubeBuffer();
        if (beautyFunction != null) {
            beautyFunction.onSurfaceChanged(this);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GL10.GL_DITHER);
        // Cleared areas come out as fully transparent black.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);
    }

    public void renderOffScreen() {
        // Runs later on the GL thread; beautyFunction must be set by then, since renderResult is
        // called on it.
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Output uses the image's own pixel size, truncated to int, not the surface size.
                int width = (int) imageWidth;
                int height = (int) imageHeight;
                // One int per pixel, holding four RGBA bytes.
                IntBuffer buffer = IntBuffer.allocate(width * height);
                //define frameBuffer
                int[] frameBuffers = new int[1];
                int[] offScreenTextures = new int[1];
                GLES20.glGenFramebuffers(1, frameBuffers, 0);
                GLES20.glGenTextures(1, offScreenTextures, 0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offScreenTextures[0]);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
                        GL10.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
                        GL10.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
                // Null data allocates width by height storage without uploading pixels, because
                // this texture is the render target, not a source.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,
                        0,
                        GLES20.GL_RGBA,
                        width,
                        height,
                        0,
                        GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE,
                        null);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, offScreenTextures[0], 0);
                // Viewport matches the image size so the effect fills the whole offscreen texture.
                GLES20.glViewport(0, 0, width, height);
                beautyFunction.renderResult(frameBuffers[0], ImageRenderer.this);
                // Reads whatever framebuffer is bound when renderResult returns, before switching
                // back to the default framebuffer 0.
                GLES20.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
                // The framebuffer and texture are freed on every call, since the pixels are
                // already in buffer.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                GLES20.glDeleteFramebuffers(1, frameBuffers, 0);
                GLES20.glDeleteTextures(1, offScreenTextures, 0);
                // ARGB_8888 stores each pixel in memory as R, G, B, A bytes, matching what
                // glReadPixels wrote, so copyPixelsFromBuffer needs no channel swap.
                final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(IntBuffer.wrap(buffer.array()));
                // The result becomes the new source, which queues a texture reload and a vertex
                // rebuild, so later draws start from it.
                setSrcBitmap(bitmap);
                if (null != resultListener) {
                    // Called on the GL thread, not the UI thread.
                    resultListener.onGetResultBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void requestRender() {
        glSurfaceView.requestRender();
    }

    /**
     * Unbinds the old Renderer before binding the new one; the argument must not be null because
     * onBind is called on it, and no redraw is requested here.
     */
    public void setBeautyFunction(Renderer beautyFunction) {
        if (this.beautyFunction != null) {
            this.beautyFunction.onUnbind(this);
        }
        this.beautyFunction = beautyFunction;
        this.beautyFunction.onBind(this);
    }

    public boolean setBitmapUri(Uri imageUri) {
        boolean flag = false;

        // Returns true only when the loader yields a bitmap, and only then are size, texture and
        // vertex buffer refreshed.
        srcBitmap = LocalBitmapLoader.getLocalBitmap(context, imageUri);
        if (srcBitmap != null) {
            flag = true;
            imageWidth = srcBitmap.getWidth();
            imageHeight = srcBitmap.getHeight();
            deleteTexture();
            queueCubeBufferUpdate();
        }
        return flag;

    }

    public void setOnGetResultBitmap(ResultBitmapListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * srcBitmap must not be null; the texture reload and vertex rebuild are queued, and no redraw
     * is requested.
     */
    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
        imageWidth = this.srcBitmap.getWidth();
        imageHeight = this.srcBitmap.getHeight();
        deleteTexture();
        queueCubeBufferUpdate();
    }
    /**
     * Receives each result bitmap from renderOffScreen.
     */
    public interface ResultBitmapListener {
        void onGetResultBitmap(Bitmap bitmap);
    }
}
