package com.fentedex.cfilter.filter.sentence;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a filter script: a JSON array of sentences, parsed when the filter is made and applied to
 * the filter's ShaderState on the GL thread once its program is linked.
 */
public class GlRunner {
    private final List<FilterSentence> sentences = new ArrayList<>();

    public GlRunner(String filterStruct) {
        try {
            JSONArray script = new JSONArray(filterStruct);
            for (int i = 0; i < script.length(); i++) {
                FilterSentence sentence = FilterSentence.parseJson(script.getJSONObject(i));
                if (sentence != null) {
                    sentences.add(sentence);
                }
            }
        } catch (JSONException e) {
            Log.w("GlRunner", "Failed to parse filter script", e);
        }
    }

    public void run(ShaderState state) {
        for (FilterSentence sentence : sentences) {
            sentence.apply(state);
        }
    }
}
