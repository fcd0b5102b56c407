package com.fentedex.cfilter.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.fentedex.cfilter.engine.gl.filter.BaseFilter;
import com.fentedex.cfilter.filter.FilterLoader;
import com.fentedex.cfilter.filter.LocalFilters;
import com.fentedex.cfilter.utils.FilePaths;
import com.fentedex.cfilter.utils.GlUtils;
import com.fentedex.cfilter.utils.TextureCoordinates;
import com.fentedex.cfilter.utils.TextureVertices;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Base of the renderers that draw an image through a filter on a GLSurfaceView. The constructor
 * makes it the view's renderer (GLES 2, rendering when asked). Fields other than glSurfaceView are
 * used on the GL thread.
 */
public abstract class FilterRenderer implements GLSurfaceView.Renderer {
    protected final Context context;
    protected final GLSurfaceView glSurfaceView;
    protected BaseFilter filter;
    protected int textureId = -1;
    protected final FloatBuffer vertexBuffer;
    protected final FloatBuffer textureBuffer;
    protected int surfaceWidth, surfaceHeight;
    protected int imageWidth, imageHeight;

    public FilterRenderer(Context context, GLSurfaceView glSurfaceView) {
        this.context = context;
        this.glSurfaceView = glSurfaceView;
        vertexBuffer = createBuffer(TextureVertices.CUBE);
        textureBuffer = createBuffer(TextureCoordinates.TEXTURE);
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    protected static FloatBuffer createBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Called with what getBitmapFromGL read back, on the GL thread; failed[0] tells whether the
     * read-back failed, the bitmap then being the one given.
     */
    protected abstract void onGetBitmapFromGL(Bitmap bitmap, boolean... failed);

    public void onResume() {
        glSurfaceView.onResume();
    }

    public void onPause() {
        glSurfaceView.onPause();
    }

    public void onDestroy() {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filter != null) {
                    filter.destroy();
                }
            }
        });
    }

    /**
     * Tells the filter the surface size; on the GL thread.
     */
    protected void onFilterChanged() {
        if (filter != null) {
            filter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
        }
    }

    /**
     * Drops the image texture; the next frame uploads the image again.
     */
    protected void deleteTextures() {
        if (textureId != -1) {
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    textureId = -1;
                }
            });
        }
    }

    /**
     * The filter now drawn, once setFilter's change has reached the GL thread; null for none.
     */
    public BaseFilter getFilter() {
        return filter;
    }

    /**
     * Replaces the filter by the one for the code: "none" (or null) for none, a built-in code, an
     * adjust code, a filter downloaded from the market, or one fetched by name. The filter is
     * loaded and set up on the GL thread.
     */
    public void setFilter(final String code) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filter != null) {
                    filter.destroy();
                }
                filter = createFilter(code);
                if (filter != null) {
                    filter.init();
                    filter.onOutputSizeChanged(surfaceWidth, surfaceHeight);
                }
            }
        });
        glSurfaceView.requestRender();
    }

    private BaseFilter createFilter(String code) {
        if (code == null || "none".equalsIgnoreCase(code)) {
            return null;
        }
        if (FilePaths.isLocalFilter(code)) {
            return LocalFilters.create(context, code);
        }
        if (FilePaths.isAdjustFilter(code)) {
            return FilterLoader.constructResourceFilter(context, code.toLowerCase());
        }
        // Market downloads are saved under their type code; the filter bar lists them lowercased.
        File[] downloads = new File(FilePaths.getFilesDirForFilterFile(context)).listFiles();
        if (downloads != null) {
            for (File file : downloads) {
                if (file.getName().equalsIgnoreCase(code)) {
                    return FilterLoader.constructFilter(context, file);
                }
            }
        }
        return FilterLoader.constructFilter(context, code);
    }

    /**
     * Renders the bitmap through the filter at the bitmap's size and reads the pixels back, on the
     * GL thread, then calls onGetBitmapFromGL; with no filter the bitmap is the result. With
     * newTexture false the image texture already on the GPU is drawn, when there is one.
     */
    protected void getBitmapFromGL(final Bitmap bitmap, final boolean newTexture) {
        glSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filter == null) {
                    onGetBitmapFromGL(bitmap, false);
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                FrameTarget target = new FrameTarget(width, height);
                target.bind();
                boolean failed = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
                        != GLES20.GL_FRAMEBUFFER_COMPLETE;

                int source = newTexture || textureId == -1 ? GlUtils.loadTexture(bitmap, -1) : textureId;
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                filter.onOutputSizeChanged(width, height);
                failed |= !filter.onDrawFrame(source, createBuffer(TextureVertices.CUBE),
                        createBuffer(TextureCoordinates.RESULT_TEXTURE));
                Bitmap result = failed ? null : target.read();

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                target.release();
                if (source != textureId) {
                    GLES20.glDeleteTextures(1, new int[]{source}, 0);
                }
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                onFilterChanged();

                if (failed) {
                    onGetBitmapFromGL(bitmap, true);
                } else {
                    onGetBitmapFromGL(result, false);
                }
            }
        });
    }

    /**
     * A texture of a fixed size to draw into; GL thread.
     */
    protected static class FrameTarget {
        private final int width;
        private final int height;
        public final int texture;
        private final int frameBuffer;

        public FrameTarget(int width, int height) {
            this.width = width;
            this.height = height;
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        public void bind() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glViewport(0, 0, width, height);
        }

        /**
         * The pixels drawn into it, read back while it is bound.
         */
        public Bitmap read() {
            IntBuffer pixels = IntBuffer.allocate(width * height);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            // glReadPixels' RGBA bytes are ARGB_8888's layout in memory.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.copyPixelsFromBuffer(pixels);
            return result;
        }

        public void release() {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
    }
}
