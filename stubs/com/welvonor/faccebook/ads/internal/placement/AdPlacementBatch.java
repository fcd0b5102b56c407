// Stand-in for the native-banner ad SDK's AdPlacementBatch: the ads a response offers.
package com.welvonor.faccebook.ads.internal.placement;

public abstract class AdPlacementBatch {
    public abstract AdPlacementDefinition nextDefinition();

    public abstract int getAdCount();

    public abstract AdDefinition getDefinition();
}
