/*
 * Runs one full-screen shader pass over the host's image texture, passing it a four-float "params"
 * vector and a two-float "singleStepOffset". init compiles the program from an inline vertex
 * shader and a fragment shader read from a raw resource, looks up the attribute and uniform
 * locations, and fills the texture-coordinate buffer. It must run on the GL thread before onDraw
 * or renderResult. onDraw draws to the default framebuffer at surface size, and renderResult draws
 * into a given framebuffer at image size. setBeautyLevel swaps in preset parameter vectors, and
 * onUnbind returns them to level 0.
 */
package com.nordefen.photoeditor.gridcollages.beauty.brush;

import android.opengl.GLES20;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.R;
import com.nordefen.photoeditor.gridcollages.beauty.render.RenderTarget;
import com.fentedex.cfilter.utils.GlUtils;
import com.fentedex.cfilter.utils.MeshData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BeautyFilter extends TouchScaleRenderer {

    protected int positionLocation;
    protected int textureLocation;
    protected int texCoordLocation;
    private int stepOffsetLocation;
    private int paramsLocation;
    protected float[] stepOffset = new float[2];
    /**
     * Four floats uploaded as the "params" uniform on every draw; null until init runs. The
     * setters replace the array rather than editing it, and the getter hands out the live array,
     * so a caller's edits show up on the next draw.
     */
    protected float[] beautyParam;

    private int program;
    private FloatBuffer texCoordBuffer;
    private int bufferIndex;

    public float[] getBeautyParam() {
        return beautyParam;
    }

    @Override
    protected FloatBuffer getCubeBuffer() {
        return CubeMesh.getCubeBuffer();
    }

    @Override
    public void init(RenderTarget host) {
        // The inline vertex shader passes the position through unchanged and forwards only the xy
        // of the texture coordinate to the fragment shader.
        program = GlUtils.loadProgram("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}", GlUtils
                        .readShaderFromRawResource(MagicPhotoApplication.getInstance(), R.raw.beautify_fragment)

        );

        positionLocation = GLES20.glGetAttribLocation(program, "position");
        textureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture");

        texCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        stepOffsetLocation = GLES20.glGetUniformLocation(program, "singleStepOffset");
        paramsLocation = GLES20.glGetUniformLocation(program, "params");

        // GL reads vertex data from native memory, so the buffer is direct and in native byte
        // order; 4 bytes per float.
        texCoordBuffer = ByteBuffer.allocateDirect(MeshData.texCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(MeshData.texCoords).position(0);
        bufferIndex = 0;

        beautyParam = new float[]{1.0f, 1.0f, 0f, 0f};

        // Both components are 2 divided by the surface width, e.g. 2 / 720 ≈ 0.00278 for a 720 px
        // wide surface; a width of 0 gives Infinity.
        stepOffset = new float[]{2f / host.getSurfaceWidth(), 2f / host.getSurfaceWidth()};

    }

    @Override
    public void onDraw(RenderTarget host) {
        GLES20.glViewport(0, 0, (int) host.getSurfaceWidth(), (int) host.getSurfaceHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        // glVertexAttribPointer reads from the buffer's current position, so it is rewound to
        // start at the first vertex.
        getCubeBuffer().position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, getCubeBuffer());
        GLES20.glEnableVertexAttribArray(positionLocation);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        // An id of -1 means the host has no image, so no texture is bound and the sampler uniform
        // is left unset.
        if (host.getImageTextureId() != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, host.getImageTextureId());
            GLES20.glUniform1i(textureLocation, 0);
        }
        GLES20.glUniform4fv(paramsLocation, 1, beautyParam, 0);
        GLES20.glUniform2fv(stepOffsetLocation, 1, stepOffset, 0);
        // Four vertices drawn as a triangle strip make the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attributes and the texture binding are reset so that renderers drawing after this one
        // start from a known state.
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    @Override
    public void onSurfaceChanged(RenderTarget host) {
        super.onSurfaceChanged(host);
    }

    @Override
    public void onUnbind(RenderTarget host) {
        super.onUnbind(host);
        // Parameters fall back to the level-0 preset, the same as the defaults init sets.
        setBeautyLevel(0);
    }

    @Override
    public void renderResult(int frameBufferId, RenderTarget host) {
        // Renders offscreen at image resolution, using the fixed MeshData vertices instead of
        // getCubeBuffer(), and builds new direct buffers on each call.
        GLES20.glViewport(0, 0, (int) host.getImageWidth(), (int) host.getImageHeight());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(MeshData.vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(MeshData.vertices);
        vertexBuffer.position(0);

        FloatBuffer texBuffer = ByteBuffer.allocateDirect(MeshData.renderCoverTexCoords.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texBuffer.put(MeshData.renderTexCoords);
        texBuffer.position(0);

        GLES20.glUseProgram(program);

        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);

        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
        GLES20.glEnableVertexAttribArray(texCoordLocation);

        if (host.getImageTextureId() != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, host.getImageTextureId());
            GLES20.glUniform1i(textureLocation, 0);
        }
        GLES20.glUniform4fv(paramsLocation, 1, beautyParam, 0);
        GLES20.glUniform2fv(stepOffsetLocation, 1, stepOffset, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Preset levels 0 to 5; any other value leaves beautyParam unchanged.
     */
    public void setBeautyLevel(int level) {
        switch (level) {
            case 0:
                beautyParam = new float[]{1.0f, 1.0f, 0f, 0f};
                break;
            case 1:
                beautyParam = new float[]{1.0f, 1.0f, 0.15f, 0.15f};
                break;
            case 2:
                beautyParam = new float[]{0.8f, 0.9f, 0.2f, 0.2f};
                break;
            case 3:
                beautyParam = new float[]{0.6f, 0.8f, 0.25f, 0.25f};
                break;
            case 4:
                beautyParam = new float[]{0.4f, 0.7f, 0.38f, 0.30f};
                break;
            case 5:
                beautyParam = new float[]{0.33f, 0.63f, 0.4f, 0.35f};
                break;
        }
    }

    /**
     * Stores the caller's array itself. glUniform4fv reads four floats from index 0, so a shorter
     * array makes the upload fail.
     */
    public void setBeautyParam(float[] params) {
        this.beautyParam = params;
    }

}
