/*
 * Parses lists of GL capability codes to enable and disable, and on apply queues one action that
 * switches them. The actions method picks the queue, so PostDrawSentence reuses all of this for
 * the after-draw list.
 */
package com.fentedex.cfilter.filter.sentence.impl;

import android.opengl.GLES20;

import com.fentedex.cfilter.filter.sentence.FilterSentence;
import com.fentedex.cfilter.filter.sentence.SentenceType;
import com.fentedex.cfilter.filter.sentence.ShaderState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * {"SentenceType":"PreDraw","Enable":[3042],"Disable":[2884]}: GL capabilities switched on and
 * off before each draw.
 */
@SentenceType("PreDraw")
public class PreDrawSentence extends FilterSentence {
    private int[] enable;
    private int[] disable;

    /**
     * A missing key gives an empty array, so a sentence may list only Enable or only Disable. A
     * non-integer entry throws JSONException.
     */
    private static int[] readCaps(JSONObject json, String key) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        int[] caps = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < caps.length; i++) {
            caps[i] = array.getInt(i);
        }
        return caps;
    }

    protected List<Runnable> actions(ShaderState state) {
        return state.preDrawActions;
    }

    @Override
    protected void inner_fromJson(JSONObject json) throws JSONException {
        enable = readCaps(json, "Enable");
        disable = readCaps(json, "Disable");
    }

    @Override
    protected void inner_apply(ShaderState state) {
        actions(state).add(new Runnable() {
            @Override
            public void run() {
                // Enables run before disables, so a code in both lists ends up disabled.
                for (int cap : enable) {
                    GLES20.glEnable(cap);
                }
                for (int cap : disable) {
                    GLES20.glDisable(cap);
                }
            }
        });
    }
}
