/*
 * Persists the list of PIP categories as one JSON string in the app's default SharedPreferences,
 * using GsonProvider's shared Gson in both directions. A round trip is savePipCategory followed by
 * getPipCategory. Nothing is cached in memory, so each read parses the stored string again.
 */
package com.nordefen.photoeditor.gridcollages.market.svg;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nordefen.photoeditor.gridcollages.GsonProvider;
import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.common.model.FilterCategoryDetail;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PipCategoryStore {
    private static final SharedPreferences preferences;

    private static final String KEY_PIP_LIST = "key_pip_list";

    static {
        preferences = PreferenceManager
                .getDefaultSharedPreferences(MagicPhotoApplication.getInstance());
    }

    /**
     * Uses commit, so the write finishes before this returns. false means the commit failed or an
     * exception was printed.
     */
    private static boolean saveString(String key, String value) {
        boolean isSuccess = false;
        try {
            isSuccess = preferences.edit().putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    private static String getString(String key, String de) {
        return preferences.getString(key, de);
    }

    public static List<FilterCategoryDetail> getPipCategory() {
        Gson gson = GsonProvider.getInstance().getGson();
        // The default "[]" makes a store that was never saved return an empty list rather than
        // null.
        String json = getString(KEY_PIP_LIST, "[]");
        // TypeToken keeps the generic element type, so Gson builds FilterCategoryDetail objects
        // rather than maps.
        Type type = new TypeToken<List<FilterCategoryDetail>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public static boolean savePipCategory(List<FilterCategoryDetail> details) {
        String json = GsonProvider.getInstance().getGson().toJson(details);
        return saveString(KEY_PIP_LIST,   json);
    }
}
