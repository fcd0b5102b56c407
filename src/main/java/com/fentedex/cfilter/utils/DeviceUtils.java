/*
 * Device and display helpers: converting dp to pixels, building a "manufacturer model" label from
 * Build fields, and reading real screen metrics either from an activity or from any context.
 */
package com.fentedex.cfilter.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {
    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for positive values: density 1.5
     * and 3 dp gives 4.5 + 0.5 = 5.0, so 5; density 2.625 and 10 dp gives 26.75, so 26.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static String getDeviceModel() {
        String device_model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        // Falls back to BRAND and then to "UNKNOWN" only when the value is an empty string.
        if (manufacturer != null && manufacturer.isEmpty()) {
            manufacturer = Build.BRAND;
            if (manufacturer != null && manufacturer.isEmpty())
                manufacturer = "UNKNOWN";
        }
        // Removes a leading manufacturer name from the model, ignoring case, together with one
        // following space, underscore or hyphen. With manufacturer "Abc", model "ABC_X1" becomes
        // "X1" and the label "Abc X1"; model "AbcX1" matches the second branch and also gives
        // "X1".
        if (device_model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ") || device_model.toLowerCase()
                .startsWith(manufacturer.toLowerCase() + "_") || device_model.toLowerCase().startsWith(manufacturer
                .toLowerCase() + "-"))
            device_model = device_model.substring(manufacturer.length() + 1);
        else if (device_model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            device_model = device_model.substring(manufacturer.length());
        return manufacturer + " " + device_model;
    }

    public static DisplayMetrics getScreenPix(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics give the full display size, not the area that is left after system bars.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static DisplayMetrics getScreenPix(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }
}
