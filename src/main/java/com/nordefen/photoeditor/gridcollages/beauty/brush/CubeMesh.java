package com.nordefen.photoeditor.gridcollages.beauty.brush;

import com.fentedex.cfilter.utils.TextureVertices;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The quad BeautyFilter draws the image on. The buffer is shared and TouchScaleRenderer scales it
 * in place.
 */
class CubeMesh {
    private static FloatBuffer cubeBuffer;

    static synchronized FloatBuffer getCubeBuffer() {
        if (cubeBuffer == null) {
            cubeBuffer = ByteBuffer.allocateDirect(TextureVertices.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            cubeBuffer.put(TextureVertices.CUBE).position(0);
        }
        return cubeBuffer;
    }
}
