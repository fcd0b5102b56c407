/*
 * What a renderer needs from its host: source texture id, vertex buffer, GL surface, redraw
 * requests, and image and surface sizes.
 */
package com.nordefen.photoeditor.gridcollages.beauty.render;

import android.opengl.GLSurfaceView;

import java.nio.FloatBuffer;

public interface RenderTarget {

    int getImageTextureId();

    FloatBuffer getCubeBuffer();

    void requestRender();

    GLSurfaceView getGLSurfaceView();

    float getImageWidth();

    float getImageHeight();

    float getSurfaceWidth();

    float getSurfaceHeight();
}
