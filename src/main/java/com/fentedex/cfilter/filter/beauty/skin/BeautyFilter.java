package com.fentedex.cfilter.filter.beauty.skin;

import android.content.Context;
import android.opengl.GLES20;

import com.fentedex.cfilter.engine.gl.filter.BaseFilter;

/**
 * Skin smoothing: each pixel is averaged with its 5x5 neighbours weighted by colour likeness, so
 * edges keep while skin evens out, then mid tones are lifted. params.x is the smoothing mix,
 * params.y the colour weight falloff, params.z the lift.
 */
public class BeautyFilter extends BaseFilter {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 singleStepOffset;\n"
            + "uniform vec4 params;\n"
            + "void main() {\n"
            + "    vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    vec3 sum = centre.rgb;\n"
            + "    float total = 1.0;\n"
            + "    for (int i = -2; i <= 2; i++) {\n"
            + "        for (int j = -2; j <= 2; j++) {\n"
            + "            vec2 offset = vec2(float(i), float(j)) * singleStepOffset;\n"
            + "            vec3 c = texture2D(inputImageTexture, textureCoordinate + offset).rgb;\n"
            + "            vec3 d = c - centre.rgb;\n"
            + "            float w = exp(-dot(d, d) * params.y);\n"
            + "            sum += c * w;\n"
            + "            total += w;\n"
            + "        }\n"
            + "    }\n"
            + "    vec3 color = mix(centre.rgb, sum / total, params.x);\n"
            + "    color += params.z * color * (1.0 - color);\n"
            + "    gl_FragColor = vec4(clamp(color, 0.0, 1.0), centre.a);\n"
            + "}";

    private static final float[] SMOOTHING = {0.0f, 0.35f, 0.5f, 0.65f, 0.8f, 0.9f};

    private int paramsLocation;
    private int stepOffsetLocation;
    private volatile float[] params = {0.0f, 30.0f, 0.0f, 0.0f};
    private float[] stepOffset = {0.0f, 0.0f};

    public BeautyFilter(Context context) {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        stepOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        stepOffset = new float[]{2.0f / width, 2.0f / height};
    }

    @Override
    public void onDrawArraysPre() {
        GLES20.glUniform4fv(paramsLocation, 1, params, 0);
        GLES20.glUniform2fv(stepOffsetLocation, 1, stepOffset, 0);
    }

    /**
     * Levels 0 (off) to 5 (strongest); others are clamped. May be called from any thread: the
     * values reach the shader at the next draw.
     */
    public void setBeautyLevel(int level) {
        int index = Math.max(0, Math.min(SMOOTHING.length - 1, level));
        params = new float[]{SMOOTHING[index], 30.0f, 0.06f * index, 0.0f};
    }
}
