/*
 * Turns raw sensor angles into one of four right-angle orientations and keeps the latest one. A
 * caller can freeze that value with rememberOrientation and read it later, so a brief tilt after
 * the snapshot does not change the result.
 */
package com.nordefen.photoeditor.gridcollages.camera.helper;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {
    /**
     * Latest quantized angle; stays 0 until a known reading arrives.
     */
    private int currentOrientation;

    private int rememberedOrientation;

    public OrientationListener(Context context) {
        super(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Each bucket is 90 degrees wide and centred on a right angle: 50 gives 90, 200 gives 180, 316
     * and 45 both give 0.
     */
    private int computeOrientation(int newOrientation) {
        if (newOrientation > 315 || newOrientation <= 45) {
            return 0;
        }

        if (newOrientation > 45 && newOrientation <= 135) {
            return 90;
        }

        if (newOrientation > 135 && newOrientation <= 225) {
            return 180;
        }

        if (newOrientation > 225 && newOrientation <= 315) {
            return 270;
        }

        throw new RuntimeException("The physics as we know them are no more. Watch out for anomalies.");
    }

    /**
     * Snapshots before returning, so the result is always the latest quantized angle, not an older
     * remembered one.
     */
    public int getRememberedNormalOrientation() {
        rememberOrientation();
        return rememberedOrientation;
    }

    @Override
    public void onOrientationChanged(int newOrientation) {
        // Unknown readings, as when the device lies flat, are skipped so the last known bucket is
        // kept.
        if (newOrientation != android.view.OrientationEventListener.ORIENTATION_UNKNOWN) {
            currentOrientation = computeOrientation(newOrientation);
        }
    }

    public void rememberOrientation() {
        rememberedOrientation = currentOrientation;
    }
}
