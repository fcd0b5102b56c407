// Stand-in for the native-banner ad SDK's AdAdapterListener.
package com.welvonor.faccebook.ads.internal.adapters;

import com.welvonor.faccebook.ads.internal.protocol.AdErrorInternal;

/**
 * The adapter passes itself to each callback.
 */
public interface AdAdapterListener {
    void onAdLoaded(NativeAdapter adapter);

    void onAdError(NativeAdapter adapter, AdErrorInternal error);

    void onAdClicked(NativeAdapter adapter);

    void onLoggingImpression(NativeAdapter adapter);
}
