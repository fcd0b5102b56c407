/*
 * Turns a filter's JSON description into a FilterBean, read either from a file on disk or fetched
 * over HTTP. Both paths end in buildBean, which copies the type code, the colour and each
 * language-to-name pair. The fetch uses the shared OkHttp client from OkHttpManager and is called
 * on the instance from getInstance. Failures found before the request is sent reach the listener
 * on the caller's thread; the rest arrive later on the HTTP client's thread.
 */
package com.fentedex.cfilter.data.desc;

import android.text.TextUtils;

import com.fentedex.cfilter.data.bean.FilterBean;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;
import com.nordefen.photoeditor.gridcollages.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds a FilterBean from a filter's description, a JSON object such as
 * {"color": 4294940928, "names": {"en": "Sunny", "zh": "..."}} (color is ARGB).
 */
public class FilterBuilder {
    private static FilterBuilder instance;

    public interface OnFilterBuildListener {
        void buildFailed(String msg);

        /**
         * desc is the description as fetched; typeCode names its cache file.
         */
        void buildFinished(FilterBean bean, JSONObject desc, String typeCode);
    }

    /**
     * Synchronized so that threads calling at the same time share one instance.
     */
    public static synchronized FilterBuilder getInstance() {
        if (instance == null) {
            instance = new FilterBuilder();
        }
        return instance;
    }

    public static FilterBean buildBean(String typeCode, JSONObject desc) {
        FilterBean bean = new FilterBean();
        bean.typeCode = typeCode;
        // Read as a long because ARGB values with a high alpha do not fit an int; the cast keeps
        // the low 32 bits, so 4294940928 (0xFFFF9900) becomes -26368. A missing colour gives 0,
        // meaning no label colour.
        bean.color = (int) desc.optLong("color");
        JSONObject names = desc.optJSONObject("names");
        if (names != null) {
            Iterator<String> languages = names.keys();
            while (languages.hasNext()) {
                String language = languages.next();
                bean.names.put(language, names.optString(language));
            }
        }
        return bean;
    }

    /**
     * Null when the file can't be read or holds no JSON object.
     */
    public static FilterBean buildLocalDescBean(String typeCode, File descFile) {
        String text = FileUtils.readFile(descFile);
        if (text == null) {
            return null;
        }
        try {
            return buildBean(typeCode, new JSONObject(text));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the description at descUrl and reports on the HTTP client's thread.
     */
    public void getFieldsByType(final String typeCode, String descUrl, final OnFilterBuildListener listener) {
        OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();
        // An empty URL or a missing client fails at once, before any request is built.
        if (TextUtils.isEmpty(descUrl) || client == null) {
            listener.buildFailed("no description to fetch for " + typeCode);
            return;
        }
        Request request;
        try {
            // A malformed URL makes the builder throw; catching it sends the error to the listener
            // rather than to the caller.
            request = new Request.Builder().url(descUrl).build();
        } catch (IllegalArgumentException e) {
            listener.buildFailed(e.getMessage());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.buildFailed(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        listener.buildFailed("HTTP " + response.code() + " for " + typeCode);
                        return;
                    }
                    // A body that is not a JSON object throws JSONException and is reported
                    // through buildFailed.
                    JSONObject desc = new JSONObject(response.body().string());
                    listener.buildFinished(buildBean(typeCode, desc), desc, typeCode);
                } catch (JSONException | IOException e) {
                    listener.buildFailed(e.getMessage());
                } finally {
                    // Closing in finally releases the response on every path, including the early
                    // return for an unsuccessful status.
                    response.close();
                }
            }
        });
    }
}
