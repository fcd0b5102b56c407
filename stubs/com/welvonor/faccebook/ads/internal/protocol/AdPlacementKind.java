// Stand-in for the native-banner ad SDK's AdPlacementKind.
package com.welvonor.faccebook.ads.internal.protocol;

public enum AdPlacementKind {
    NATIVE_BANNER
}
