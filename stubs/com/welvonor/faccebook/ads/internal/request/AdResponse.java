// Stand-in for the native-banner ad SDK's AdResponse.
package com.welvonor.faccebook.ads.internal.request;

import com.welvonor.faccebook.ads.internal.placement.AdPlacementBatch;

public abstract class AdResponse {
    public abstract AdPlacementBatch getPlacementBatch();
}
