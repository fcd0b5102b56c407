// Stand-in for the native-banner ad SDK's AdContextHelper: no stored request setting.
package com.welvonor.faccebook.ads.internal.context;

import android.content.Context;

public class AdContextHelper {
    public static String getRequestSetting(Context context) {
        return null;
    }
}
