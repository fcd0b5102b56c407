/*
 * Adds Min and Max to the Uniform sentence and, on apply, records them in ShaderState beside the
 * declared value.
 */
package com.fentedex.cfilter.filter.sentence.impl;

import com.fentedex.cfilter.filter.sentence.SentenceType;
import com.fentedex.cfilter.filter.sentence.ShaderState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Uniform with "Min" and "Max": the range a slider moves it in.
 */
@SentenceType("UniformRange")
public class UniformRangeSentence extends UniformSentence {
    private Object min;
    private Object max;

    @Override
    protected void inner_fromJson(JSONObject json) throws JSONException {
        super.inner_fromJson(json);
        // Min and Max are required and are read like Value, as a Float or a float array.
        min = UniformDeclaration.readValue(json, "Min");
        max = UniformDeclaration.readValue(json, "Max");
    }

    @Override
    protected void inner_apply(ShaderState state) {
        super.inner_apply(state);
        state.uniformMins.put(name, min);
        state.uniformMaxes.put(name, max);
    }
}
