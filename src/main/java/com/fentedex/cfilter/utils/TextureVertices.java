/*
 * Re-exports the full-screen quad corners of TextureCoordinates as CUBE.
 */
package com.fentedex.cfilter.utils;

public class TextureVertices {
    public static final float[] CUBE = TextureCoordinates.CUBE;
}
