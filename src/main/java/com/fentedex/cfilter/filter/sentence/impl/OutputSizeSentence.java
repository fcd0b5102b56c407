package com.fentedex.cfilter.filter.sentence.impl;

import com.fentedex.cfilter.filter.sentence.OutputSizeListener;
import com.fentedex.cfilter.filter.sentence.SentenceType;
import com.fentedex.cfilter.filter.sentence.ShaderState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"SentenceType":"OutputSize","Name":"texelSize"}: a vec2 uniform holding the size of one output
 * pixel, (1/width, 1/height), kept up to date as the output size changes.
 */
@SentenceType("OutputSize")
public class OutputSizeSentence extends UniformSentence {
    @Override
    protected void inner_fromJson(JSONObject json) throws JSONException {
        name = json.getString("Name");
    }

    @Override
    protected void inner_apply(final ShaderState state) {
        declare(state, name, new float[2]);
        state.outputSizeListeners.add(new OutputSizeListener() {
            @Override
            public void consume(int width, int height) {
                state.uniformValues.put(name, new float[]{1.0f / width, 1.0f / height});
            }
        });
    }
}
