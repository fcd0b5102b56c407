// Stand-in for the native-banner ad SDK's NativeAdapter: a network adapter for native ads.
package com.welvonor.faccebook.ads.internal.adapters;

import android.content.Context;
import com.welvonor.faccebook.ads.NativeAd;
import com.welvonor.faccebook.ads.internal.viewability.AdViewabilityCache;
import java.util.Map;

public interface NativeAdapter extends AdAdapter {
    void loadNativeAd(Context context, AdAdapterListener listener, AdViewabilityCache cache,
                      Map<String, Object> params, NativeAd.ViewTraversalPredicate predicate);
}
