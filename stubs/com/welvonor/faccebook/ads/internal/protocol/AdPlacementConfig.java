// Stand-in for the native-banner ad SDK's AdPlacementConfig.
package com.welvonor.faccebook.ads.internal.protocol;

import android.content.Context;

public class AdPlacementConfig {
    public AdPlacementConfig(Context context, String placementId, String adFormat, String extraHints)
            throws AdPlacementException {
    }
}
