// Stand-in for the native-banner ad SDK's ViewUtils.
package com.welvonor.faccebook.ads.internal.util.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewUtils {
    /**
     * Read once at class load from the system display metrics.
     */
    public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static void resetView(View view) {
        view.setBackground(null);
    }

    public static void applyColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
