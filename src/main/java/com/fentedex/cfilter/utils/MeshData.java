package com.fentedex.cfilter.utils;

/**
 * The quads of {@link TextureCoordinates} under the names the brush filters use.
 */
public class MeshData {
    public static final float[] vertices = TextureCoordinates.CUBE;
    public static final float[] texCoords = TextureCoordinates.TEXTURE;
    public static final float[] coverTexCoords = TextureCoordinates.COVER_TEXTURE;
    public static final float[] renderTexCoords = TextureCoordinates.RESULT_TEXTURE;
    public static final float[] renderCoverTexCoords = TextureCoordinates.RESULT_COVER_TEXTURE;
}
