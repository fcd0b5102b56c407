package com.fentedex.cfilter.filter.param;

import javax.microedition.khronos.opengles.GL10;

/**
 * What the GL context allows, read once the surface exists.
 */
public class FilterParams {
    /** Longest side of a texture or framebuffer the GPU takes. */
    public static int maxTextureSize = 2048;

    public static void initMagicFilterParam(GL10 gl) {
        int[] size = new int[1];
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, size, 0);
        if (size[0] > 0) {
            maxTextureSize = size[0];
        }
    }
}
