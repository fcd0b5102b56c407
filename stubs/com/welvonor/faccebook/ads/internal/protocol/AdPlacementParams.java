// Stand-in for the native-banner ad SDK's AdPlacementParams.
package com.welvonor.faccebook.ads.internal.protocol;

public class AdPlacementParams {
}
