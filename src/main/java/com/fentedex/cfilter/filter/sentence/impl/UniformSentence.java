/*
 * Parses a named uniform with a starting value. On apply, it registers the uniform in ShaderState
 * and queues an action that uploads the latest value before each draw.
 */
package com.fentedex.cfilter.filter.sentence.impl;

import com.fentedex.cfilter.filter.sentence.FilterSentence;
import com.fentedex.cfilter.filter.sentence.SentenceType;
import com.fentedex.cfilter.filter.sentence.ShaderState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"SentenceType":"Uniform","Name":"strength","Value":0.5} (or a "Value" array): a uniform the
 * filter's user may change; its current value is set before every draw.
 */
@SentenceType("Uniform")
public class UniformSentence extends FilterSentence {
    protected String name;
    protected Object value;

    @Override
    protected void inner_fromJson(JSONObject json) throws JSONException {
        name = json.getString("Name");
        value = UniformDeclaration.readValue(json, "Value");
    }

    @Override
    protected void inner_apply(ShaderState state) {
        declare(state, name, value);
    }

    /**
     * The location is looked up once at apply time, but the value is read from uniformValues on
     * every draw. So a put from any thread reaches the next frame without a separate upload.
     */
    protected static void declare(final ShaderState state, final String name, Object value) {
        final UniformDeclaration declaration = new UniformDeclaration(name, state.program);
        state.uniformDeclarations.put(name, declaration);
        state.uniformValues.put(name, value);
        state.preDrawActions.add(new Runnable() {
            @Override
            public void run() {
                declaration.upload(state.uniformValues.get(name));
            }
        });
    }
}
