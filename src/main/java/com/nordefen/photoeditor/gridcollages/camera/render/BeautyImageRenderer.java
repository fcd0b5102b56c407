/*
 * Renders one bitmap on a GLSurfaceView either through BeautyFilter or, when beauty is off,
 * through a plain ImageFilter, scaled to fill the surface. setImageBitmap stores the source and
 * recomputes the vertex coordinates; onSurfaceChanged recomputes them again with the real surface
 * size. onDrawFrame uploads the bitmap as a texture whenever textureId is -1 and draws with the
 * chosen filter. refreshDisplay deletes the textures and requests a render so changes to level or
 * beauty flag show on the next frame. commit asks the base renderer for a readback of the result,
 * which is handed to the registered listener.
 */
package com.nordefen.photoeditor.gridcollages.camera.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.fentedex.cfilter.core.CFilterProcessor;
import com.fentedex.cfilter.core.FilterRenderer;
import com.fentedex.cfilter.filter.base.image.ImageFilter;
import com.fentedex.cfilter.filter.beauty.skin.BeautyFilter;
import com.fentedex.cfilter.filter.param.FilterParams;
import com.fentedex.cfilter.utils.CoordinateArrays;
import com.fentedex.cfilter.utils.GlUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BeautyImageRenderer extends FilterRenderer
{
    //关闭美颜时直接显示原图的滤镜
    private ImageFilter defaultFilter;

    private Bitmap sourceBitmap;

    private boolean dirty = false;

    private boolean beautyEnabled = true;

    private CFilterProcessor.OnBitmapFinishListener bitmapListener;

    public BeautyImageRenderer(Context context, GLSurfaceView view)
    {
        super(context, view);

        defaultFilter = new ImageFilter();
        filter = new BeautyFilter(context);
    }

    /**
     * Filter init needs the GL context, which exists here on the GL thread, so filters are created
     * in the constructor but initialized only now.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        FilterParams.initMagicFilterParam(gl);

        //在GL线程中初始化滤镜
        defaultFilter.init();

        if (filter != null)
        {
            filter.init();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        GLES20.glViewport(0, 0, width, height);

        this.surfaceWidth = width;
        this.surfaceHeight = height;

        updateCropMatrix();
        onFilterChanged();
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Clearing depth as well as color matters because depth testing is enabled in
        // onSurfaceCreated.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (textureId == -1)
        {
            textureId = GlUtils.loadTexture(sourceBitmap, -1);
        }

        if (filter != null && beautyEnabled)
        {
            filter.onDrawFrame(textureId, vertexBuffer, textureBuffer);
        }
        else
        {
            defaultFilter.onDrawFrame(textureId, vertexBuffer, textureBuffer);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onGetBitmapFromGL(Bitmap bitmap, boolean... recycle)
    {
        if (bitmapListener != null)
        {
            bitmapListener.onGetBitmapFinish(bitmap);
        }
    }

    /**
     * The cast holds because the constructor assigns a BeautyFilter; the redraw makes the new
     * level visible immediately.
     */
    public void setBeautyLevel(int level)
    {
        ((BeautyFilter) filter).setBeautyLevel(level);

        refreshDisplay();
    }

    /**
     * Only sets the flag; the caller must call refreshDisplay for it to take effect.
     */
    public void setBeauty(boolean enable)
    {
        beautyEnabled = enable;
    }

    public void setImageBitmap(Bitmap sourceBitmap)
    {
        this.setImageBitmap(sourceBitmap, true);
    }

    /**
     * Keeps the caller's bitmap rather than a copy, and onDestroy recycles it, so the renderer
     * owns it afterwards. A null or recycled bitmap is ignored and the previous source stays.
     */
    public void setImageBitmap(Bitmap sourceBitmap, final boolean refresh)
    {
        if (sourceBitmap == null || sourceBitmap.isRecycled())
        {
            return;
        }

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();
        this.sourceBitmap = sourceBitmap;


        updateCropMatrix();
        if (refresh)
            refreshDisplay();
    }

    public void refreshDisplay()
    {
        deleteTextures();
        this.glSurfaceView.requestRender();
    }


    /**
     * Example: surface 1080x1920, image 1000x1000 gives scale max(1.08, 1.92) = 1.92, scaled
     * 1920x1920, a = 1920/1080 ≈ 1.778, b = 1. Even entries of the default coordinates are divided
     * by b and odd entries by a, so here the odd ones shrink to about 56 percent.
     */
    private void updateCropMatrix()
    {
        /**
         * 按图片与预览区的比例缩放坐标，使图片等比铺满预览区
         */
        float scale = Math.max((float) surfaceWidth / imageWidth, (float) surfaceHeight / imageHeight);
        int scaledWidth = Math.round(imageWidth * scale);
        int scaledHeight = Math.round(scale * imageHeight);

        float a = (float) scaledWidth / surfaceWidth;
        float b = (float) scaledHeight / surfaceHeight;

        float[] cropMatrix = new float[8];

        cropMatrix[0] = CoordinateArrays.DEFAULT[0] / b;
        cropMatrix[1] = CoordinateArrays.DEFAULT[1] / a;
        cropMatrix[2] = CoordinateArrays.DEFAULT[2] / b;
        cropMatrix[3] = CoordinateArrays.DEFAULT[3] / a;
        cropMatrix[4] = CoordinateArrays.DEFAULT[4] / b;
        cropMatrix[5] = CoordinateArrays.DEFAULT[5] / a;
        cropMatrix[6] = CoordinateArrays.DEFAULT[6] / b;
        cropMatrix[7] = CoordinateArrays.DEFAULT[7] / a;


        // Rewrites the shared vertex buffer in place and rewinds it so the next draw reads from
        // the start.
        vertexBuffer.clear();
        vertexBuffer.put(cropMatrix).position(0);
    }

    public void setGetBitmapListener(CFilterProcessor.OnBitmapFinishListener listener)
    {
        bitmapListener = listener;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (sourceBitmap != null)
            sourceBitmap.recycle();

        if (defaultFilter != null)
            defaultFilter.destroy();
    }

    public void commit()
    {
        if (filter != null)
        {
            // Reads back using the stored source bitmap with false for the boolean argument;
            // nothing is done when no filter is set.
            getBitmapFromGL(sourceBitmap, false);
        }
    }
}
