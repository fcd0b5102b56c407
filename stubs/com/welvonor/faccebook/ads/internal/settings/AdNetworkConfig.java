// Stand-in for the native-banner ad SDK's AdNetworkConfig.
package com.welvonor.faccebook.ads.internal.settings;

import android.content.Context;

public class AdNetworkConfig {
    public AdNetworkConfig(Context context, boolean refresh) {
    }
}
