// Stand-in for Google Play services' AdvertisingIdClient: there is no advertising id here, and tracking is limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static class Info {
        public String getId() {
            return "";
        }

        public boolean isLimitAdTrackingEnabled() {
            return true;
        }
    }
}
