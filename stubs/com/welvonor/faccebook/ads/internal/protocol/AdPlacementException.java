// Stand-in for the native-banner ad SDK's AdPlacementException.
package com.welvonor.faccebook.ads.internal.protocol;

public class AdPlacementException extends Exception {
    public AdPlacementException(String message) {
        super(message);
    }
}
