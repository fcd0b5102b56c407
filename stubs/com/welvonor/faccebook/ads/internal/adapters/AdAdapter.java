// Stand-in for the native-banner ad SDK's AdAdapter: one ad network behind a placement.
package com.welvonor.faccebook.ads.internal.adapters;

import com.welvonor.faccebook.ads.internal.protocol.AdPlacementType;

public interface AdAdapter {
    AdPlacementType getPlacementType();
}
