/*
 * Reports the OS release string and a manufacturer-plus-model label built from Build fields,
 * removing the manufacturer prefix from the model so it isn't repeated.
 */
package com.nordefen.photoeditor.gridcollages.common.utils;

import android.os.Build;

public class DeviceInfo {

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // An empty manufacturer falls back to the brand, and to UNKNOWN when the brand is empty
        // too.
        if (manufacturer != null && manufacturer.isEmpty()) {
            String brand = Build.BRAND;

            if (brand != null && brand.isEmpty()) {
                manufacturer = "UNKNOWN";
            } else {
                manufacturer = brand;
            }
        }

        // Matching ignores case: manufacturer Acme with model acme-X1 drops five characters (the
        // prefix plus the separator), leaving X1, so the result is Acme X1.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase() + " ") ||
                model.toLowerCase().startsWith(manufacturer.toLowerCase() + "_") ||
                model.toLowerCase().startsWith(manufacturer.toLowerCase() + "-")) {
            model = model.substring(manufacturer.length() + 1);
        } else if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            model = model.substring(manufacturer.length());
        }

        return manufacturer + " " + model;
    }
}
