/*
 * Builds the built-in filters from GLSL assembled in code. Each colour body is spliced between a
 * shared header and main and wrapped in a ShaderFilter with an empty script. Edge filters also add
 * a Sobel helper and a script that supplies the texel size. The beauty code gets a BeautyFilter at
 * a fixed level instead.
 */
package com.fentedex.cfilter.filter;

import android.content.Context;

import com.fentedex.cfilter.engine.gl.filter.BaseFilter;
import com.fentedex.cfilter.filter.beauty.skin.BeautyFilter;

/**
 * The built-in filters of FilterCodeTable.localFilterCodes. Colour filters are one fragment shader
 * each; crayon and sketch read their neighbours through an OutputSize uniform.
 */
public class LocalFilters {
    private static final String HEADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "const vec3 LUMA = vec3(0.299, 0.587, 0.114);\n";

    /**
     * Sobel over the 3x3 luminance neighbourhood, stepping one texelSize per sample; with a
     * 1080-wide output the x step is 1/1080. The gradient length is clamped to 0-1.
     */
    private static final String EDGES = ""
            + "uniform vec2 texelSize;\n"
            + "float lum(float x, float y) {\n"
            + "    return dot(texture2D(inputImageTexture, textureCoordinate + vec2(x, y) * texelSize).rgb, LUMA);\n"
            + "}\n"
            + "float edge() {\n"
            + "    float gx = lum(1.0, -1.0) + 2.0 * lum(1.0, 0.0) + lum(1.0, 1.0)\n"
            + "            - lum(-1.0, -1.0) - 2.0 * lum(-1.0, 0.0) - lum(-1.0, 1.0);\n"
            + "    float gy = lum(-1.0, 1.0) + 2.0 * lum(0.0, 1.0) + lum(1.0, 1.0)\n"
            + "            - lum(-1.0, -1.0) - 2.0 * lum(0.0, -1.0) - lum(1.0, -1.0);\n"
            + "    return clamp(length(vec2(gx, gy)), 0.0, 1.0);\n"
            + "}\n";

    /**
     * An OutputSize sentence keeps texelSize at (1/width, 1/height); EDGES reads the uniform by
     * this exact name.
     */
    private static final String TEXEL_SCRIPT = "[{\"SentenceType\":\"OutputSize\",\"Name\":\"texelSize\"}]";

    /**
     * Each body must declare a vec3 color built from c, the source pixel, and l, its luminance;
     * the source alpha is kept.
     */
    private static String main(String body) {
        return "void main() {\n"
                + "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    float l = dot(c.rgb, LUMA);\n"
                + body
                + "    gl_FragColor = vec4(clamp(color, 0.0, 1.0), c.a);\n"
                + "}";
    }

    private static BaseFilter colorFilter(String body) {
        return new ShaderFilter("[]", BaseFilter.NO_FILTER_VERTEX_SHADER, HEADER + main(body));
    }

    private static BaseFilter edgeFilter(String body) {
        return new ShaderFilter(TEXEL_SCRIPT, BaseFilter.NO_FILTER_VERTEX_SHADER, HEADER + EDGES + main(body));
    }

    /**
     * The filter for a local code, or null for another code.
     */
    public static BaseFilter create(Context context, String code) {
        // Codes match in any case; a null code throws.
        switch (code.toLowerCase()) {
            case "fairytale":
                return colorFilter("    vec3 color = (mix(vec3(l), c.rgb, 0.8) * 0.85 + 0.15) * vec3(1.0, 0.95, 1.08);\n");
            case "sunrise":
                return colorFilter("    vec3 color = c.rgb * vec3(1.08, 1.0, 0.86) + vec3(0.04, 0.02, 0.0);\n");
            case "sunset":
                return colorFilter("    vec3 color = pow(c.rgb, vec3(0.9, 1.0, 1.2)) * vec3(1.12, 0.94, 0.78);\n");
            case "healthy":
                return colorFilter("    vec3 color = mix(vec3(l), c.rgb, 1.25) * vec3(1.05, 1.0, 0.94);\n");
            case "skinwhiten":
                // A log curve that lifts shadows most: 0.5 becomes log(2)/log(3), about 0.63,
                // while 0 and 1 stay the same.
                return colorFilter("    vec3 color = log(c.rgb * 2.0 + 1.0) / log(3.0);\n");
            case "cover":
                return colorFilter("    vec3 color = c.rgb * smoothstep(0.8, 0.35, distance(textureCoordinate, vec2(0.5)));\n");
            case "crayon":
                // Rounds each channel to six levels (0, 0.2 … 1) and darkens edges by up to 80%.
                return edgeFilter("    vec3 color = floor(c.rgb * 5.0 + 0.5) / 5.0 * (1.0 - 0.8 * edge());\n");
            case "sketch":
                return edgeFilter("    vec3 color = vec3(1.0 - edge());\n");
            case "beauty":
                BeautyFilter beauty = new BeautyFilter(context);
                beauty.setBeautyLevel(3);
                return beauty;
            default:
                return null;
        }
    }
}
