/*
 * Shows the rating dialog on an Activity through one shared manager. build() returns the single
 * instance created eagerly at class load, so any state on it is shared across the app.
 */
package com.nordefen.photoeditor.gridcollages.rate;

import android.app.Activity;
import android.app.Dialog;

public class RateDialogManager {

    private static final RateDialogManager instance = new RateDialogManager();
    private int minLaunchTimes = 10;
    private int minDays = 10;
    private int minShowTimes = 3;
    private int minVersion = 1;
    private int unsetVersion = -1;
    private boolean cancelable = true;
    private boolean dismissed = false;
    private RateConfig config;

    private RateDialogManager() {}

    public static RateDialogManager build() {
        return instance;
    }

    /**
     * The dialog is always built, but outside touches never close it. It is shown only while the
     * activity is not finishing. Any exception from show(), such as a window token that is already
     * gone, is printed and then dropped.
     */
    public void showRateDialog(Activity activity) {
        Dialog dialog = RateDialogFactory.createDialog(activity, cancelable, config);
        dialog.setCanceledOnTouchOutside(false);
        if (!activity.isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
