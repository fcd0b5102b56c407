// Stand-in for the native-banner ad SDK's AdViewabilityCache: the ad event log; the stand-in sends nothing.
package com.welvonor.faccebook.ads.internal.viewability;

import java.util.Map;

public class AdViewabilityCache {
    public void logImpression(String token, Map<String, String> data) {
    }

    public void logClose(String token, Map<String, String> data) {
    }
}
