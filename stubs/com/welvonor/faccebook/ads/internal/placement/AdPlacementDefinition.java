// Stand-in for the native-banner ad SDK's AdPlacementDefinition.
package com.welvonor.faccebook.ads.internal.placement;

import org.json.JSONObject;

public abstract class AdPlacementDefinition {
    public abstract String getAdapterKey();

    public abstract JSONObject getData();
}
