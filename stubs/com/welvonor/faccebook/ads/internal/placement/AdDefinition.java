// Stand-in for the native-banner ad SDK's AdDefinition.
package com.welvonor.faccebook.ads.internal.placement;

public abstract class AdDefinition {
    public abstract long getRefreshInterval();
}
