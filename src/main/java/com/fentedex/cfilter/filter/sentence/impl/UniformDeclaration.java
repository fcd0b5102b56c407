package com.fentedex.cfilter.filter.sentence.impl;

import android.opengl.GLES20;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A uniform of a filter program. Its value is a Float, or a float[] for vectors (2-4) and
 * matrices (9, 16).
 */
public class UniformDeclaration {
    public final int location;

    public UniformDeclaration(String name, int program) {
        this.location = GLES20.glGetUniformLocation(program, name);
    }

    /**
     * Reads json[key] as a Float, or as a float[] when it is an array.
     */
    public static Object readValue(JSONObject json, String key) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return (float) json.getDouble(key);
        }
        float[] values = new float[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = (float) array.getDouble(i);
        }
        return values;
    }

    /**
     * Sets the uniform on the program in use.
     */
    public void upload(Object value) {
        if (value instanceof Float) {
            GLES20.glUniform1f(location, (Float) value);
            return;
        }
        float[] v = (float[]) value;
        switch (v.length) {
            case 2:
                GLES20.glUniform2fv(location, 1, v, 0);
                break;
            case 3:
                GLES20.glUniform3fv(location, 1, v, 0);
                break;
            case 4:
                GLES20.glUniform4fv(location, 1, v, 0);
                break;
            case 9:
                GLES20.glUniformMatrix3fv(location, 1, false, v, 0);
                break;
            case 16:
                GLES20.glUniformMatrix4fv(location, 1, false, v, 0);
                break;
            default:
                GLES20.glUniform1fv(location, v.length, v, 0);
                break;
        }
    }
}
