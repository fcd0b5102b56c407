/*
 * Centralizes access to the app's SharedPreferences files and keeps small pieces of state in them:
 * camera choices, a rotation record for recommended sticker categories, and daily call counters.
 * The sticker path parses a stored "categoryId,timestamp;..." string, merges it with the current
 * recommendation list, picks one category and writes the refreshed string back. DailyCallLimiter
 * keeps one int per key, either in a SharedPreferences file or through MagicPhotoService2, and
 * rereads it on every check, so separate callers using the same key share one counter.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nordefen.photoeditor.gridcollages.MagicPhotoService2;
import com.nordefen.photoeditor.gridcollages.common.model.StickerRecommendBean;
import com.nordefen.photoeditor.gridcollages.common.model.TimestampedItem;
import com.nordefen.photoeditor.gridcollages.util.AppUtils2;
import com.fentedex.cfilter.camera.CameraHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PreferenceHelper {

    /**
     * Each getter opens a fixed, named file in MODE_PRIVATE; a key must always be read and written
     * through the same getter, or the reader and the writer see different files.
     */
    public static synchronized SharedPreferences getLocalSettingShared(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.nordefen.photoeditor.gridcollages_preferences",
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static synchronized SharedPreferences getLocalSceneShared(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("local_scene_preference",
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static synchronized SharedPreferences getLocalVarShared(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("local_var_preferences",
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static synchronized SharedPreferences getRemoteSettingShared(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("remote_setting_preferences",
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static synchronized SharedPreferences getRemoteStatShared(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("remote_stat_preferences",
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    public static synchronized SharedPreferences getLocalStatShared(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("local_stat_preferences",
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * Defaults to true while "is_first_camera" has never been written to the local var file.
     */
    public static boolean getIsFirstCamera(Context context) {
        return getLocalVarShared(context).getBoolean("is_first_camera", true);
    }

    public static synchronized SharedPreferences getLocalStickerDataShared(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("local_sticker_data_preferences",
                Context.MODE_PRIVATE);
        return sharedPreferences;
    }

    /**
     * With nothing saved, falls back to the front camera id, or to CameraHelper.getmCameraID()
     * when getFrontCameraId reports -1; the initial -1 is always overwritten.
     */
    public static int getLastCameraFacingId(Context context) {
        int lastId = -1;
        int cid = CameraHelper.getFrontCameraId();
        lastId = getLocalVarShared(context).getInt("last_camera_id", cid == -1 ? CameraHelper.getmCameraID() : cid);
        return lastId;
    }

    public static void saveLastCameraFacingId(Context context, int cid) {
        getLocalVarShared(context).edit().putInt("last_camera_id", cid).apply();
    }

    public static boolean getLastIsBeauty(Context context) {
        boolean lastIsBeauty = false;
        lastIsBeauty = getLocalVarShared(context).getBoolean("is_last_beauty", false);
        return lastIsBeauty;
    }

    public static void saveLastIsBeauty(Context context, boolean isB) {
        getLocalVarShared(context).edit().putBoolean("is_last_beauty", isB).apply();
    }

    public static boolean getUsedCameraBeauty(Context context) {
        return getLocalVarShared(context).getBoolean("is_used_camera_beauty", false);
    }

    public static void saveUsedCameraBeauty(Context context, boolean b) {
        getLocalVarShared(context).edit().putBoolean("is_used_camera_beauty", b).apply();
    }

    /**
     * Picks the sticker category to recommend next and records that it was shown.
     * slRecommendStickerShowData holds entries such as "3,1700;5,1800" (category id, timestamp);
     * an entry that does not split into exactly two parts is skipped, so an empty or garbled
     * string just yields an empty history. The result is null only when rList is empty; otherwise
     * the fallback below guarantees a bean.
     */
    public static StickerRecommendBean getSlRecommendSticker(SharedPreferences localStickerDataPrefs, String slRecommendStickerShowData, List<StickerRecommendBean> rList) {
        StickerRecommendBean selectedBean = null;
        List<TimestampedItem> shownList = new ArrayList<>();
        String[] slRecommendStickerShowDatas = slRecommendStickerShowData.split(";");
        for (String str : slRecommendStickerShowDatas) {
            try {
                String[] dataArr = str.split(",");
                if (dataArr != null && dataArr.length == 2) {
                    // A non-numeric part makes valueOf throw NumberFormatException; the catch
                    // drops only that entry and parsing continues with the next one.
                    shownList.add(new TimestampedItem(Integer.valueOf(dataArr[0]), Long.valueOf(dataArr[1])));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rebuilds the history from rList, so categories no longer recommended or already complete
        // drop out and new ones enter stamped with the current time.
        List<TimestampedItem> reShowList = syncSlRecommendStickers(shownList, rList);
        // Ordering comes from TimestampedItem's own comparison; the head of the sorted list is the
        // category chosen below.
        Collections.sort(reShowList);

        for (TimestampedItem item :
                reShowList) {
            Log.d("janedoe", "quickChar_2: " + item.timestamp / 1000);
        }

        if (reShowList.size() > 0) {
            int categoryId = reShowList.get(0).categoryId;
            // Writes back the history with the chosen category stamped now, so the next call sees
            // it with a fresh timestamp; categories dropped by the sync also vanish from the
            // stored string.
            updateStatSlRecommendStickerShowData(localStickerDataPrefs, categoryId, reShowList);

            for (StickerRecommendBean item :
                    rList) {
                if (categoryId == item.categoryId) {
                    selectedBean = item;
                    break;
                }
            }
        }

        if ((reShowList.size() == 0 || selectedBean == null) && rList.size() > 0) {
            selectedBean = rList.get(0);
        }

        return selectedBean;
    }

    /**
     * Serializes shownList back to "id,timestamp;..." form, giving every item that matches
     * categoryId the current time and using buildStr for the rest. The trailing ";" is removed
     * unconditionally, so shownList must hold at least one item, as the only caller here
     * guarantees.
     */
    public static void updateStatSlRecommendStickerShowData(SharedPreferences localStickerDataPrefs, int categoryId, List<TimestampedItem> shownList) {
        StringBuffer timeStrBuf = new StringBuffer();
        for (TimestampedItem item :
                shownList) {
            if (item.categoryId == categoryId) {
                timeStrBuf.append(categoryId + "," + System.currentTimeMillis()).append(";");
            } else {
                timeStrBuf.append(item.buildStr()).append(";");
            }
        }
        timeStrBuf.deleteCharAt(timeStrBuf.length() - 1);
        localStickerDataPrefs.edit().putString("sl_recommend_sticker_show_data", timeStrBuf.toString()).apply();
    }

    /**
     * For each bean in rList, takes the timestamp of the first stored item with the same category
     * id, or the current time when none matches, and keeps only beans whose isComplete is false,
     * in rList order. Example: stored [(3,t1)] with incomplete categories 3 and 7 gives
     * [(3,t1),(7,now)]; if 3 is complete, only (7,now). The formatter only feeds the debug log.
     */
    public static List<TimestampedItem> syncSlRecommendStickers(List<TimestampedItem> list, List<StickerRecommendBean> rList) {
        List<TimestampedItem> rTempShowList = new ArrayList<>();

        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-hh:mm:ss");

        for (StickerRecommendBean item :
                rList) {
            int categoryId = item.categoryId;

            long timestamp = System.currentTimeMillis();
            for (TimestampedItem item2 :
                    list) {
                if (categoryId == item2.categoryId) {
                    timestamp = item2.timestamp;
                    break;
                }
            }

            if (!item.isComplete) {//没下完整的才读取
                rTempShowList.add(new TimestampedItem(timestamp, item));
                Log.d("janedoe", "quickChar_1: " + item.categoryName + "; " + formatter.format(new Date(timestamp)));
            }
        }
        return rTempShowList;
    }

    // The stored value is dayCount * 10 plus the number of calls made on that day.
    public static class DailyCallLimiter {
        /**
         * Gates every showLog message; the Log.d at the start of updateRemote does not go through
         * it.
         */
        private static boolean debugEnabled = false;
        private SharedPreferences prefs;
        private String key;
        private int limit;
        /**
         * Overwritten by each instance update call, so count and dayCount hold the last values
         * read, not a running total.
         */
        private int count;
        private int dayCount;

        public DailyCallLimiter(SharedPreferences prefs, String key, int limit) {
            this.key = key;
            this.prefs = prefs;
            this.limit = limit;
        }

        public static boolean isAvailable2Call(SharedPreferences prefs, String key, int limit) {
            return update(prefs, key, limit, true);
        }

        public static void showLog(String msg) {
            if (debugEnabled) Log.d("janedoe", msg);
        }

        /**
         * Decodes the day by integer division: with a day count of 19500, a stored 195002 gives
         * 195002 / 10 = 19500 and counts as recorded, while a missing key reads as -1 and never
         * matches.
         */
        public static boolean isTodayRecorded(SharedPreferences prefs, String key) {
            int dayCount = AppUtils2.getTotalDayCount();
            int count = prefs.getInt(key, -1);
            if (count != -1 && count / 10 == dayCount) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns false only when today's record exists and the limit branch is taken; a missing
         * or stale record counts as available. Only the first onlyCheck element matters: when it
         * is true nothing is written, even on a new day, otherwise the stored value is bumped by
         * one or, on a new day, reset to dayCount * 10 + 1.
         */
        public static boolean update(SharedPreferences prefs, String key, int limit, boolean... onlyCheck) {
            boolean isUpdateSuc = true;

            int dayCount = AppUtils2.getTotalDayCount();
            int count = prefs.getInt(key, -1);

            showLog("available2Call: " + "updateLocal;");

            if (count != -1 && ((int) (count / 10)) == dayCount) {
                int usedCount = count % dayCount;
                if (usedCount < limit) {
                    if (onlyCheck != null && onlyCheck.length > 0 && onlyCheck[0]) {
                        showLog("available2Call: " + "onlyCheck true;");
                    } else {
                        prefs.edit().putInt(key, count + 1).apply();
                        showLog("available2Call: " + "updateLocal, true - " + (count + 1));
                    }
                } else {
                    showLog("available2Call: " + "updateLocal, null;");
                    isUpdateSuc = false;
                }
            } else {
                if (onlyCheck != null && onlyCheck.length > 0 && onlyCheck[0]) {
                } else {
                    prefs.edit().putInt(key, dayCount * 10 + 1).apply();
                    showLog("available2Call: " + "updateLocal, true - " + "newDay");
                }
            }

            return isUpdateSuc;
        }

        /**
         * Follows the same day-and-count rule as the static update, but reads and writes through
         * MagicPhotoService2's getIntShared and updateIntShared; any exception there or from
         * getTotalDayCount makes it return false, so a failing service reads as unavailable.
         */
        public static boolean updateRemote(MagicPhotoService2 magicPhotoService2, String key, int limit, boolean... onlyCheck) {
            boolean isUpdateSuc = true;
            Log.d("janedoe", "available2Call: " + "updateRemote-1;");
            try {
                int dayCount = AppUtils2.getTotalDayCount();
                int count = magicPhotoService2.getIntShared(key, -1);

                showLog("available2Call: " + "updateRemote-2;");

                if (count != -1 && ((int) (count / 10)) == dayCount) {
                    int usedCount = count % dayCount;
                    if (usedCount < limit) {
                        if (onlyCheck != null && onlyCheck.length > 0 && onlyCheck[0]) {
                        } else {
                            magicPhotoService2.updateIntShared(key, count + 1);
                            showLog("available2Call: " + "updateRemote, true - " + (count + 1));
                        }
                    } else {
                        showLog("available2Call: " + "updateRemote, null;");
                        isUpdateSuc = false;
                    }
                } else {
                    if (onlyCheck != null && onlyCheck.length > 0 && onlyCheck[0]) {
                    } else {
                        magicPhotoService2.updateIntShared(key, dayCount * 10 + 1);
                        showLog("available2Call: " + "updateRemote, true - " + "newDay");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isUpdateSuc = false;
            }

            return isUpdateSuc;
        }

        /**
         * True both for a same-day record under the limit and for a new day, since a check-only
         * update returns 0 in both cases and -1 only in the limit branch.
         */
        public boolean isAvailable2Call() {
            return update(true) == 0;
        }

        /**
         * Returns an int rather than a boolean: -1 for the limit branch, 0 for a check-only call
         * that passes, otherwise the newly stored value. Example: with a day count of 19500, a
         * stored 195002 under the limit becomes 195003 and is returned; a stale or missing record
         * becomes 195001.
         */
        public int update(boolean... onlyCheck) {
            int isUpdateSuc = 0;
            dayCount = AppUtils2.getTotalDayCount();
            count = prefs.getInt(key, -1);

            if (onlyCheck != null && onlyCheck.length > 0 && onlyCheck[0]) {
                showLog("checkInt: " + dayCount + " - " + count + "; " + limit);
            }

            if (count != -1 && ((int) (count / 10)) == dayCount) {
                int usedCount = count % dayCount;
                if (usedCount < limit) {
                    if (onlyCheck != null && onlyCheck.length > 0 && onlyCheck[0]) {
                        showLog("available2Call: " + "onlyCheck true;");
                    } else {
                        prefs.edit().putInt(key, count + 1).apply();
                        showLog("available2Call: " + "true - " + (count + 1));
                        isUpdateSuc = count + 1;
                    }
                } else {
                    showLog("available2Call: " + "false;" + dayCount + "-" + count);
                    isUpdateSuc = -1;
                }
            } else {
                if (onlyCheck != null && onlyCheck.length > 0 && onlyCheck[0]) {
                    showLog("available2Call: " + "onlyCheck true;");
                } else {
                    prefs.edit().putInt(key, dayCount * 10 + 1).apply();
                    showLog("available2Call: " + "true - " + "newDay");
                    isUpdateSuc = dayCount * 10 + 1;
                }
            }
            return isUpdateSuc;
        }
    }
}
