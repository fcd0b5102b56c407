// Stand-in for the native-banner ad SDK's AdViewabilityCacheFactory.
package com.welvonor.faccebook.ads.internal.viewability;

import android.content.Context;

/**
 * Lazily builds one shared cache and ignores the context.
 */
public class AdViewabilityCacheFactory {
    private static AdViewabilityCache instance;

    public static synchronized AdViewabilityCache getInstance(Context context) {
        if (instance == null) {
            instance = new AdViewabilityCache();
        }
        return instance;
    }
}
