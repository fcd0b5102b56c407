// Stand-in for the native-banner ad SDK's AdErrorInternal: an error a load met.
package com.welvonor.faccebook.ads.internal.protocol;

public class AdErrorInternal {
    private AdErrorInternal() {
    }

    public static AdErrorInternal create(AdErrorType type, String message) {
        return new AdErrorInternal();
    }

    public static AdErrorInternal fromException(AdPlacementException e) {
        return new AdErrorInternal();
    }
}
