/*
 * Exposes the full-screen quad corners of TextureCoordinates.CUBE under the name DEFAULT.
 */
package com.fentedex.cfilter.utils;

public class CoordinateArrays {
    public static final float[] DEFAULT = TextureCoordinates.CUBE;
}
