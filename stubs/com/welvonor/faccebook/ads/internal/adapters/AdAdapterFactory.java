// Stand-in for the native-banner ad SDK's AdAdapterFactory: no network adapters are bundled.
package com.welvonor.faccebook.ads.internal.adapters;

import com.welvonor.faccebook.ads.internal.protocol.AdPlacementType;
import java.util.ArrayList;
import java.util.List;

public class AdAdapterFactory {
    public static AdAdapter createAdapter(String adapterKey, AdPlacementType placementType) {
        return null;
    }

    public static List<String> getAdapterTypes(AdPlacementType placementType) {
        return new ArrayList<>();
    }
}
