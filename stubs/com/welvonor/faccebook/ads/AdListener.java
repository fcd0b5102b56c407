// Stand-in for the native-banner ad SDK's AdListener.
package com.welvonor.faccebook.ads;

public interface AdListener {
    void onLoggingImpression(Ad ad);
}
