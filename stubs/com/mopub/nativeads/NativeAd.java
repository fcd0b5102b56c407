// Stand-in for MoPub's nativeads.NativeAd.
package com.mopub.nativeads;

public abstract class NativeAd {
    public abstract BaseNativeAd getBaseNativeAd();
}
