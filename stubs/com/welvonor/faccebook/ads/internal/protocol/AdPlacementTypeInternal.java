// Stand-in for the native-banner ad SDK's AdPlacementTypeInternal: every placement kind here is a native one.
package com.welvonor.faccebook.ads.internal.protocol;

public enum AdPlacementTypeInternal {
    NATIVE(AdPlacementType.NATIVE);

    private final AdPlacementType placementType;

    AdPlacementTypeInternal(AdPlacementType placementType) {
        this.placementType = placementType;
    }

    public static AdPlacementTypeInternal fromPlacementKind(AdPlacementKind placementKind) {
        return NATIVE;
    }

    public AdPlacementType getPlacementType() {
        return placementType;
    }
}
