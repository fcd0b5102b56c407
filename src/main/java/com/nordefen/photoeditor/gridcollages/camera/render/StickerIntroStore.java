/*
 * Saves and loads a sticker's placement as a JSON string in local shared preferences, keyed by
 * "sticker_intro" followed by an id and a matrix string. The int getter turns the index into its
 * decimal string, so it builds the same key as putStickerIntro for that index. parseData turns the
 * stored JSON into a Sticker.StickerStatusInfo with location, scale, rotation, relative scale and
 * index.
 */
package com.nordefen.photoeditor.gridcollages.camera.render;

import android.graphics.PointF;
import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;
import com.fentedex.photoedit.sticker.Sticker;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerIntroStore {

  public static String getStickerIntro(int index, String gpuImageMatrix) {
    return getStickerIntro(index+"", gpuImageMatrix);
  }

  public static String getStickerIntro(String guid, String gpuImageMatrix) {
    // Returns "" when nothing is stored under the key, which parseData turns into null.
    return PreferenceHelper.getLocalSceneShared(MagicPhotoApplication.getInstance())
        .getString("sticker_intro" + guid + gpuImageMatrix, "");
  }

  /**
   * Returns null for null or empty input. On a JSON error the object is still returned with only
   * the fields read before the failure, e.g. a missing "rotate" leaves location and scale set and
   * the rest at defaults.
   */
  public static Sticker.StickerStatusInfo parseData(String data) {
    Sticker.StickerStatusInfo stickerStatusInfo = null;

    if (!TextUtils.isEmpty(data)) {
      stickerStatusInfo = new Sticker.StickerStatusInfo();
      try {
        JSONObject jsonObject = new JSONObject(data);
        stickerStatusInfo.location =
            (new PointF((float) jsonObject.getDouble("x"), (float) jsonObject.getDouble("y")));
        stickerStatusInfo.scale = (float) jsonObject.getDouble("scale");
        stickerStatusInfo.simpleRotationAngle = (float) jsonObject.getDouble("rotate");
        stickerStatusInfo.relativeScale = (float) jsonObject.getDouble("relative_scale");
        stickerStatusInfo.index = jsonObject.getInt("index");
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return stickerStatusInfo;
  }

  public static void putStickerIntro(int index, String gpuImageMatrix, String json) {
    // commit writes synchronously, and its success result is ignored.
    PreferenceHelper.getLocalSceneShared(MagicPhotoApplication.getInstance())
        .edit().putString("sticker_intro" + index + gpuImageMatrix, json).commit();
  }
}
