// Stand-in for the native-banner ad SDK's AdRequest: what a load asks the ad server for.
package com.welvonor.faccebook.ads.internal.request;

import android.content.Context;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementConfig;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementKind;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementParams;
import com.welvonor.faccebook.ads.internal.settings.AdNetworkConfig;
import com.welvonor.faccebook.ads.internal.util.common.AdSizeValue;
import java.util.List;

/**
 * The constructor keeps none of its thirteen arguments, so a request carries nothing.
 */
public class AdRequest {
    public AdRequest(Context context, AdNetworkConfig networkConfig, String placementId, AdSizeValue adSize,
                     AdPlacementKind placementKind, AdPlacementParams placementParams, String extraHints,
                     List<String> adapterTypes, int adCount, boolean testMode, boolean childDirected,
                     AdPlacementConfig placementConfig, String requestSetting) {
    }
}
