// Stand-in for the native-banner ad SDK's AdSettings: no test mode, no child-directed treatment.
package com.welvonor.faccebook.ads;

import android.content.Context;

public class AdSettings {
    public static boolean isTestMode(Context context) {
        return false;
    }

    public static boolean isChildDirected() {
        return false;
    }
}
