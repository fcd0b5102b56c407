package com.fentedex.cfilter.utils;

/**
 * The quads every renderer draws with, as GL_TRIANGLE_STRIP corners in the order bottom-left,
 * bottom-right, top-left, top-right, so opposite corners sit at [0,1] and [6,7].
 * A bitmap uploaded with GLUtils has its top row at t = 0: TEXTURE shows it upright on screen,
 * where y = 1 is the top. glReadPixels returns the bottom row (y = -1) first, so RESULT_TEXTURE
 * puts t = 0 there and the read-back bitmap is upright too. The cover textures are framebuffer
 * textures drawn in clip space, where t follows y, hence the opposite pairs.
 */
public class TextureCoordinates {
    public static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};

    public static final float[] TEXTURE = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    public static final float[] COVER_TEXTURE = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};

    public static final float[] RESULT_TEXTURE = COVER_TEXTURE;

    public static final float[] RESULT_COVER_TEXTURE = TEXTURE;
}
