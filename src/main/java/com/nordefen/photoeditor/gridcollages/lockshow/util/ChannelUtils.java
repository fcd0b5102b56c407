/*
 * Resolves a channel string for the app from the local-stat preferences or the manifest metadata,
 * falling back to the literal "empty". isOrganicChannel classifies that result, and getSubChannel
 * reads a separate stored value. All lookups go through the application singleton, so it must
 * already exist when these are called.
 */
package com.nordefen.photoeditor.gridcollages.lockshow.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nordefen.photoeditor.gridcollages.MagicPhotoApplication;
import com.nordefen.photoeditor.gridcollages.common.utils.PreferenceHelper;

import java.util.Random;

public class ChannelUtils {
    private static final Random random = new Random();

    public static String getChannel() {
        Context context = MagicPhotoApplication.getInstance();
        SharedPreferences sp = PreferenceHelper.getLocalStatShared(context);
        String channel = sp.getString("channel", null);

        try {
            // Lookup order is the "channel" preference, then the "from" preference, then the
            // manifest metadata; each later source is tried only if the earlier value is null or
            // empty.
            if (TextUtils.isEmpty(channel)) {
                channel = sp.getString("from", null);
            }
            if (TextUtils.isEmpty(channel)) {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                channel = appInfo.metaData.getString("channel");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } finally {
            // Because this runs in finally, a swallowed package lookup failure still returns
            // "empty" instead of null.
            if (TextUtils.isEmpty(channel)) {
                channel = "empty";
            }
        }
        return channel;
    }

    public static String getSubChannel() {
        Context context = MagicPhotoApplication.getInstance();
        SharedPreferences sp = PreferenceHelper.getLocalStatShared(context);
        // Returns null when no sub-channel has been stored; no fallback applies here.
        return sp.getString("sub_ch", null);
    }

    public static boolean isOrganicChannel() {
        String channel = getChannel();
        // "empty" counts as organic, so an install with no channel found anywhere is treated the
        // same as "gp_new".
        return TextUtils.equals(channel, "gp_new") || TextUtils.equals(channel, "empty");
    }
}
