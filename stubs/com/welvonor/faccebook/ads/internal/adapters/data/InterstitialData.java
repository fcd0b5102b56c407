// Stand-in for the native-banner ad SDK's InterstitialData: a full-screen ad as the server sends it; no ad fills here.
package com.welvonor.faccebook.ads.internal.adapters.data;

import java.util.List;

public abstract class InterstitialData {
    public abstract OrientationStyles getLayoutConfig();

    public abstract String getToolbarInfo();

    public abstract String getToken();

    public abstract String getAdId();

    public abstract String getViewabilityConfig();

    public abstract List<AdContent> getContents();
}
