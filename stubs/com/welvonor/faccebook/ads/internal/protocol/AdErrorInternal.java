// Stand-in for the native-banner ad SDK's AdErrorInternal: what kind of error a load met.
package com.welvonor.faccebook.ads.internal.protocol;

public class AdErrorInternal {
    private final AdErrorType type;

    private AdErrorInternal(AdErrorType type) {
        this.type = type;
    }

    public static AdErrorInternal create(AdErrorType type, String message) {
        return new AdErrorInternal(type);
    }

    public static AdErrorInternal fromException(AdPlacementException e) {
        return new AdErrorInternal(AdErrorType.INTERNAL_ERROR);
    }

    public AdErrorType getType() {
        return type;
    }
}
