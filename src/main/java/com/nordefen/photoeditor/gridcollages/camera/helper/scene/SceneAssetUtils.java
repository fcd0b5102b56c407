/*
 * Reads per-scene metadata from the bundled scene_intro.json asset and stores downloaded material
 * JSON, with its fetch time, in a shared preferences file keyed by category id. Each asset lookup
 * reads and parses the whole file again, and every failure is swallowed, yielding 0 or null. The
 * stored time lets callers treat cached material as stale after two hours.
 */
package com.nordefen.photoeditor.gridcollages.camera.helper.scene;

import android.content.Context;
import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SceneAssetUtils {

    private static Context getAppContext() {
        return MagicPhotoApplication.getInstance();
    }

    /**
     * Returns categoryId from the scene's top-level object; a missing asset, bad JSON or absent
     * key gives 0.
     */
    public static int getAssetSceneCategoryId(String scene) {
        int result = 0;
        try {
            InputStream is = MagicPhotoApplication.getInstance().getAssets().open("scene_intro.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject(scene);
            result = jsonObject.getInt("categoryId");
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns the first entry in the scene's material array whose index equals num, as JSON text;
     * for example num 3 matches an object with "index":3. No match, or any error, gives null.
     */
    public static String getAssetSceneIntro(String scene, int num) {
        String result = null;
        try {
            InputStream is = MagicPhotoApplication.getInstance().getAssets().open("scene_intro.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject(scene);
            JSONArray array = jsonObject.getJSONArray("material");
            for (int i = 0; i < array.length(); i ++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj.getInt("index") == num) {
                    return obj.toString();
                }
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns the scene's text for the given language key, falling back to the "default" key when
     * that is missing or empty, and null if the fallback fails as well.
     */
    public static String getAssetSceneText(String scene, String language) {
        String result = null;
        try {
            InputStream is = MagicPhotoApplication.getInstance().getAssets().open("scene_intro.json");
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            jsonObject = jsonObject.getJSONObject(scene);
            // The inner catch lets a missing language key fall through to the default lookup
            // instead of ending the whole method.
            try {
                result = jsonObject.getJSONObject("text").getString(language);
            } catch (Exception e) {

            }
            if (TextUtils.isEmpty(result)) {
                result = jsonObject.getJSONObject("text").getString("default");
            }
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * The key is the prefix plus the id, so category 7 reads pre_key_scene_material_7; an empty
     * string means nothing was saved.
     */
    public static String getLocalSceneMaterialData(int categoryId) {
        return PreferenceHelper.getLocalSceneShared(getAppContext())
                .getString("pre_key_scene_material_" + categoryId, "");
    }

    /**
     * Returns 0 when nothing was saved, which makes updateTimeExpired report the cache as expired.
     */
    public static long getSceneMaterialUpdateTime(int categoryId) {
        return PreferenceHelper.getLocalSceneShared(getAppContext())
                .getLong("pre_key_scene_material_update_time_" + categoryId, 0);
    }

    /**
     * commit writes synchronously, so the data is stored before the method returns.
     */
    public static void saveLocalSceneMaterialData(int categoryId, String data) {
        PreferenceHelper.getLocalSceneShared(getAppContext())
                .edit().putString("pre_key_scene_material_" + categoryId, data).commit();
    }

    public static void saveSceneMaterialUpdateTime(int categoryId, long time) {
        PreferenceHelper.getLocalSceneShared(getAppContext())
                .edit().putLong("pre_key_scene_material_update_time_" + categoryId, time).commit();
    }

    /**
     * Two hours is 7,200,000 ms; with no saved time the difference is the whole clock value, so
     * the cache counts as expired.
     */
    public static boolean updateTimeExpired(int categoryId) {
        return (System.currentTimeMillis() - getSceneMaterialUpdateTime(categoryId)) > TimeUnit.HOURS.toMillis(2);
    }
}
