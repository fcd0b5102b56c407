// Stand-in for the native-banner ad SDK's NativeAdBase: the native ad that NativeBannerAd extends; it never loads.
package com.welvonor.faccebook.ads;

import android.content.Context;
import com.welvonor.faccebook.ads.internal.adapters.NativeAdapter;
import com.welvonor.faccebook.ads.internal.nativead.NativeAdInternal;
import com.welvonor.faccebook.ads.internal.placement.AdDefinition;
import com.welvonor.faccebook.ads.internal.protocol.AdPlacementKind;

public class NativeAdBase {
    private final NativeAdInternal internalNativeAd = new NativeAdInternal();

    public NativeAdBase(Context context, NativeAdapter adapter, AdDefinition adDefinition) {
    }

    public NativeAdBase(Context context, String placementId) {
    }

    void setPlacementKind(AdPlacementKind placementKind) {
        internalNativeAd.setPlacementKind(placementKind);
    }

    NativeAdInternal getInternalNativeAd() {
        return internalNativeAd;
    }

    /** No server view configuration reaches the stand-in. */
    boolean isNativeConfigEnabled() {
        return false;
    }

    NativeAdViewAttributes getAdViewAttributes() {
        return null;
    }
}
