/*
 * Reads texture names from the script. When the filter is destroyed, it deletes the GL textures
 * registered under those names in ShaderState.
 */
package com.fentedex.cfilter.filter.sentence.impl;

import android.opengl.GLES20;

import com.fentedex.cfilter.filter.sentence.FilterSentence;
import com.fentedex.cfilter.filter.sentence.SentenceType;
import com.fentedex.cfilter.filter.sentence.ShaderState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {"SentenceType":"Release","Textures":["lookupTexture"]}: textures deleted when the filter is
 * destroyed.
 */
@SentenceType("Release")
public class ReleaseSentence extends FilterSentence {
    private String[] textures;

    @Override
    protected void inner_fromJson(JSONObject json) throws JSONException {
        // Textures is required; if it is absent, JSONException is thrown.
        JSONArray array = json.getJSONArray("Textures");
        textures = new String[array.length()];
        for (int i = 0; i < textures.length; i++) {
            textures[i] = array.getString(i);
        }
    }

    @Override
    protected void inner_apply(final ShaderState state) {
        state.destroyActions.add(new Runnable() {
            @Override
            public void run() {
                for (String name : textures) {
                    // remove drops the entry, so running the action again does not delete the same
                    // id twice. Names with no loaded texture are skipped.
                    Integer texture = state.textures.remove(name);
                    if (texture != null) {
                        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                    }
                }
            }
        });
    }
}
