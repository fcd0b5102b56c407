// Stand-in for the native-banner ad SDK's AdVisibilityChecker: an ad counts as visible.
package com.welvonor.faccebook.ads.internal.util.visibility;

import android.content.Context;

public class AdVisibilityChecker {
    public static boolean isVisible(Context context) {
        return true;
    }
}
