/*
 * Base type for one step of a filter script. parseJson picks the concrete class by the json's
 * SentenceType string, creates it with its no-argument constructor and lets it read its fields.
 * apply later hands it a ShaderState. The type table is built once, on first use, from the
 * SentenceType annotation of each of the eight listed classes.
 */
package com.fentedex.cfilter.filter.sentence;

import android.util.Log;

import com.fentedex.cfilter.filter.sentence.impl.UniformSentence;
import com.fentedex.cfilter.filter.sentence.impl.UniformRangeSentence;
import com.fentedex.cfilter.filter.sentence.impl.TextureSentence;
import com.fentedex.cfilter.filter.sentence.impl.PreDrawSentence;
import com.fentedex.cfilter.filter.sentence.impl.PostDrawSentence;
import com.fentedex.cfilter.filter.sentence.impl.OutputSizeSentence;
import com.fentedex.cfilter.filter.sentence.impl.ReleaseSentence;
import com.fentedex.cfilter.filter.sentence.impl.ProgramSentence;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sentence of a filter script, parsed from json and applied
 * to a ShaderState.
 */
@SuppressWarnings("unchecked")
public abstract class FilterSentence {
    /**
     * Set only after inner_fromJson succeeds. initError keeps the parse failure so that apply can
     * report it.
     */
    private Boolean initialized = false;
    private Exception initError = null;
    private static final Class[] sentenceClasses = {
        UniformSentence.class, UniformRangeSentence.class, TextureSentence.class,
        PreDrawSentence.class, PostDrawSentence.class, OutputSizeSentence.class, ReleaseSentence.class, ProgramSentence.class
    };
    private static Map<String, Class<?>> sentenceRegistry = null;

    /**
     * Each listed class must carry SentenceType, since a missing annotation throws here. Two
     * classes with the same value leave only the later one in the map.
     */
    private static Map<String, Class<?>> getRegistry(){
        if (sentenceRegistry != null)
            return sentenceRegistry;
        sentenceRegistry = new HashMap<>(sentenceClasses.length);
        for (Class aClass : sentenceClasses){
            SentenceType annotation = (SentenceType)aClass.getAnnotation(SentenceType.class);
            sentenceRegistry.put(annotation.value(), aClass);
        }
        return sentenceRegistry;
    }

    protected abstract void inner_fromJson(JSONObject json) throws JSONException;

    protected abstract void inner_apply(ShaderState state);

    /**
     * Returns null on a missing type key, an unknown type or a failed instantiation. An unknown
     * type makes the map lookup return null, so the newInstance call throws NullPointerException,
     * which is caught and logged. A sentence whose fields fail to parse is still returned, and
     * only its apply call reports the error.
     */
    public static FilterSentence parseJson(JSONObject json){
        try {
            String type = json.getString("SentenceType");
            if (type == null) {
                Log.w("FilterSentence", "parseJson: this json sentence does not declare its type", new RuntimeException());
                return null;
            }
            FilterSentence filterSentence = null;
            try {
                filterSentence = (FilterSentence) getRegistry().get(type).newInstance();
            } catch (NullPointerException e) {
                Log.w("FilterSentence", "parseJson: Type not found", e);
            }
            if (filterSentence != null) {
                filterSentence.fromJson(json);
                return filterSentence;
            }
        } catch (JSONException e) {
            Log.w("FilterSentence", "parseJson: Failed to parse json", e);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parse itself from a json object.
     * */
    public void fromJson(JSONObject json){
        try{
            inner_fromJson(json);
            initialized = true;
        }catch(JSONException e) {
            e.printStackTrace();
            initError = e;
        }
    }

    /**
     * Feed current sentence with given ShaderState
     * */
    public void apply(ShaderState state){
        // Skips the step entirely rather than applying partial state.
        if (!initialized) {
            if (initError == null){
                Log.w("FilterSentence", "apply: Not initialized", new IllegalStateException());
            }else{
                Log.w("FilterSentence", "apply: Failed to parse json", initError);
            }
            return;
        }
        inner_apply(state);
    }
}
