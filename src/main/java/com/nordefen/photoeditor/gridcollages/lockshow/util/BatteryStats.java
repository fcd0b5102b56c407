package com.nordefen.photoeditor.gridcollages.lockshow.util;

import android.content.Context;

/**
 * Estimates for the charging panel: the battery's capacity and how long one percent takes to
 * charge or to drain, in milliseconds.
 */
public class BatteryStats {
    private static final double DEFAULT_CAPACITY = 3000; // mAh, when the power profile gives none
    private static final long AC_MILLIS_PER_PERCENT = 54 * 1000; // a full charge in about 1.5 h
    private static final long USB_MILLIS_PER_PERCENT = 108 * 1000; // about 3 h
    private static final double AVERAGE_DRAW_MA = 250;

    public static long getChargingTimeForOnePercent(boolean ac) {
        return ac ? AC_MILLIS_PER_PERCENT : USB_MILLIS_PER_PERCENT;
    }

    /**
     * The capacity lasts capacity / draw hours, so one percent of it lasts capacity / draw * 36 s.
     */
    public static long getDisChargingTimeForOnePercent(Context context) {
        return (long) (getBatteryCapacity(context) / AVERAGE_DRAW_MA * 36000);
    }

    /**
     * The capacity in mAh from the system's power profile, or the default when it has none.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            double capacity = (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
            if (capacity > 0) {
                return capacity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_CAPACITY;
    }
}
