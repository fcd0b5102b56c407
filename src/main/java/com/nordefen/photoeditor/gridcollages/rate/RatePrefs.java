/*
 * Keeps the rating prompt's state in one private SharedPreferences file. It stores whether
 * prompting is still allowed, whether the prompt has been shown, the remind time and day, a clean
 * counter, the last recorded app version, and per-version launch and show counts. Every accessor
 * opens the file through getPreferences. Writers use apply for the launch counters and last
 * version, and commit for everything else.
 */
package com.nordefen.photoeditor.gridcollages.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nordefen.photoeditor.gridcollages.util.CommonUtils;
import com.nordefen.photoeditor.gridcollages.common.utils.NetworkUtils;

import java.util.Date;

public final class RatePrefs {
    private static final String PREF_FILE_NAME = "android_rate_pref_file";
    private static final String PREF_IS_SHOW_RATE = "android_rate_is_show";
    private static final String PREF_REMIND_INTERVAL = "android_rate_remind_interval";
    private static final String PREF_REMIND_DAY = "android_rate_remind_day";
    private static final String PREF_CLEAN_TIMES = "android_rate_clean_times";
    private static final String PREF_IS_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";
    private static final String PREF_LAST_APK_VER = "android_rate_last_apk_ver";
    private static final String PREF_LAUNCHER_COUNT_BY_VER = "android_rate_launcher_count_by_ver";

    /**
     * Returns null instead of throwing when the package lookup fails, and getVersionCode then
     * falls back to a default name.
     */
    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo pcgInfo = null;
        try {
            pcgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pcgInfo;
    }

    public static void updateLastApkVer(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putInt(PREF_LAST_APK_VER, NetworkUtils.getApkVersion(context)).apply();
    }

    public static void clearLaunchCountByVer(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putInt(PREF_LAUNCHER_COUNT_BY_VER, 0).apply();
    }

    /**
     * Increments by reading the current count and writing count + 1. apply() updates the in-memory
     * value at once and writes to disk in the background, so the next read already sees the new
     * count.
     */
    public static void updateLaunchCountByVer(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        int times = getLaunchCountByVer(context);
        editor.putInt(PREF_LAUNCHER_COUNT_BY_VER, times + 1).apply();
    }

    public static int getLastApkVer(Context context) {
        return getPreferences(context).getInt(PREF_LAST_APK_VER, 0);
    }

    public static int getLaunchCountByVer(Context context) {
        return getPreferences(context).getInt(PREF_LAUNCHER_COUNT_BY_VER, 0);
    }

    /**
     * The counter's key is the app's version name itself, so each version starts from 0. For
     * example, after two calls under version name 2.3, the key 2.3 holds 2.
     */
    public static void addShowTimesByVersion(Context context) {
        int times = getShowTimesByVersion(context);
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putInt(getVersionCode(context), times + 1);
        editor.commit();
    }

    public static int getShowTimesByVersion(Context context) {
        return getPreferences(context).getInt(getVersionCode(context), 0);
    }

    /**
     * Returns versionName rather than a numeric code, and returns 1.0 when the package info cannot
     * be read.
     */
    public static String getVersionCode(Context context) {
        String version = "1.0";
        PackageInfo pcgInfo = getPackageInfo2(context);
        if (pcgInfo != null) {
            version = pcgInfo.versionName;
        }

        return version;
    }

    /**
     * Defaults to true, so prompting is allowed until something stores false.
     */
    public static boolean getIsAgreeShowDialog(Context context) {
        return getPreferences(context).getBoolean(PREF_IS_AGREE_SHOW_DIALOG, true);
    }

    public static void setAgreeShowDialog(Context context, boolean show) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(PREF_IS_AGREE_SHOW_DIALOG, show);
        editor.commit();
    }

    /**
     * Stores the current time in epoch milliseconds. The removal and the put are in the same
     * editor, so the put wins and the key ends up with the new value.
     */
    public static void setRemindInterval(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.remove(PREF_REMIND_INTERVAL);
        editor.putLong(PREF_REMIND_INTERVAL, (new Date()).getTime());
        editor.commit();
    }

    /**
     * Stores today's value from CommonUtils.getTodayDayInYear1 as a long, replacing any earlier
     * value the same way as setRemindInterval.
     */
    public static void setRemindDay(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.remove(PREF_REMIND_DAY);
        editor.putLong(PREF_REMIND_DAY, CommonUtils.getTodayDayInYear1());
        editor.commit();
    }

    public static void setRatingHasShown(Context context) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putBoolean(PREF_IS_SHOW_RATE, true);
        editor.commit();
    }

    /**
     * Returns false until setRatingHasShown has run.
     */
    public static boolean isShownedRating(Context context) {
        return getPreferences(context).getBoolean(PREF_IS_SHOW_RATE, false);
    }

    /**
     * Overwrites the clean counter, which reads as 0 when it was never set.
     */
    public static void setCleanTimes(Context context, int cleanTimes) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        editor.putInt(PREF_CLEAN_TIMES, cleanTimes);
        editor.commit();
    }

    public static int getCleanTimes(Context context) {
        return getPreferences(context).getInt(PREF_CLEAN_TIMES, 0);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getPreferencesEditor(Context context) {
        return getPreferences(context).edit();
    }
}
