/*
 * Wraps one GL program that samples an input texture across a four-corner quad. init links it and
 * caches the attribute and sampler locations, onDrawFrame binds the buffers and texture and draws,
 * and destroy deletes the program. Subclasses add to this through the onInit, onOutputSizeChanged,
 * onDrawArraysPre/After and onDestroy hooks. The initialized flag, set by init and cleared by
 * destroy, gates drawing.
 */
package com.fentedex.cfilter.engine.gl.filter;

import android.opengl.GLES20;

import com.fentedex.cfilter.utils.GlUtils;

import java.nio.FloatBuffer;

/**
 * One shader pass over a texture. The shaders take the attributes "position" and
 * "inputTextureCoordinate" and the sampler "inputImageTexture". All methods but the constructor
 * run on the GL thread.
 */
public class BaseFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private int program;
    private int attribPosition;
    private int attribTextureCoordinate;
    private int uniformTexture;
    private boolean initialized = false;

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * The flag is set only after onInit returns, so if linking or a subclass lookup throws,
     * onDrawFrame keeps returning false.
     */
    public final void init() {
        onInit();
        initialized = true;
    }

    public void onInit() {
        program = GlUtils.loadProgram(vertexShader, fragmentShader);
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    /**
     * The flag is cleared before the delete so later draws stop. onDestroy runs after the program
     * is already deleted.
     */
    public final void destroy() {
        initialized = false;
        GLES20.glDeleteProgram(program);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    /**
     * Draws the texture on the quad; returns false when the filter has not been initialised.
     */
    public boolean onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            return false;
        }
        GLES20.glUseProgram(program);
        cubeBuffer.position(0);
        // Each vertex is two tightly packed floats (stride 0). The position(0) call above is
        // needed because the pointer reads from the buffer's current position.
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        // A textureId of -1 skips binding, so the sampler reads whatever is bound on unit 0.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(uniformTexture, 0);
        }
        // The hook runs with this program in use, so subclass glUniform calls apply to it.
        onDrawArraysPre();
        // Four vertices as a triangle strip cover the whole quad, so each buffer needs at least
        // eight floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        onDrawArraysAfter();
        // Unit 0 is unbound after the draw so the next pass does not inherit this texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return true;
    }

    public void onDrawArraysPre() {
    }

    public void onDrawArraysAfter() {
    }

    public int getProgram() {
        return program;
    }
}
