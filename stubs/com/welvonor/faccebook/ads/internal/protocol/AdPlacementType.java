// Stand-in for the native-banner ad SDK's AdPlacementType.
package com.welvonor.faccebook.ads.internal.protocol;

public enum AdPlacementType {
    NATIVE
}
