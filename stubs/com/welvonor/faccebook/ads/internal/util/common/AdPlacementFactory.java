// Stand-in for the native-banner ad SDK's AdPlacementFactory.
package com.welvonor.faccebook.ads.internal.util.common;

public class AdPlacementFactory {
    public static String fromSetting(String requestSetting) {
        return requestSetting;
    }
}
