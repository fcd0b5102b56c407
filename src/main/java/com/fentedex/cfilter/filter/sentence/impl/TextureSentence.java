/*
 * Loads a bundle image as a texture when the script is applied and records it in ShaderState by
 * name so a Release sentence can delete it. It also queues actions that bind the texture to its
 * unit and sampler before each draw and unbind it after.
 */
package com.fentedex.cfilter.filter.sentence.impl;

import android.opengl.GLES20;

import com.fentedex.cfilter.filter.sentence.FilterSentence;
import com.fentedex.cfilter.filter.sentence.SentenceType;
import com.fentedex.cfilter.filter.sentence.ShaderState;
import com.fentedex.cfilter.utils.GlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"SentenceType":"Texture","Name":"lookupTexture","Image":"lookup.png","Unit":1}: an image of
 * the bundle, loaded as a texture and bound to the sampler on the given unit for every draw.
 */
@SentenceType("Texture")
public class TextureSentence extends FilterSentence {
    private String name;
    private String image;
    private int unit;

    @Override
    protected void inner_fromJson(JSONObject json) throws JSONException {
        name = json.getString("Name");
        image = json.getString("Image");
        unit = json.getInt("Unit");
    }

    @Override
    protected void inner_apply(ShaderState state) {
        final int texture = GlUtils.loadTexture(image);
        // state.program must already be linked. If Name matches no sampler, the location is -1 and
        // the glUniform1i call has no effect.
        final int location = GLES20.glGetUniformLocation(state.program, name);
        state.textures.put(name, texture);
        state.preDrawActions.add(new Runnable() {
            @Override
            public void run() {
                // A Unit of 1 selects GL_TEXTURE1, while the sampler gets the plain index 1, not
                // the enum.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glUniform1i(location, unit);
            }
        });
        state.postDrawActions.add(new Runnable() {
            @Override
            public void run() {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
        });
    }
}
