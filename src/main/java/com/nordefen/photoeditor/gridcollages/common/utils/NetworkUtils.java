/*
 * Answers whether a connected network is active and gathers device facts. The OS version, app
 * version and Android ID are passed through from AppUtils2, the locale comes from the context's
 * resource configuration, and the time zone ID comes from the JVM default.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nordefen.photoeditor.gridcollages.util.AppUtils2;

import java.util.Locale;
import java.util.TimeZone;

/** Connectivity and the device facts that server requests carry. */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both end in false rather than a null
        // dereference.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getAndroidOsVersion() {
        return AppUtils2.getAndroidOsVersion();
    }

    public static int getApkVersion(Context context) {
        return AppUtils2.getApkVersion(context);
    }

    public static String getAndroidID(Context context) {
        return AppUtils2.getAndroidID(context);
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    public static String getDefaultTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
