/*
 * Reads uniform names mapped to float or float-array values and, on apply, uploads each one once
 * to the linked program.
 */
package com.fentedex.cfilter.filter.sentence.impl;

import android.opengl.GLES20;

import com.fentedex.cfilter.filter.sentence.FilterSentence;
import com.fentedex.cfilter.filter.sentence.SentenceType;
import com.fentedex.cfilter.filter.sentence.ShaderState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * {"SentenceType":"Program","Uniforms":{"center":[0.5,0.5]}}: constants set once on the program
 * when it is linked.
 */
@SentenceType("Program")
public class ProgramSentence extends FilterSentence {
    private final Map<String, Object> constants = new HashMap<>();

    @Override
    protected void inner_fromJson(JSONObject json) throws JSONException {
        // A missing Uniforms object throws JSONException.
        JSONObject uniforms = json.getJSONObject("Uniforms");
        Iterator<String> names = uniforms.keys();
        while (names.hasNext()) {
            String name = names.next();
            constants.put(name, UniformDeclaration.readValue(uniforms, name));
        }
    }

    @Override
    protected void inner_apply(ShaderState state) {
        // glUniform sets values on the program in use, so it is made current first. These values
        // are not re-sent per draw; they stay until something overwrites them.
        GLES20.glUseProgram(state.program);
        for (Map.Entry<String, Object> constant : constants.entrySet()) {
            new UniformDeclaration(constant.getKey(), state.program).upload(constant.getValue());
        }
    }
}
