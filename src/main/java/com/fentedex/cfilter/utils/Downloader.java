package com.fentedex.cfilter.utils;

import com.fentedex.cfilter.engine.manifest.ManifestRegistry;
import com.nordefen.photoeditor.gridcollages.common.utils.http.OkHttpManager;

import java.io.BufferedInputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a market filter bundle by its code, through the app's HTTP client. Blocks; call it off
 * the main thread.
 */
public class Downloader {
    private static final String FILTER_DIR_URL = "https://market.example/filter/";

    /**
     * The bundle's bytes, or null when the market does not list the code or the server refuses.
     */
    public static BufferedInputStream getDir(String filterName) throws IOException {
        OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();
        if (client == null || !ManifestRegistry.getInstance().contains(filterName)) {
            return null;
        }
        Request request = new Request.Builder().url(FILTER_DIR_URL + filterName).build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        return new BufferedInputStream(response.body().byteStream());
    }
}
