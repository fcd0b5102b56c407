// Stand-in for the AppsFlyer ad-exchange kit's AppUtils: its rate prompt is not rebuilt.
package com.appsflyer.adx.custom.utils;

import android.app.Activity;

public class AppUtils {
    public static void showRate(Activity activity) {
    }
}
